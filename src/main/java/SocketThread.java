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
    * the receiver is also interrupted. An interrupt does not end a blocked receive, so the socket's
    * timeout is set to the wait's, and the receive ends with it.
    */
   public boolean receivePacket( DatagramPacket thePacket, long timeout )
   {
      boolean ok = true;
      // Reset before waking the receiver, so an earlier packet is never reported as this one.
      theIsPacketOk = false;
      this.thePacket = thePacket;
      try
      {
        theSocket.setSoTimeout( (int) timeout );
        theWaitObject.sNotify();
		Thread.yield();
        thePacketNotifier.sWait( timeout );
        if ( theIsPacketOk != true )
		{
			interrupt();
			ok = false;
		}
		
      } catch (Exception e) { ok = false; }
	    return ok;
   }

   /**
    * Loop: wait for a request, receive into the current packet, flag success and notify. A failed
    * receive leaves the flag false, so the caller's wait runs out.
    */
   public void run()
   {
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
              } catch (Exception e) { }
           }
       }
   }
}
