package ru.sydatro.util.slp;

/**
 * Интерфейс для слушателей по изменениям процесса.
 */
public interface SLProcessEventListener {

    /**
     * Метод принимает соответствующую информацию об изменении процесса.
     * @param event соответствующая информация об изменении процесса.
     */
    public void acceptSLProcessEvent(SLProcessEvent event);

}
