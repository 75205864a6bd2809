package ru.sydatro.util.threads;

/**
 * Интерфейс для потенциально прерываемой работы, получающий уведомления о смене статуса выполнения
 */
public interface IDiscontinousRunnable extends Runnable {

	public static final int STATUS_BEFORE_RUN = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_TIME_EXPIRED = 4;
	public static final int STATUS_USER_INTERRUPTED = 5;
	public static final int STATUS_EXCEPTION_OCC = 6;

	/**
	 * Receives every status change; context is the caught exception for STATUS_EXCEPTION_OCC, the
	 * caller's context on termination, otherwise null.
	 */
	public void acceptChangeStatus(int reason, Object context);
}
