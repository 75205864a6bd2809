package ru.sydatro.event.interceptors;

/**
 * Called by PrintStreamThrowableInterceptor for each Throwable printed through print or println.
 */
public interface ThrowableListener {
  /**
   * @param t Throwable passed to the intercepted stream
   * @return object to print instead, or null to suppress output
   */
  Object notifyThrowableIntercepted(Throwable t);

}
