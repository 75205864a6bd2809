/*
 * Clipboard subclass that notifies registered ClipboardChangeListener instances right after each
 * setContents call, passing itself, the new contents and the owner.
 */
package ru.sydatro.gui.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.event.EventListenerList;

/** CopyClipboard interceptor */

public class ExtClipboard extends Clipboard {

    protected final EventListenerList listenerList = new EventListenerList();

    public ExtClipboard(String name) {
        super(name);
    }

    public void addClipboardChangeListener(ClipboardChangeListener l) {
        listenerList.add(ClipboardChangeListener.class, l);
    }

    public void removeClipboardChangeListener(ClipboardChangeListener l) {
        listenerList.remove(ClipboardChangeListener.class, l);
    }

    protected void fireNewDataInCliboardDetected(Transferable tr, ClipboardOwner owner) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ClipboardChangeListener.class) {
                ((ClipboardChangeListener)listeners[i+1]).notifyNewDataInCliboardDetected(this, tr, owner);
            }
        }
    }

    public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
	// Contents are stored before listeners run, so a listener reading this clipboard sees the new
	// data; notification happens inside this synchronized method.
	super.setContents(contents, owner);
	fireNewDataInCliboardDetected(contents, owner);
    }
}
