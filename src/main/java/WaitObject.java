/**
 * A wait that one thread can end for another. A notify given while nobody
 * waits is kept for the next wait.
 */
public class WaitObject {

    private boolean notified = false;

    public synchronized void sWait() throws InterruptedException {
        while ( !notified ) {
            wait();
        }
        notified = false;
    }

    /**
     * Returns when notified or when the time runs out.
     */
    public synchronized void sWait( long millis ) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long left = millis;
        while ( !notified && left > 0 ) {
            wait( left );
            left = end - System.currentTimeMillis();
        }
        notified = false;
    }

    public synchronized void sNotify() {
        notified = true;
        notifyAll();
    }
}
