/*
 * Keeps the most recent non-null messages in arrival order, drops the oldest once the count
 * exceeds the limit, and renders them one per line.
 */
package ru.sydatro.util.log.v1;

import java.util.Iterator;
import java.util.LinkedList;

public class LastMessagesBuffer {

    private final LinkedList buffer = new LinkedList();
    private int maxMessages;

    public LastMessagesBuffer() {
        this(100);
    }

    /**
     * Unlike setMaxMessages, this constructor does not apply the floor of 10.
     */
    public LastMessagesBuffer(int maxMessages) {
        this.maxMessages = maxMessages;
    }

    public void setMaxMessages(int maxMessages) {
        // Limits below 10 are raised to 10, and any oldest messages above the new limit are
        // dropped at once.
        if (maxMessages < 10) {
            maxMessages = 10;
        }
        this.maxMessages = maxMessages;
        while (buffer.size() > maxMessages) {
            buffer.removeFirst();
        }
    }

    public void addMessage(Object message) {
        if (message != null) {
            buffer.add(message);
            // Example: with a limit of 10 and 10 stored messages, adding one more removes the
            // first.
            while (buffer.size() > maxMessages) {
                buffer.removeFirst();
            }
        }
    }

//============================================================== Overrided Any
    @Override
    public String toString() {
        // Each message is rendered by its toString and followed by a newline.
        StringBuilder sb = new StringBuilder(16 * 1024);
        Iterator it = buffer.iterator();
        while (it.hasNext()) {
            sb.append(it.next()).append('\n');
        }
        return sb.toString();
    }

}
