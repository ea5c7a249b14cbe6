/*
 * A small thread-safe countdown guarded by the object's own lock.
 */
package concurrent;

/**
 * Counts the callbacks still awaited: each {@link #enter()} is matched by one {@link #leave()}, and the
 * task given to {@link #whenComplete(Runnable)} runs once none is left.
 */
public class CallbackBarrier {
  private int pending = 0;
  private Runnable task;

  public synchronized void enter() {
    pending++;
  }

  public void leave() {
    Runnable ready;
    synchronized (this) {
      pending--;
      if (pending > 0 || task == null) return;
      ready = task;
      task = null;
    }
    // The task runs outside the lock, on the thread of the last leave, and was cleared first so it
    // runs only once. E.g. enter, enter, whenComplete(t), leave, leave runs t at the second leave.
    ready.run();
  }

  public void whenComplete(Runnable task) {
    synchronized (this) {
      // With none pending the task runs at once on the caller's thread; otherwise it replaces any
      // task already waiting.
      if (pending > 0) {
        this.task = task;
        return;
      }
    }
    task.run();
  }
}
