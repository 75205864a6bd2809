package ru.sydatro.event;

import java.io.Serializable;

public interface IEventsFilter extends Serializable {

  /**
   * Ввод события на фильтрацию и результирующее событие на выходе
   * @param evt UEvent входное событие для фильтрации
   * @return UEvent fltr evt null если событие "проглочено" фильтром,
   * или произошла ошибка обработки события (событие было искажено).
   */
  public UEvent filterEvent(UEvent evt);

}
