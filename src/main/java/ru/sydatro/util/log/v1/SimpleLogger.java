/*
 * Declares a logger that writes messages, can change its caller identifier, and must be closed.
 * The three int constants index the normal, warning and error kinds.
 */
package ru.sydatro.util.log.v1;

import java.io.IOException;

public interface SimpleLogger {

    public static final int NORM_LOGGER_TYPE = 0;
    public static final int WARN_LOGGER_TYPE = 1;
    public static final int ERR_LOGGER_TYPE = 2;
    /**
     * Each type constant is an index into this array, selecting the letter N, W or E for that
     * kind.
     */
    public static final char[] LOGGER_TYPES = {'N', 'W', 'E'};

    /**
     * Устанавливает идентификатор вызывающей стороны (что-то вроде LoggerID) 
     */
    public void setVisID(String newVisID);

    public void message(Object mess);

    public void close() throws IOException;

}
