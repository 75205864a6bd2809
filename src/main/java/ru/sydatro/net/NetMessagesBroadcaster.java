package ru.sydatro.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Date;

import ru.sydatro.UnexpectedNestedException;

/**
 * Класс, осуществляющий отсылку сообщений в группу многоадресной рассылки.
 */
public class NetMessagesBroadcaster {

    ////////////////////////////////////////////////////////////////
    //  STATIC CONSTANTS
    ////////////////////////////////////////////////////////////////

    // умолчальные настройки для IP-адреса группы рассылки и порта

    public static final int DEFAULT_PORT=7564;
    public static final String DEFAULT_PORT_STR="7564";

    public static final String DEFAULT_GROUP_ID="228.99.34.7";

    ////////////////////////////////////////////////////////////////
    //  PRIVATE VARS
    ////////////////////////////////////////////////////////////////

    // Сокращённое имя приложения (локального), для которого мы "прокси".

    private final String applAbbr;

    // адрес того компа, на котором мы находимся.

    private final InetAddress myAddr;

    // ИД-группы рассылки.
    private final InetAddress myGroup;

    // Порт и сам socket, через который рассылаются сообщения локальным прилОжениям.

    private final int myPort;
    private final MulticastSocket mySocket;

    // Счётчик сообщений.

    private long messageCounter;

    ////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    ////////////////////////////////////////////////////////////////

    /**
     * Ну а эт вообще конструктор
     * @param applAbbr - сокращённое имя приложения (локального)
     * @param groupID - ИД-группы рассылки.
     * @param port - порт.
     */
    public NetMessagesBroadcaster(final String applAbbr, final String groupID, final int port) {

        this.applAbbr = applAbbr;

        try {

            myAddr = InetAddress.getLocalHost();

            myGroup = InetAddress.getByName(groupID);
            myPort = port;

            mySocket = new MulticastSocket(port);
            mySocket.joinGroup(myGroup);

            messageCounter = 0;
        } catch (Exception ex) {
            throw new UnexpectedNestedException(this, "проблема в процессе создания сетевого общения", ex);
        }

    }

    ////////////////////////////////////////////////////////////////
    //  PUBLIC METHODS
    ////////////////////////////////////////////////////////////////

    /**
     * Отправить сообщение во внешний мир (в т.ч и локальным приложениям, в т.ч и собственному JVM:-o).
     * @param message - сообщение
     * @throws IOException - всяческие проблемы с сетью/потоками.
     */
    public void sendMessage(final Object message) throws IOException {

        final Message m = new Message(applAbbr, myAddr, new Date(), ++messageCounter, message);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream(0x400);

        @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed"}) final ObjectOutputStream oos = new ObjectOutputStream(baos);

        oos.writeObject(m);
        oos.close();

        baos.close();

        final byte[] arr = baos.toByteArray();

        final DatagramPacket dp = new DatagramPacket(arr, arr.length, myGroup, myPort); // packet destination is determined here:)
        mySocket.send(dp);
    }

    ////////////////////////////////////////////////////////////////
    //  INNER CLASSES
    ////////////////////////////////////////////////////////////////

    // Собственно то, что мы рассылаем через сеть.

    private static final class Message implements NetMessage {

        private final String applAbbr;
        
        private final InetAddress sender;
        private final Date timestamp;

        private final long id;

        private final Object content;

        private Message(String applAbbr, InetAddress sender, Date timestamp, long id, Object content) {
            this.applAbbr = applAbbr;
            this.sender = sender;
            this.timestamp = timestamp;
            this.id = id;
            this.content = content;
        }

        public String getApplAbbr() {
            return applAbbr;
        }

        public InetAddress getSenderAddress() {
            return sender;
        }

        public Date getSendTimestamp() {
            return timestamp;
        }

        public long getID() {
            return id;
        }

        public Object getContent() {
            return content;
        }
    }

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

        private synchronized void processPacket(final DatagramPacket p, final Date rsvTime) throws Exception {

            final ByteArrayInputStream bais = new ByteArrayInputStream(p.getData());
            @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed"}) final ObjectInputStream ois = new ObjectInputStream(bais);

            final Object o = ois.readObject();

            if(o instanceof NetMessage) {
                final NetMessage nm = (NetMessage)o;
            } else {
                errWriter.println("Принято непонятное сообщение типа:" + o.getClass().getName() + ": " + o);
            }
        }

        public void run() {
            while(true) {

                try {

                    byte[] buffer = new byte[0x4000];
                    DatagramPacket rp = new DatagramPacket(buffer, buffer.length);

                    mySocket.receive(rp);

                    final Date rsvTime = new Date();

                    processPacket(rp, rsvTime);

                } catch (Exception ex) {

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
