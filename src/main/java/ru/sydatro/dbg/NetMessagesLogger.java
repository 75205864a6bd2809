/*
 * Command-line tool that listens on a group address and port through NetMessagesListener and
 * prints each received message as one line on standard output. main takes the group, port and
 * buffer size from its arguments or from defaults. The constructor registers the instance as a
 * consumer and then blocks its thread, and the listener calls consume for each message.
 */
package ru.sydatro.dbg;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import ru.sydatro.net.NetMessage;
import ru.sydatro.net.NetMessagesBroadcaster;
import ru.sydatro.net.NetMessagesListener;

public class NetMessagesLogger implements NetMessagesListener.Consumer {
  /**
   * The formatter is shared but used only inside the synchronized consume, so it never formats two
   * dates at once. The pattern gives day of month, hour, minute and second, with no month or year.
   */
  private static final DateFormat df = new SimpleDateFormat("dd:HH:mm:ss");

  
/* --------------------------- Consumer Interface Impl start ------------------------------*/

  public synchronized void consume(NetMessage m, Date rsvTime, long rsvID) {
    // Line layout: receive ID, receive time, sender address, application abbreviation, then
    // message ID and send time in parentheses, then the content.
    StringBuilder sb = new StringBuilder();

    sb.append(rsvID).append("  ").append(df.format(rsvTime)).append(' ');
    sb.append(m.getSenderAddress()).append(' ').append(m.getApplAbbr()).append('(').append(m.getID()).append(' ');
    sb.append(df.format(m.getSendTimestamp())).append("): ");
    sb.append(m.getContent());

    System.out.println(sb.toString());
  }

/* --------------------------- Consumer Interface Impl finish ------------------------------*/

  private NetMessagesLogger(String groupID, int port, int msgBufferSize) {
    System.out.println("running with followings:");
    System.out.println("  groupAddress2Listen=" + groupID);
    System.out.println("  port2Listen=" + port);
    System.out.println("  msgBufferSize=" + msgBufferSize);
    
    NetMessagesListener l = new NetMessagesListener(groupID, port, msgBufferSize, new PrintWriter(System.err, true));
    l.addConsumer(this);

    try {
      // The constructor only returns if this sleep is interrupted, after which it prints the exit
      // line.
      Thread.sleep(Long.MAX_VALUE);
    }
    catch (Exception ex) {
      // Do Nothing
    }

    System.out.println("exiting!!!");
  }
  
  public static void main(String[] args) {
    //  ru.sydatro.dbg.NetMessagesLogger 228.99.34.7 7564 16384
    try {
      if (args.length < 1) {
        System.out.println(
        		"Usage:\n"
        		+ NetMessagesLogger.class.getName()
        		+ " default | groupAddress2Listen port2Listen, msgBufferSize"
        		+ "\nfor example: \n"
        		+ NetMessagesLogger.class.getName() + ' ' + NetMessagesBroadcaster.DEFAULT_GROUP_ID + ' ' + NetMessagesBroadcaster.DEFAULT_PORT + ' ' + (16 * 1024)
        );
        return;
      }

      // Exactly three arguments mean group, port and buffer size, and with three arguments
      // "default" is not recognised. Any other count works only when the first argument equals
      // "default" in any case, so "DEFAULT" or "default x" select the built-in group, port and 16
      // * 1024 = 16384 buffer size.
      if (args.length == 3) {
        new NetMessagesLogger(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
      }
      else
      if (args[0].toLowerCase().equals("default")) {
        new NetMessagesLogger(NetMessagesBroadcaster.DEFAULT_GROUP_ID, NetMessagesBroadcaster.DEFAULT_PORT, 16 * 1024);
      }
      else {
        System.out.println("invalid parameters: " + Arrays.asList(args));
      }
    }
    catch (Exception ex) {
      // A non-numeric port or buffer size ends here as a NumberFormatException.
      System.err.println("Ошибка: " + ex);
      ex.printStackTrace();
    }
  }

}
