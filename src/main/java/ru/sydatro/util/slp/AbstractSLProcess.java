/*
 * Base implementation of a process with a runnable state, bounded progress, a recorded error and
 * event listeners. State moves between the SLProcess constants through setRunnableState, which
 * checks ALLOWABLE_RUNNABLE_STATE_MIGRATIONS and fires an event to every listener. run() drives
 * the usual path: RUNNING, then the subclass's actualRun, then COMPLETED unless the work was
 * cancelled or broke. Synchronization uses whatever object is on top of a lock stack, so a parent
 * can make its children share its monitor.
 */
package ru.sydatro.util.slp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import ru.sydatro.UnexpectedException;
import ru.sydatro.dbg.NetMessagesSender;

public abstract class AbstractSLProcess implements SLProcess {

	/**
	 * The bottom entry is this process itself, pushed by the constructor; getLock returns the top
	 * entry.
	 */
	private final Stack<Object> lockStack = new Stack<>();
	private final Set listeners;
	private final String name;
	/**
	 * One of the SLProcess RUNNABLE_STATE_* values; it indexes the migration and name tables.
	 */
	private int runnableState;
	private Throwable problem;
	/**
	 * When true, setBroken also fires a description event and getDescription appends the error
	 * text.
	 */
	protected final boolean ifBrokenError2Descr;


	public AbstractSLProcess() {
		this(null);
	}

	public AbstractSLProcess(String name) {
		this(name, true);
	}

	public AbstractSLProcess(String name, boolean ifBrokenError2Descr) {
		lockStack.push(this);
		this.name = name;
		this.ifBrokenError2Descr = ifBrokenError2Descr;
		this.listeners = new HashSet(2);
		this.runnableState = RUNNABLE_STATE_BEFORE_RUN;
		// When the shared NetMessagesSender reports SLP logging on, it is registered to receive
		// every event of this process.
		NetMessagesSender sender = NetMessagesSender.get();
		if (sender.isSLPLogging()) {
			addProcessListener(sender);
		}
	}

	public Object getLock() {
		return lockStack.peek();
	}

	public void pushLock(Object lock) {
		lockStack.push(lock);
	}

	/**
	 * Stack.remove(Object) drops the first, lowest occurrence wherever it sits, so getLock changes
	 * only when that occurrence was the top.
	 */
	public void removeLock(Object lock) {
		lockStack.remove(lock);
	}

	public String getName() {
		return name;
	}

	protected boolean isProcListenersExists() {
		return !listeners.isEmpty();
	}

	protected String getActualDescription() {
		return null;
	}

	protected int getActualMaximumProgress() {
		return 1;
	}

	protected abstract int getActualCurrentProgress();

	protected abstract void actualRun() throws Exception;


	public final String getDescription() {
		String desc = getActualDescription();
		// The error text is added only when the flag is on, a problem was recorded and the state
		// is still BROKEN.
		if (ifBrokenError2Descr && problem != null && getRunnableState() == RUNNABLE_STATE_BROKEN) {
			desc = desc + "\nошибка:\n" + getProblemDescription(problem);
		}
		return desc;
	}

	/**
	 * The throwable's string form followed by its full stack trace.
	 */
	protected String getProblemDescription(Throwable trouble) {
		StringWriter sw = new StringWriter(1024);
		PrintWriter pw = new PrintWriter(sw);
		trouble.printStackTrace(pw);
		return "" + trouble + "\n" + sw.toString();
	}

	/**
	 * Any maximum below 1 is rejected, so a subclass must always report at least 1.
	 */
	public final int getMaximumProgress() {
		int ret = getActualMaximumProgress();
		if (ret < 1) {
			throw new UnexpectedException(this, "максимальное значение прогресса процесса обязано быть большим единцы, а оно стало равно " + ret);
		}
		return ret;
	}

