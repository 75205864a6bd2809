package ru.sydatro.util.threads;

public class ThreadUtils {
	/**
	 * Запускает работу и ждет ее завершения не более указанного времени
	 * @param tMan управление потоками
	 * @param task работа
	 * @param timeLimit время ожидания в мсек
	 * @return статус работы потока
	 * @throws Exception исключение, возникшее при выполнении работы
	 */
	public static int runWithTimeLimit(IThreadManagement tMan, IDiscontinousRunnable task, long timeLimit) throws Exception {
		DiscontinousThread t = tMan.create(task);
		t.start();
		// Returns when the thread finishes or timeLimit ms pass, whichever comes first.
		t.wait4Completion(timeLimit);
		// Work still running at the limit is told that its time expired and given a second to end;
		// terminate returns the status of any other work as it is.
		int status = t.terminate(IDiscontinousRunnable.STATUS_TIME_EXPIRED, null, 1000);
		Exception ex = t.getException();
		// A failure inside the work is rethrown to the caller instead of returning a status.
		if (ex != null)
			throw ex;
		return status;
	}
}
