/*
 * Background daemon threads that poll a clipboard every 1.2 seconds and tell registered listeners
 * when its contents object changes. getClipboardSniffer keeps one started thread per clipboard in
 * a weak map. Each thread holds its clipboard only weakly, so once the clipboard is collected, the
 * next poll reports out-of-usage to listeners and the thread ends. Interrupting the thread also
 * ends the loop, after which the listener array is cleared.
 */
package ru.sydatro.gui.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.EventListener;
import java.util.WeakHashMap;

import javax.swing.event.EventListenerList;

/** Polls a clipboard and notifies listeners when its contents change */

public class ClipboardSniffer extends Thread {
    /**
     * Keys are held weakly, and the values reach their clipboard only through a WeakReference, so
     * an entry does not keep its clipboard alive.
     */
    private static final WeakHashMap sniffers = new WeakHashMap();

    public static synchronized ClipboardSniffer getClipboardSniffer(Clipboard clip) {
	ClipboardSniffer ret = (ClipboardSniffer)sniffers.get(clip);
	if (ret==null) {
	    // The thread is started on the first request only; later calls for the same clipboard
	    // return the running instance.
	    sniffers.put(clip, ret = new ClipboardSniffer(clip));
	    ret.start();
	}
	return ret;
    }


    protected final EventListenerList listenerList;
    protected final WeakReference clipRef;

    private ClipboardSniffer(Clipboard clip) {
	super("clipboard_sniffer_for_" + clip.getName());
	setPriority(MIN_PRIORITY);
	setDaemon(true);
	clipRef = new WeakReference(clip);
	listenerList = new EventListenerList();
    }

    public void addSniffClipboardChangeListener(SniffClipboardChangeListener l) {
        listenerList.add(SniffClipboardChangeListener.class, l);
    }

    public void removeSniffClipboardChangeListener(SniffClipboardChangeListener l) {
        listenerList.remove(SniffClipboardChangeListener.class, l);
    }


    protected void fireClipboardOutOfUsage() {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class/listener pairs, so the loop steps by two from the last
        // pair and notifies the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==SniffClipboardChangeListener.class) {
                ((SniffClipboardChangeListener)listeners[i+1]).notifyClipboardOutOfUsage(this);
            }
        }
    }

    protected void fireNewDataInCliboardDetected(Clipboard cb, Transferable tr) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==SniffClipboardChangeListener.class) {
                ((SniffClipboardChangeListener)listeners[i+1]).notifyNewDataInCliboardDetected(cb, tr);
            }
        }
    }

    public void run() {
	java.awt.datatransfer.Transferable tr = null;
	while (!isInterrupted()) {
	    try {
		Thread.sleep(1200);
	    } catch (InterruptedException ex) {
		break;
	    }

	    System.out.println("listen...");
	    Clipboard cb = (Clipboard)clipRef.get();
	    if (cb==null) {
		fireClipboardOutOfUsage();
		System.out.println("ClipboardOutOfUsage");
		break;
	    }

	    {
		// Contents are compared by identity first; a different object that equals the previous one
		// is skipped without notifying listeners or updating tr.
		java.awt.datatransfer.Transferable newTr = cb.getContents(this);
		if (newTr!=tr) {
		    if (newTr!=null && newTr.equals(tr)) continue;
		    System.out.println("newTr=" + (tr));
		    fireNewDataInCliboardDetected(cb, tr = newTr);
		} else {
		    System.out.println("tr=" + tr);
		}
	    }
	}
	// getListenerList hands back the list's own array, so nulling it drops the listener references
	// the ended thread still held.
	Arrays.fill(listenerList.getListenerList(), null);
    }

    public static interface SniffClipboardChangeListener extends java.util.EventListener {
        public void notifyNewDataInCliboardDetected(Clipboard cb, Transferable tr);
        public void notifyClipboardOutOfUsage(ClipboardSniffer cs);
    }
}
