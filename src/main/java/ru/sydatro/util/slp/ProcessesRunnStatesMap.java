/*
 * Groups processes by runnable state, one hash set per state, and keeps that grouping current by
 * listening to each process's events. Every tracked process sits in allProcesses and in exactly
 * one state set. Whenever membership or a tracked state changes, the single registered
 * RunnStatesListener is told. Callers then query the grouping through getSoleRunnState and
 * haveAnyRunnState.
 */
package ru.sydatro.util.slp;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProcessesRunnStatesMap {

	/**
	 * Index i holds the processes last seen in state i; the length is the number of states.
	 */
	private final Set[] map = new Set[SLProcess.RUNNABLE_STATES_QUANTITY];
	private final Set allProcesses;
	/**
	 * One shared listener, so removeProcessListener with this same object detaches it from any
	 * process.
	 */
	private final SLProcessEventListener subProcessesListener;
	private RunnStatesListener statesListener;

	public ProcessesRunnStatesMap(int setSize) {
		for (int i = 0; i < map.length; i++) {
			map[i] = new HashSet(setSize);
		}
		allProcesses = new HashSet(setSize);
		subProcessesListener = new SLProcessEventListener() {
			public void acceptSLProcessEvent(SLProcessEvent evt) {
				acceptSLSubProcessEvent(evt);
			}
		};
	}

	public interface RunnStatesListener {
		public void notifyRunnStatesChanged(ProcessesRunnStatesMap map);
	}

	public synchronized void setRunnStatesListener(RunnStatesListener l) {
		this.statesListener = l;
	}

	protected synchronized void fireRunnStatesChanged() {
		if(statesListener != null) {
			statesListener.notifyRunnStatesChanged(this);			
		}
	}

	/**
	 * Scans the state sets for p; returns -1 when p is not tracked.
	 */
	public synchronized int getProcessKnownState(SLProcess p) {
		if( allProcesses.contains(p) ) {
			for (int i = 0; i < map.length; i++) {
				if (map[i].contains(p)) {
					return i;
				}
			}
			assert false;
		}
		return -1;
	}

	private synchronized void acceptSLSubProcessEvent(SLProcessEvent evt) {
		// интересуют только события смены состояния выполнения (бит 8)
		if( (evt.getType() & SLProcessEvent.RUNNABLE_STATE_CHANGE) == 0 ) {
			return;
		}
		// Moves p from the set of its recorded state to the set of its new state and notifies
		// once; an event for an untracked process, or a tracked one missing from its recorded set,
		// throws Error.
		SLProcess p = evt.getSLProcess();
		if (allProcesses.contains(p)) {
			int newState = p.getRunnableState();
			int oldState = getProcessKnownState(p);
			if (newState != oldState) {
				boolean removed = map[oldState].remove(p);
				if( ! removed ) {
					throw new Error("assert false");
				}
				map[newState].add(p);
				fireRunnStatesChanged();
			}
		}
		else {
			throw new Error("assert false");
		}
	}

	public synchronized void clear() {
		clear(true);
	}

	/**
	 * fire = false lets refresh rebuild everything and send a single notification at the end.
	 */
	private synchronized void clear(boolean fire) {
		for (Iterator it = allProcesses.iterator(); it.hasNext();) {
			SLProcess p = (SLProcess) it.next();
			p.removeProcessListener(subProcessesListener);
			it.remove();
		}
		for (int i = 0; i < map.length; i++) {
			map[i].clear();
		}
		if( fire ) {
			fireRunnStatesChanged();
		}
	}

	public void addSLProcess(SLProcess p) {
		// The process lock is taken before this map's monitor, in the order the process's events
		// take them.
		synchronized(p.getLock()) {
			synchronized(this) {
				// Adding a process that is already tracked changes nothing and fires nothing.
				if( ! allProcesses.contains(p) ) {
					allProcesses.add(p);
					p.addProcessListener(subProcessesListener);
					map[p.getRunnableState()].add(p);
					fireRunnStatesChanged();
				}
			}
		}
	}

	public void removeSLProcess(SLProcess p) {
		// The process lock is taken before this map's monitor, in the order the process's events
		// take them.
		synchronized(p.getLock()) {
			synchronized(this) {
				if (allProcesses.remove(p)) {
					p.removeProcessListener(subProcessesListener);
					map[p.getRunnableState()].remove(p);
					fireRunnStatesChanged();
				}
			}
		}
	}

	/**
	 * Replaces all tracking with the given processes; duplicates in the collection collapse in the
	 * hash set.
	 */
	public synchronized void refresh(Collection processes) {
		clear(false);
		allProcesses.addAll(processes);
		for (Iterator it = allProcesses.iterator(); it.hasNext();) {
			SLProcess p = (SLProcess) it.next();
			p.addProcessListener(subProcessesListener);
			map[p.getRunnableState()].add(p);
		}
		fireRunnStatesChanged();
	}

	/**
	 * Looks at the first non-empty state set: if it holds every tracked process, that state is
	 * returned, else -1, and an empty map also gives -1. For example, two COMPLETED processes give
	 * 2, while one RUNNING and one COMPLETED give -1 because the RUNNING set holds 1 of 2.
	 */
	public synchronized int getSoleRunnState() {
		for (int i = 0; i < map.length; i++) {
			if (!map[i].isEmpty()) {
				if (map[i].size() == allProcesses.size()) {
					return i;
				}
				else {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * True when at least one tracked process is recorded in that state.
	 */
	public synchronized boolean haveAnyRunnState(int runnState) {
		return !map[runnState].isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(255);
		for (int i = 0; i < map.length; i++) {
			sb.append(AbstractSLProcess.getRunnableStateName(i)).append(": ");
			sb.append(map[i].size()).append(" штук").append('-').append(map[i]);
			sb.append('\n');
		}
		return sb.toString();
	}

}
