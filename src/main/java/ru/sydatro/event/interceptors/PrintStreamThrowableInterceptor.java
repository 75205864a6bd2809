/*
 * Wraps a PrintStream so that a Throwable passed to print(Object) or println(Object) first goes to
 * the ThrowableListener. The listener's return value is printed in its place, and a null return
 * suppresses the output.
 */
package ru.sydatro.event.interceptors;

import java.io.PrintStream;

import ru.sydatro.wrappers.java.io.PrintStreamWrapper;

public class PrintStreamThrowableInterceptor extends PrintStreamWrapper{

  protected final ThrowableListener tl;

  public PrintStreamThrowableInterceptor(PrintStream ps, ThrowableListener tl){
    super(ps);
    this.tl = tl;
  }

  protected Object checkThrowable(Object o){
    return (o instanceof Throwable)? tl.notifyThrowableIntercepted((Throwable)o): o;
  }

  @Override
  public void println(Object o){
    // A null argument skips the check and is handed to the wrapped stream unchanged.
    if(o != null){
      o = checkThrowable(o);
      if(o==null)return;
    }

    super.println(o);
  }

  @Override
  public void print(Object o){
    if(o != null){
      o = checkThrowable(o);
      if(o==null)return;
    }

    super.print(o);
  }



}
