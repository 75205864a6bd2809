/*
 * Checks that a message sent through the NetMessagesSender singleton reaches a NetMessagesListener
 * bound to the broadcaster's default group and port. The two system properties are set before the
 * sender is obtained, and the listener and its consumer are in place before anything is sent. The
 * consumer puts each received message into a bounded queue, which the test thread polls.
 */
package ru.sydatro.dbg;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ru.sydatro.net.NetMessage;
import ru.sydatro.net.NetMessagesBroadcaster;
import ru.sydatro.net.NetMessagesListener;

public class NetMessagesTest {

    @Test
    public void senderMessageReachesListener() throws Exception {
        // Property keys are built as sender class name, '~', settings class name, '~', setting
        // name.
        System.setProperty(NetMessagesSender.class.getName() + '~' + NetMessagesSender.Settings.class.getName() + "~ACTIVE", "yes");
        System.setProperty(NetMessagesSender.class.getName() + '~' + NetMessagesSender.Settings.class.getName() + "~APPL_ABBR", "TST");
        final BlockingQueue<NetMessage> got = new ArrayBlockingQueue<NetMessage>(16);
        NetMessagesListener l = new NetMessagesListener(NetMessagesBroadcaster.DEFAULT_GROUP_ID, NetMessagesBroadcaster.DEFAULT_PORT, 16 * 1024, new PrintWriter(System.err, true));
        l.addConsumer((m, time, id) -> got.add(m));
        NetMessagesSender sender = NetMessagesSender.get();
        assertTrue(sender.isActive());
        NetMessage m = null;
        // Sending is retried rather than assumed to land first time: at most 20 sends, each
        // followed by a 250 ms poll, so about 5 s at worst before the null check fails.
        for (int i = 0; i < 20 && m == null; i++) {
            sender.sendMessage("hello");
            m = got.poll(250, TimeUnit.MILLISECONDS);
        }
        assertNotNull(m);
        assertEquals("hello", m.getContent());
        assertEquals("TST", m.getApplAbbr());
    }
}
