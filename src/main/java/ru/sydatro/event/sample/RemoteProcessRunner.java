/*
 * Runs the sample server process. It shortens the RMI lease and starts a thread that posts a
 * counter event to the root center once a second. It then attaches a local listener that prints
 * each message and binds a RemoteProcessImpl in the RMI registry so remote windows can connect.
 */
package ru.sydatro.event.sample;

import java.rmi.Naming;
import java.util.Properties;

import ru.sydatro.event.Center;
import ru.sydatro.event.IListener;
import ru.sydatro.event.UEvent;
import ru.sydatro.event.UserUEvent;

public class RemoteProcessRunner {
  /**
   * sends a counter event to the root center every second
   */
  private static void runProcess(){
    Thread t = new Thread(new Runnable(){
      int i=0;
      public void run(){
        String myID = "counter process";
        do{
          System.out.println(i);
          // The text carries the current listener count, so windows that connect or disconnect
          // show up in later messages.
          Center.rootCenter.acceptEvent(new UserUEvent(myID, "cv is "+(i++)+", listenerCount="+Center.rootCenter.getListenerCount()));
          try{
            // An interrupt only cuts the current pause short; the loop keeps counting until i
            // passes 10000.
            Thread.currentThread().sleep(1000);
          }
          catch (InterruptedException ex){
          }
        }while(i<=10000);

      }
    },"my process thread");
    t.start();
  }

  private static void attachLocalListener(){
    Center.rootCenter.addListener(new IListener(){
          public void acceptEvent(UEvent evt) {
            System.out.println(evt.message);
          }
        });
  }

  private static void publish(){
    try{
      RemoteProcessImpl pi = new RemoteProcessImpl();
      // The URL is the system property named by this class's full name and ".URL".
      Naming.rebind(System.getProperty(RemoteProcessRunner.class.getName() + ".URL", "rmi://rmihost.example/RemoteProcess"), pi);
    } catch (Exception ex) {
      System.out.println("An exception occured:"+ex);
    }
  }

  public static void showByte(int b, int len){
    // Pads the hex digits with leading zeros to at least len characters, so showByte(10, 4) prints
    // 000A; longer values are not cut.
    StringBuilder sb = new StringBuilder(Integer.toHexString(b));
    while(sb.length()<len)
      sb.insert(0, '0');
    System.out.println(sb.toString().toUpperCase());
  }

  public static void main(String[] args){
    showByte(10, 4);
    Properties prop = System.getProperties();
    // Sets the distributed garbage collection lease to 1000 ms before publish exports the server
    // object, so unreferenced is reported soon after clients go away.
    prop.put("java.rmi.dgc.leaseValue", "1000");
    runProcess();
    attachLocalListener();
    publish();
  }
}
