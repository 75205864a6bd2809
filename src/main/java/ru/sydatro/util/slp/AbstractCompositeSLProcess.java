/*
 * Builds a process out of child processes and derives its own progress and runnable state from
 * theirs. Each added child gets this process's lock pushed onto its lock stack and a shared event
 * listener, so child events arrive under one monitor and trigger a recount of summed progress. A
 * ProcessesRunnStatesMap records which state each child is in. On any change, the configured
 * resolver turns that record into this process's state. Subclasses supply actualRun, and separate
 * listeners can be told when children are added or removed.
 */
package ru.sydatro.util.slp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractCompositeSLProcess extends AbstractSLProcess implements CompositeSLProcess {

	/**
	 * Children in insertion order, each an SLProcess; addSubProcess and removeSubProcess change it
	 * under getLock().
	 */
	protected final List subProcesses;

	/**
	 * Cached sums of the children's maximum and current progress, rewritten only by
	 * recalcProgresses.
	 */
	private int maxProgress;

	private int currProgress;
	
	/**
	 * A single listener instance is registered on every child, so removeProcessListener with this
	 * same object detaches it again.
	 */
	private final SLProcessEventListener subProcessesListener;

	private final ProcessesRunnStatesMap runnStatesMap;

	private final Set subProcessesManipulationListeners;
	
	protected final CompositeSLProcessRunnStateResolver processRunnStateResolver;



	public AbstractCompositeSLProcess(final String name, final Collection subProcesses) {
		this(name, subProcesses, DefaultRunnStateResolver.get());
	}

	public AbstractCompositeSLProcess(final String name, final Collection subProcesses, final CompositeSLProcessRunnStateResolver processRunnStateResolver) {
		super(name);
		this.subProcesses = new ArrayList(subProcesses.size() + 2);
		subProcessesManipulationListeners = new HashSet(2);
		this.processRunnStateResolver = processRunnStateResolver;
		subProcessesListener = new SLProcessEventListener() {
			public void acceptSLProcessEvent(SLProcessEvent evt) {
				acceptSLSubProcessEvent(evt);
			}
		};
		runnStatesMap = new ProcessesRunnStatesMap(subProcesses.size());
		runnStatesMap.setRunnStatesListener(new ProcessesRunnStatesMap.RunnStatesListener() {
			public void notifyRunnStatesChanged(ProcessesRunnStatesMap map) {
				notifyRunnStatesChangedLocal();
			}
		});
		// Runs only after the listener and the state map exist, because addSubProcess uses both;
		// with the map listener already set, each addition can already change this process's
		// state.
		addSubProcesses(subProcesses);
		// refresh rebuilds the map from the same collection in one pass and notifies once more, so
		// the starting state reflects all children together.
		runnStatesMap.refresh(subProcesses);
	}




	/**
	 * Pushes onto this process first and then onto each current child, so the whole tree has the
	 * same top lock; the lock object itself is held throughout.
	 */
	public void pushLock(Object lock) {
		synchronized(lock) {
			super.pushLock(lock);
			for(Iterator it= subProcesses.iterator(); it.hasNext(); ) {
				SLProcess p= (SLProcess)it.next();
				p.pushLock(lock);
			}
		}
	}

	/**
	 * Mirror of pushLock: the children lose the lock before this process does.
	 */
	public void removeLock(Object lock) {
		synchronized(lock) {
			for(Iterator it= subProcesses.iterator(); it.hasNext(); ) {
				SLProcess p= (SLProcess)it.next();
				p.removeLock(lock);
			}
			super.removeLock(lock);
		}
	}


	public void addSubProcessesManipulationListener(SubProcessesManipulationListener l) {
		synchronized(getLock()) {
			subProcessesManipulationListeners.add(l);
		}
	}

	public void removeSubProcessesManipulationListener(SubProcessesManipulationListener l) {
		synchronized(getLock()) {
			subProcessesManipulationListeners.remove(l);
		}
	}


	/**
	 * Iterates under getLock(), the same monitor that adding and removing these listeners take.
	 */
	protected void fireSubProcessesManipulation(SLProcess p, boolean added) {
		synchronized(getLock()) {
			for(Iterator it= subProcessesManipulationListeners.iterator(); it.hasNext(); ) {
				SubProcessesManipulationListener l= (SubProcessesManipulationListener)it.next();
				l.notifySubProcessManipulation(p, added);
			}
		}
	}

	
	protected final int calcCurrentRunnableState() {
		return processRunnStateResolver.getCompositeSLProcessRunnState(runnStatesMap);
	}
	
	/**
	 * Callback from runnStatesMap: whenever a child's recorded state changes, the composite state
	 * is recomputed and set, which fires a state event only if it differs.
	 */
	private final void notifyRunnStatesChangedLocal() {
		setRunnableState(calcCurrentRunnableState());
	}

	/**
	 * Accepts every migration because the composite state is whatever the resolver derives from
	 * the children; the inherited run() also depends on this when it sets RUNNING.
	 */
	protected boolean isRunnableStateMigrationAllowed(int toState) {
		return true;
	}



	public final void addSubProcesses(Collection subProcesses) {
		synchronized(getLock()) {
			for(Iterator it= subProcesses.iterator(); it.hasNext(); ) {
				SLProcess p= (SLProcess)it.next();
				addSubProcess(p);
			}
		}
	}

	/**
	 * Order matters: the lock is pushed before the listener so p's events already use the shared
	 * monitor, and p joins the list before recalcProgresses sums getSubProcesses(). Adding the
	 * same p twice lists it twice, so its progress counts twice, while the state map keeps it
	 * once.
	 */
	public final void addSubProcess(SLProcess p) {
		synchronized(getLock()) {
			p.pushLock(getLock());
			p.addProcessListener(subProcessesListener);
			subProcesses.add(p);
			recalcProgresses();
			runnStatesMap.addSLProcess(p);
			fireSubProcessesManipulation(p, true);
		}
	}

	/**
	 * Does nothing if p is not a child; otherwise undoes addSubProcess in reverse order, taking
	 * the shared lock off p last.
	 */
	public final void removeSubProcess(SLProcess p) {
		synchronized(getLock()) {
			if( subProcesses.remove(p) ) {
				p.removeProcessListener(subProcessesListener);
				recalcProgresses();
				runnStatesMap.removeSLProcess(p);
				fireSubProcessesManipulation(p, false);
				p.removeLock(getLock());
			}
		}
	}

	/**
	 * The event's type bits go to recalcProgresses, so only the sums the child reports as changed
	 * are recomputed.
	 */
	protected void acceptSLSubProcessEvent(SLProcessEvent evt) {
		recalcProgresses(evt.getType());
	}


	/**
	 * Returns a new array, or the shared empty array when there are no children, so callers can
	 * iterate while the list changes.
	 */
	public SLProcess[] getSubProcesses() {
		return (SLProcess[])subProcesses.toArray(SLProcess.EMPTY_ARRAY);
	}


	/**
	 * Returns the cached sum; with no children it is 0, which the inherited getMaximumProgress
	 * rejects as below 1.
	 */
	protected int getActualMaximumProgress() {
		synchronized(getLock()) {
			return maxProgress;
		}
	}

	protected int getActualCurrentProgress() {
		synchronized(getLock()) {
			return currProgress;
		}
	}


	protected abstract void actualRun() throws Exception;



	private void recalcProgresses() {
		// пересчёт и текущего (1), и максимального (4) прогресса
		recalcProgresses(SLProcessEvent.CURRENT_CHANGE | SLProcessEvent.MAXIMUM_CHANGE);
	}

	/**
	 * CURRENT_CHANGE asks for current progress and MAXIMUM_CHANGE for maximum. Other bits, such as
	 * RUNNABLE_STATE_CHANGE, recompute nothing. Example: children at 3/10 and 5/5 give 8/15.
	 */
	private void recalcProgresses(int eventType) {
		synchronized(getLock()) {
			SLProcess[] sp= getSubProcesses();
			int newCurr= 0;
			int newMax= 0;
			// бит 1 - изменение текущего прогресса, бит 4 - изменение максимального
			boolean calcCurr= (eventType & SLProcessEvent.CURRENT_CHANGE) > 0;
			boolean calcMax= (eventType & SLProcessEvent.MAXIMUM_CHANGE) > 0;
			// Each child's getMaximumProgress and getCurrentProgress validate its own values, so a
			// child out of range throws UnexpectedException here.
			for(int i= 0; i < sp.length; i++) {
				if( calcMax ) newMax+= sp[i].getMaximumProgress();
				if( calcCurr ) newCurr+= sp[i].getCurrentProgress();
			}
			// eventType is rebuilt to name only the sums that actually changed; a flag survives
			// only if it was requested and the new sum differs, so a CURRENT_CHANGE-only event
			// leaves maxProgress alone even though newMax stayed 0.
			eventType= 0;
			if( calcCurr &= newCurr != currProgress ) {
				currProgress= newCurr;
				eventType |= SLProcessEvent.CURRENT_CHANGE;
			}
			if( calcMax &= newMax != maxProgress ) {
				maxProgress= newMax;
				eventType |= SLProcessEvent.MAXIMUM_CHANGE;
			}
			// One combined event reports both changes; nothing fires when neither sum moved or no
			// listener is registered.
			if( eventType > 0 && isProcListenersExists() ) {
				fireSLProcessEvent(new SLProcessEvent(this, eventType));
			}
		}
	}

}
