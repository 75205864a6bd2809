package ru.sydatro.net;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;

/**
 * Интерфейс сообщений для рассылки по сети.
 */
public interface NetMessage extends Serializable {

    /**
     * Получить сокращённое имя приложения(из которого отослано сообщение).
     * @return - сокращённое имя приложения.
     */
    public String getApplAbbr();

    /**
     * Адрес отправителя.
     * @return - адрес отправителя.
     */
    public InetAddress getSenderAddress();

    /**
     * Время отправки сообщения.
     * @return - время отправки сообщения.
     */
    public Date getSendTimestamp();

    /**
     * ИД сообщения.
     * @return - ИД сообщения.
     */
    public long getID();

    /**
     * Собственно основное содержимое сообщения.
     * @return - содержимое.
     */
    public Object getContent();
}
