package ru.sydatro.util.threads;

/**
 * Интерфейс обертывания работы в поток и безусловного завершения этого потока.
 */
public interface IThreadManagement {

	/**
	 * Создать поток, в котором будет выполняться данный runnable-элемент
	 * @param impl работа
	 * @return поток
	 */
	public DiscontinousThread create(IDiscontinousRunnable impl);

	/**
	 * Безусловное завершение работы потока
	 * @param thread ранее созданный поток для того же runnable-элемента
	 */
	public void kill(DiscontinousThread thread);
}
