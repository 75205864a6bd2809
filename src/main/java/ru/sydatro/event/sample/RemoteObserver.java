/*
 * Entry point that opens the launcher window for the sample listeners.
 */
package ru.sydatro.event.sample;

public class RemoteObserver {
  public static void main(String[] args){
    new ObserverMainFrame();
  }

}
