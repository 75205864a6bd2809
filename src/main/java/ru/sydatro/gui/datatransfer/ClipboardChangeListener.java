/*
 * Callback through which ExtClipboard reports each setContents call with clipboard, contents and
 * owner.
 */
package ru.sydatro.gui.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.EventListener;

public interface ClipboardChangeListener extends EventListener {
    void notifyNewDataInCliboardDetected(Clipboard cb, Transferable tr, ClipboardOwner cbo);
}