	/**
	 * Also validates the maximum through getMaximumProgress; for example current 7 with maximum 5
	 * throws, while 5 with 5 passes.
	 */
	public final int getCurrentProgress() {
		int ret = getActualCurrentProgress();
		if (ret < 0) {
			throw new UnexpectedException(this, "значение прогресса процесса обязано быть большим или равным нулю, а оно стало равно " + ret);
		}
		int maxProgress = getMaximumProgress();
		if (ret > maxProgress) {
			throw new UnexpectedException(this, "значение прогресса процесса обязано маньшим или равным значению максимального прогресса (" + maxProgress + "), а оно равно " + ret);
		}
		return ret;
	}


	public Throwable getTerminatedException() {
		synchronized(getLock()) {
			return problem;
		}
	}


	public final void run() {
		// BEFORE_RUN and PAUSED may move to RUNNING; from COMPLETED, CANCELLED or BROKEN this step
		// throws because their table rows are empty, unless a subclass widens
		// isRunnableStateMigrationAllowed.
		setRunnableState(RUNNABLE_STATE_RUNNING);
		try {
			actualRun();
		}
		catch(Throwable ex) {
			// Skips setBroken when actualRun already set BROKEN: the BROKEN row allows no
			// migration, so a second check would throw.
			if( getRunnableState() != RUNNABLE_STATE_BROKEN ) {
                setBroken(ex);
            }
		}
		// A subclass must not leave the process PAUSED here, since PAUSED may not move to
		// COMPLETED.
		int finState = getRunnableState();
		if( finState != RUNNABLE_STATE_CANCELLED && finState != RUNNABLE_STATE_BROKEN ) {
            setRunnableState(RUNNABLE_STATE_COMPLETED);
        }
	}

	public int getRunnableState() {
		return runnableState;
	}

	public String getRunnableStateName() {
		synchronized(getLock()) {
			return getRunnableStateName(getRunnableState());
		}
	}


	public final void addProcessListener(SLProcessEventListener l) {
		synchronized(getLock()) {
			listeners.add(l);
		}
	}

	public final void removeProcessListener(SLProcessEventListener l) {
		synchronized(getLock()) {
			listeners.remove(l);
		}
	}

