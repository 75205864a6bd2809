package ru.sydatro.util.threads;

/**
 * Примеры использования
 */
public class ThreadSamples {

	/**
	 * Пример: выполнение работы с ограничением времени ожидания
	 * @throws java.lang.Exception ошибка
	 */
	public static void sampleTimeLimitProc() throws Exception {
		IDiscontinousRunnable myRunnable = new IDiscontinousRunnable() {
			boolean stop = false;
			/**
			 * Выполняет вычислительную работу, в цикле проверяя флаг stop
			 */
			public void run() {
				// Counts until acceptChangeStatus sets stop; the loop has no other exit.
				for (int i = 0; !stop; System.out.print((++i) + ","));
			}
			/**
			 * Реагирует на смену статуса выполнения
			 */
			public void acceptChangeStatus(int reason, Object cnclContext) {
				System.out.println("\nacceptChangeStatus(" + reason + "," + cnclContext + ");\n");
				if (reason == IDiscontinousRunnable.STATUS_TIME_EXPIRED || reason == IDiscontinousRunnable.STATUS_USER_INTERRUPTED)
					stop = true;
			}
		};
		// Waits at most 5000 ms and returns the status read at that moment.
		int res = ru.sydatro.util.threads.ThreadUtils.runWithTimeLimit(new IThreadManagement() {
			public DiscontinousThread create(IDiscontinousRunnable impl) {
				// Each thread gets its own fresh monitor object for completion waits.
				return new DiscontinousThread(this, impl, new Object());
			}
			public void kill(DiscontinousThread thread) {
				thread.interrupt();
			}
		/* Ожидание не более 5-и секунд: */
		}, myRunnable, 5000);
		System.out.println("Result=" + res);
	}
	public static void main(String[] args) {
		try {
			sampleTimeLimitProc();
		} catch (Exception ex) {
			System.out.println(ex);
			ex.printStackTrace(System.out);
		}
	}
}
