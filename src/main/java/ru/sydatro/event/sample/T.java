package ru.sydatro.event.sample;

/**
 * Runs toDo in 2<sup>m</sup> threads started as a binary tree of threads.
 */
class T implements Runnable {
  
  public final Thread[] children;
  private Runnable toDo;

  public T(Runnable toDo, int m){
    this.toDo = toDo;
    children = m>0?
      new Thread[]{
        new Thread(new T(toDo, m-1)),
        new Thread(new T(toDo, m-1))
      }:
      new Thread[]{
        new Thread(toDo)
      }
    ;
  }

  /**
   * Starts the children and returns without joining them.
   */
  public void run(){
    for(int i=0; i<children.length; i++){
      children[i].start();
    }
  }

  public static void main(String[] args){
    Runnable r = new Runnable(){
      public void run(){
        System.out.print("Privet World"+'\n');
      }
    };
    new Thread(new T(r, 3)).start();
  }
}