	protected void fireSLProcessEvent(SLProcessEvent evt) {
		synchronized(getLock()) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				SLProcessEventListener l = (SLProcessEventListener) it.next();
				l.acceptSLProcessEvent(evt);
			}
		}
	}

	protected void fireRunnableStateChanged() {
		synchronized(getLock()) {
			if (isProcListenersExists()) {
				// 8 - событие смены состояния выполнения
				fireSLProcessEvent(new SLProcessEvent(this, SLProcessEvent.RUNNABLE_STATE_CHANGE));
			}
		}
	}


	/**
	 * The same state is a no-op with no event; otherwise the migration is checked before the field
	 * changes, so a rejected move leaves the state as it was.
	 */
	protected void setRunnableState(int newState) {
		synchronized(getLock()) {
			if (newState != runnableState) {
				ensureRunnableStateMigrationAllowed(newState);
				runnableState = newState;
				fireRunnableStateChanged();
			}
		}
	}

	protected void setRan() {
		synchronized(getLock()) {
			setRunnableState(RUNNABLE_STATE_RUNNING);
		}
	}

	protected void setCompleted() {
		synchronized(getLock()) {
			setRunnableState(RUNNABLE_STATE_COMPLETED);
		}
	}

	/**
	 * Writes CANCELLED straight into the field, without the migration check or getLock(), so
	 * cancellation is accepted from any state, then fires the state event.
	 */
	public void setCancelled() {
		if(runnableState != RUNNABLE_STATE_CANCELLED) {
			runnableState= RUNNABLE_STATE_CANCELLED;
			fireRunnableStateChanged();				
		}
	}

	protected void setPaused() {
		synchronized(getLock()) {
			setRunnableState(RUNNABLE_STATE_PAUSED);
		}
	}

	/**
	 * The problem is stored before the migration check, so it stays recorded even if the change to
	 * BROKEN is rejected. With the flag on, the state is set directly so one event can carry both
	 * the state and description bits; without it, setRunnableState fires the plain state event and
	 * does nothing if already BROKEN.
	 */
	protected void setBroken(Throwable problem) {
		synchronized(getLock()) {
			this.problem = problem;
			if (ifBrokenError2Descr) {
				ensureRunnableStateMigrationAllowed(RUNNABLE_STATE_BROKEN);
				runnableState = RUNNABLE_STATE_BROKEN;
				if (isProcListenersExists()) {
					// The state-change bit goes with the description bit, so listeners that test it,
					// such as ProcessesRunnStatesMap, still see the change.
					fireSLProcessEvent(new SLProcessEvent(this, SLProcessEvent.RUNNABLE_STATE_CHANGE | SLProcessEvent.DESCRIPT_CHANGE));
				}
			}
			else {
				setRunnableState(RUNNABLE_STATE_BROKEN);
			}
		}
	}

	public boolean isRunning() {
		synchronized(getLock()) {
			return getRunnableState() == RUNNABLE_STATE_RUNNING;
		}
	}

	protected boolean isRunnableStateMigrationAllowed(int toState) {
		return isRunnableStateMigrationAllowed(getRunnableState(), toState, ALLOWABLE_RUNNABLE_STATE_MIGRATIONS);
	}

	/**
	 * The stack trace goes to standard error before the throw, so the rejected migration is logged
	 * even if a caller catches the exception.
	 */
	protected void ensureRunnableStateMigrationAllowed(int toState) {
		if ( !isRunnableStateMigrationAllowed(toState) ) {
			UnexpectedException ex = new UnexpectedException(this, "переход от состояния '" + getRunnableStateName(getRunnableState()) + "' к состоянию '" + getRunnableStateName(toState) + "' не допустим!");
			System.err.println("\n");
			ex.printStackTrace();
			throw ex;
		}
	}

	public void cancelIfRunning() {
		cancelIfRunning(this);
	}



	@Override
	public String toString() {
		return getName();
	}


	/**
	 * Tests the RUNNING bit rather than equality: with RUNNING = 1 every odd state passes, so
	 * PAUSED (5 & 1 = 1) is cancelled, CANCELLED (3) reaches setCancelled as a no-op, and
	 * COMPLETED (2 & 1 = 0) is left alone.
	 */
	public static void cancelIfRunning(SLProcess proc) {
		if ((proc.getRunnableState() & SLProcess.RUNNABLE_STATE_RUNNING) > 0 ) {
			proc.setCancelled();
		}
	}




	/**
	 * Row i lists the states reachable from state i, so rows must follow the constant order
	 * BEFORE_RUN, RUNNING, COMPLETED, CANCELLED, BROKEN, PAUSED; the three empty rows make
	 * COMPLETED, CANCELLED and BROKEN final.
	 */
	public static final int[][] ALLOWABLE_RUNNABLE_STATE_MIGRATIONS = {
		{ RUNNABLE_STATE_RUNNING, RUNNABLE_STATE_CANCELLED },
		{ RUNNABLE_STATE_COMPLETED, RUNNABLE_STATE_CANCELLED, RUNNABLE_STATE_BROKEN, RUNNABLE_STATE_PAUSED },
		{},
		{},
		{},
		{ RUNNABLE_STATE_RUNNING, RUNNABLE_STATE_BROKEN } 
	};


	/**
	 * Linear search of the fromState row; a fromState outside the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean isRunnableStateMigrationAllowed(int fromState, int toState, int[][] migMap) {
		for(int i= 0; i < migMap[fromState].length; i++) {
			if( migMap[fromState][i] == toState ) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Indexed by state constant, in the same order as the migration table.
	 */
	public static final String[] RUNNABLE_STATES_NAMES =  {
		"не запущен",
		"запущен",
		"завершён",
		"отменён",
		"привёл к ошибке",
		"приостановлен"
	};


	public static String getRunnableStateName(int runnableState) {
		return RUNNABLE_STATES_NAMES[runnableState];
	}


}
