/*
 * Receives objects sent to a multicast group, turns each datagram back into an object and hands
 * each NetMessage to every registered Consumer. The constructor joins the group and starts one
 * daemon Listener thread, which loops forever: it receives a datagram, stamps it with a receive
 * time and a local sequence number, deserializes it, and then calls fireNetMessageAccepted.
 * Deserialization only lets through classes from ACCEPTED_CLASSES and arrays of primitives.
 * Consumers are called on that listener thread while the listener's monitor is held, so
 * addConsumer and removeConsumer wait until delivery of the current message ends.
 */
package ru.sydatro.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.sydatro.UnexpectedNestedException;

/**
 * Вспомогательный класс для всяческих "подслушек" сообщений, предназначенных для рассылки по сети.
 */
public class NetMessagesListener {

    ////////////////////////////////////////////////////////////////
    //  INNER INTERFACES
    ////////////////////////////////////////////////////////////////

    public interface Consumer extends EventListener {
        /**
         * Runs on the listener thread. messID is the receiver's own counter, starting at 1, and
         * not the sender's getID().
         */
        public void consume(final NetMessage m, final Date rsvTime, final long messID);
    }

    ////////////////////////////////////////////////////////////////
    //  PRIVATE VARS
    ////////////////////////////////////////////////////////////////

    // Текущий размер массива, предназначенного для сообщения.

    private final int msgBufferSize;

    // Socket, на котором слушаем.

    private final MulticastSocket mySocket;

    // Счётчик сообщений.

    private long messageCounter;

    // Классы, объекты которых принимаются из сети: сами сообщения и то, из чего они состоят.

    private static final Class[] ACCEPTED_CLASSES = {NetMessage.class, String.class, Number.class, Boolean.class, Character.class, Date.class, InetAddress.class};

    ////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    ////////////////////////////////////////////////////////////////

    /**
     * Единственный конструктор.
     * @param groupID - ИД группы рассылки, на которой слушаем
     * @param port - порт, на котором слушаем.
     * @param msgBufferSize - размер массива, предназначенного для принимаемого сообщения
     * @param errWriter - куда печатать при возникновении ошибок/пр-м с сообщениями и их дальнейшей обработкой.
     */
    public NetMessagesListener(final String groupID, final int port, final int msgBufferSize, final PrintWriter errWriter) {

        // Datagrams longer than this are cut to this size by the socket, so a serialized message
        // larger than msgBufferSize cannot be read whole.
        this.msgBufferSize = msgBufferSize;

        try {

            InetAddress.getLocalHost();

            final InetAddress myGroup = InetAddress.getByName(groupID);

            // The socket and its group membership must exist before the Listener starts, because
            // run() reads mySocket right away.
            mySocket = new MulticastSocket(port);
            mySocket.joinGroup(myGroup);

            messageCounter = 0;
        } catch (Exception ex) {
            // Any failure in host lookup, socket creation or joining the group becomes this
            // unchecked exception, and no listener thread is started.
            throw new UnexpectedNestedException(this, "проблема в процессе создания сетевого общения", ex);
        }

        // Started last, so the thread sees fully set fields. It is a daemon and does not keep the
        // JVM alive.
        new Listener(errWriter).start();
    }

    ////////////////////////////////////////////////////////////////
    //  PUBLIC METHODS
    ////////////////////////////////////////////////////////////////

    private final Set consumers = new HashSet();

    public synchronized void addConsumer(final Consumer c) {
        // The consumers field is a HashSet, so adding a consumer that equals one already present
        // has no effect, and delivery order is not defined.
        consumers.add(c);
    }

    public synchronized void removeConsumer(final Consumer c) {
        consumers.remove(c);
    }

    ////////////////////////////////////////////////////////////////
    //  PROTECTED
    ////////////////////////////////////////////////////////////////

    protected synchronized void fireNetMessageAccepted(final NetMessage m, final Date rsvTime, final long messID) {

        // Holding this object's lock keeps the set from changing during iteration. If one consumer
        // throws, the rest are skipped for that message, and run() reports the exception.
        for(final Iterator it = consumers.iterator(); it.hasNext();) {

            final Consumer c = (Consumer)it.next();
            c.consume(m, rsvTime, messID);
        }
    }

    ////////////////////////////////////////////////////////////////
    //  INNER CLASSES
    ////////////////////////////////////////////////////////////////

    // Собственно приёмник сообщений (для рассылки).

    private class Listener extends Thread {

        // Куда печатать пр-мы, возникающие (крешащие) в процессе приёма сообщений
        // (например, какой-нить неизвестный тип сообщения...).

        private final PrintWriter errWriter;

        private Listener(PrintWriter errWriter) {
            super(Listener.class.getName());
            setDaemon(true);
            this.errWriter = errWriter;
        }

        private synchronized long getNextMessID() {
            // Called before parsing, so packets that are later rejected still use up an ID.
            return ++messageCounter;
        }

        private synchronized void processPacket(final DatagramPacket p, final Date rsvTime, final long messID) throws Exception {

            final ByteArrayInputStream bais = new ByteArrayInputStream(p.getData());
            @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed"}) final ObjectInputStream ois = new ObjectInputStream(bais) {
                // Called for every class descriptor in the stream, so the message class and each
                // field type are checked. Integer passes because Number.isAssignableFrom(Integer)
                // is true, and byte[] passes through the primitive-array rule. String[] or
                // ArrayList content fails with InvalidClassException.
                protected Class resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    final Class c = super.resolveClass(desc);
                    for(int i = 0; i < ACCEPTED_CLASSES.length; i++) {
                        if(ACCEPTED_CLASSES[i].isAssignableFrom(c)) return c;
                    }
                    if(c.isArray() && c.getComponentType().isPrimitive()) return c;
                    throw new InvalidClassException(desc.getName(), "не принимается из сети");
                }
            };

            // p.getData() is the whole buffer, and readObject reads only as many bytes as the
            // object needs.
            final Object o = ois.readObject();

            if(o instanceof NetMessage) {

                final NetMessage nm = (NetMessage)o;
                fireNetMessageAccepted(nm, rsvTime, messID);
            } else {
                errWriter.println("Принято непонятное сообщение типа:" + o.getClass().getName() + ": " + o);
            }
        }

        public void run() {
            while(true) {

                try {

                    // A new buffer for each packet, since the previous packet's bytes were handed
                    // to processPacket.
                    byte[] buffer = new byte[msgBufferSize];
                    DatagramPacket rp = new DatagramPacket(buffer, buffer.length);

                    mySocket.receive(rp);

                    final Date rsvTime = new Date();
                    final long mID = getNextMessID();

                    processPacket(rp, rsvTime, mID);

                } catch (Exception ex) {

                    // The loop never exits. Each failure, whether in receiving, a rejected class,
                    // or a consumer exception, is printed and the next datagram is awaited.
                    errWriter.println("В процессе приёма сообщений случилась ошибка: " + ex);
                    ex.printStackTrace(errWriter);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //  THE END
    ////////////////////////////////////////////////////////////////

}
