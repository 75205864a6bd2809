package ru.sydatro.util.slp;

/**
 * A runnable task that reports progress, a runnable state and events to its listeners.
 */
public interface SLProcess extends Runnable {

	public static final SLProcess[] EMPTY_ARRAY = new SLProcess[] {};

	
	/**
	 * States 0 to 5 index the migration table, the state names and the sets in
	 * ProcessesRunnStatesMap, so they must stay contiguous and match RUNNABLE_STATES_QUANTITY.
	 */
	public static final int RUNNABLE_STATE_BEFORE_RUN = 0;
	
	/**
	 * cancelIfRunning tests this value as a bit, which CANCELLED (3) and PAUSED (5) also have.
	 */
	public static final int RUNNABLE_STATE_RUNNING = 1;
	
	public static final int RUNNABLE_STATE_COMPLETED = 2;
	
	public static final int RUNNABLE_STATE_CANCELLED = 3;
	
	public static final int RUNNABLE_STATE_BROKEN = 4;
	
	public static final int RUNNABLE_STATE_PAUSED = 5;

	/**
	 * Константа, равная количесту возможных состояний
	 */
	public static final int RUNNABLE_STATES_QUANTITY = 6;


	/**
	 * Возвращает синхронизирующий объект процесса. По умолчанию это сам процесс.
	 * Процесс рекомендуется синхронизировать именно на объекте lock, а не на самом себе.
	 */
	public Object getLock();

	/**
	 * Добавляет в конец стэка локов новый объект, производит синхронизацию на нём и
	 * добавляет его своим подпроцессам
	 */
	public void pushLock(Object lock);

	/**
	 * Убирает указанный объект из стэка локов
	 */
	public void removeLock(Object lock);

	/**
	 * Возвращает название процесса
	 */
	public String getName();

	/**
	 * Возвращает подробное описание задачи
	 */
	public String getDescription();

	/**
	 * Возвращает максимальное значение прогресса задачи
	 */
	public int getMaximumProgress();

	/**
	 * Возвращает текущее значение прогресса задачи
	 */
	public int getCurrentProgress();

	/**
	 * Запускает задачу
	 */
	public void run();

	/**
	 * Возвращает состояние выполнения процесса
	 */
	public int getRunnableState();

	/**
	 * Возвращает исключение, если оно стало причиной перехода процесса в
	 * состояние 'сломался'
	 */
	public Throwable getTerminatedException();

	/**
	 * Добавляет обработчик событий в процессе
	 */
	public void addProcessListener(SLProcessEventListener listener);

	/**
	 * Убирает обработчик событий задачи
	 */
	public void removeProcessListener(SLProcessEventListener listener);

	/**
	 * Отменяет выполнение процесса.
	 */
	public void setCancelled();

}
