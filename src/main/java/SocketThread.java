import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Does blocking DatagramSocket receives on its own thread, so a caller can wait for a packet with
 * a timeout.
 */
public class SocketThread extends Thread {


   private DatagramSocket theSocket;
   private DatagramPacket thePacket;
   private boolean theIsTimeToStopThread = false;
   private boolean theIsPacketOk = false;
   private WaitObject  theWaitObject = new WaitObject();
   private WaitObject  thePacketNotifier = new WaitObject();




    SocketThread( DatagramSocket theSocket )
   {
      this.theSocket = theSocket;
      // The thread runs from construction and waits for the first receivePacket request.
      start();
   }

   /**
    * Sets the stop flag, then wakes the wait and interrupts, so the loop can see the flag.
    */
   public void exitNow()
   {
      theIsTimeToStopThread = true;
	  theWaitObject.sNotify();
	  interrupt();
   }

   /**
    * Returns false when the wait ends without the receiver having flagged a packet. In that case
    * the receiver is also interrupted.
    */
   public boolean receivePacket( DatagramPacket thePacket, long timeout )
   {
      boolean ok = true;
      // Reset before waking the receiver, so an earlier packet is never reported as this one.
      theIsPacketOk = false;
      this.thePacket = thePacket;
      theWaitObject.sNotify();
      try
      {
		Thread.yield();
        thePacketNotifier.sWait( timeout );
        if ( theIsPacketOk != true )
		{
			interrupt();
			ok = false;
		}
		
      } catch (InterruptedException e) { }
	    return ok;
   }

   /**
    * Loop: wait for a request, receive into the current packet, flag success and notify. A failed
    * receive leaves the flag false, so the caller's wait runs out.
    */
   public void run()
   {
       int attempt = 0;
       while ( ! theIsTimeToStopThread )
       {
           boolean waitOk = false;

           while ( ! theIsTimeToStopThread && ! waitOk )
           {
              try
              {
                 theWaitObject.sWait();
                 waitOk = true;
              } catch (Exception e) { }
           }

           if ( ! theIsTimeToStopThread )
           {
              try
              {
                 theSocket.receive( thePacket );
                 theIsPacketOk = true;
                 thePacketNotifier.sNotify();
              } catch (Exception e) { attempt++; }
           }
       }
   }
}
