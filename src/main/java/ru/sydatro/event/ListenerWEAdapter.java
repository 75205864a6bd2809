package ru.sydatro.event;

import java.io.Serializable;

import ru.sydatro.UnexpectedNestedException;

/**
 * <p>Title: EventServer</p>
 * <p>Description: Преобразует IListenerWithException to IListener, в
 * результате чего можно определить и передать в Center все его параметры,
 * касающиеся обработки исключений. Позволяет отвязать используемые Center входящие интерфейсы
 * от интерфейсов самих Listener-ов </p>
 */

public class ListenerWEAdapter implements Serializable, IListener {

  public static final int ON_EXCEPTION_KEEP_POLICY = 1;
  public static final int ON_EXCEPTION_REMOVE_POLICY = 2;
  public static final int ON_EXCEPTION_IGNORE_POLICY = 3;
  public static final int ON_EXCEPTION_RETHROW_WRAPPED_POLICY = 4;

  public final IListenerWithException wrapped;
  public final int policy;

  public ListenerWEAdapter(IListenerWithException _wrapped) {
    this(_wrapped, ON_EXCEPTION_REMOVE_POLICY);
  }

  public ListenerWEAdapter(IListenerWithException _wrapped, int onExceptionPolicy) {
    wrapped = _wrapped;
    policy = onExceptionPolicy;
  }


  protected void exceptionNoose(UEvent evt, Exception ex) {
    switch(policy) {
      case ON_EXCEPTION_KEEP_POLICY:
        // Слушатель не удаляемый!
        throw new ListenerException(this, ListenerException.DONT_REMOVE_ME, ex);
      case ON_EXCEPTION_REMOVE_POLICY:
        throw new ListenerException(this, ListenerException.REMOVE_ME, ex);
      case ON_EXCEPTION_IGNORE_POLICY:
        break; // Very low level reaction, bad idea, but el is el
      default: // ON_EXCEPTION_RETHROW_WRAPPED_POLICY
        throw new UnexpectedNestedException(
          this, 
          "Rethrown by LogListenerWEAdapter because specified policy="+policy, 
          ex);
    }
  }

  public void acceptEvent(UEvent evt) {
    try {
      wrapped.tryAcceptEvent(evt);
    } catch (Exception ex) {
      exceptionNoose(evt, ex);
    }
  }

}
