/*
 * Drives OmahaRegisterAdapterPanel against a ManagementCard that listens on loopback, and checks
 * the panel's address and version helpers and SocketThread's timed receive. prepare picks the
 * agent's UDP port and writes an ini that asks for registration with the card at 127.0.0.1.
 * startCard has to run after prepare, because it reads the port that prepare chose. restore stops
 * the card and puts back the OmahaResources defaults, because those fields are static and would
 * otherwise carry one test's ports into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import card.ManagementCard;

import com.denova.io.Log;
import com.denova.util.PropertyList;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registering this host with the management card, on the card stand-in on loopback.
 */
public class RegisterAdapterTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    String cardPort = OmahaResources.CardPortNumDefaultValue;
    String agentPort = OmahaResources.PowerChutePortNumDefaultValue;
    ManagementCard card;
    PropertyList properties;

    @Before public void prepare() throws Exception {
        // Binding port 0 lets the system choose a free port, and closing the socket right away
        // releases that port again before anything else binds it.
        DatagramSocket free = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
        OmahaResources.PowerChutePortNumDefaultValue = String.valueOf( free.getLocalPort() );
        free.close();
        properties = Installs.silent( temp.getRoot() );
        Installs.write( temp.getRoot(), "silentInstall.ini", "RegisterWithAdapter=yes\nadapterIPAddress=127.0.0.1\n" );
    }

    @After public void restore() {
        if ( card != null ) {
            card.stop();
        }
        OmahaResources.CardPortNumDefaultValue = cardPort;
        OmahaResources.PowerChutePortNumDefaultValue = agentPort;
        OmahaResources.CardIPFieldValue = "";
    }

    void startCard( String phrase ) throws Exception {
        // HTTP port 0 gives the card an ephemeral port, with four host slots, and it sends its
        // broadcasts to the agent port chosen in prepare.
        card = new ManagementCard( 0, OmahaResources.UserNameFieldDefault, phrase,
                                   Integer.parseInt( OmahaResources.PowerChutePortNumDefaultValue ), 4 );
        // Records the card's actual port, so the panel connects to this card instead of port 80.
        OmahaResources.CardPortNumDefaultValue = String.valueOf( card.getPort() );
    }

    @Test public void registersThisHostAndMovesOn() throws Exception {
        startCard( OmahaResources.SecurityPhraseFieldDefault );

        // Installs.run returns the status passed to finish, so 0 means the wizard completed; -1
        // would mean it stayed on the panel.
        assertEquals( 0, Installs.run( properties, "OmahaRegisterAdapterPanel" ) );

        // The card stores the address taken from the signed registration body, so the test expects
        // the host's own address rather than loopback.
        assertTrue( card.holds( InetAddress.getLocalHost().getHostAddress() ) );
    }

    @Test public void aRefusedPhraseSendsTheUserBack() throws Exception {
        // The card compares the Basic credentials with its own user and this phrase, so requests
        // sent with the default phrase are answered 401.
        startCard( "another phrase" );
        OmahaRegisterAdapterPanel panel = new OmahaRegisterAdapterPanel( properties, new Log() );

        panel.setActive( true );

        // The expected result of a refusal is the authentication message, with Next disabled and
        // Previous enabled so that the user can go back and correct the details.
        assertEquals( OmahaResources.AuthenticationFailedMsg, panel.hint1.getText() );
        assertFalse( panel.getNextButton().isEnabled() );
        assertTrue( panel.getPreviousButton().isEnabled() );
        assertFalse( card.holds( InetAddress.getLocalHost().getHostAddress() ) );
    }

    @Test public void theIniFileCanSkipRegistration() throws Exception {
        // No card is started here, so reaching status 0 shows that "No" skips every contact with
        // the card.
        Installs.write( temp.getRoot(), "silentInstall.ini", "RegisterWithAdapter=No\n" );

        assertEquals( 0, Installs.run( properties, "OmahaRegisterAdapterPanel" ) );
    }

    @Test public void addressesAndVersions() {
        // Each octet becomes two upper-case hex digits in order: 10 gives 0A, 0 gives 00, 255
        // gives FF and 1 gives 01.
        assertEquals( "0A00FF01", OmahaRegisterAdapterPanel.bigEndianHexVal( "10.0.255.1" ) );
        OmahaRegisterAdapterPanel panel = new OmahaRegisterAdapterPanel( properties, new Log() );
        assertTrue( panel.checkVersionNumber( "v1.5.2" ) );
        assertFalse( panel.checkVersionNumber( "v1.4.9" ) );
        // A version with only a major part is expected to be refused, even though 2 is higher than
        // 1.
        assertFalse( panel.checkVersionNumber( "v2" ) );
    }

    @Test public void socketThreadReceivesOnlyBeforeItsTimeout() throws Exception {
        DatagramSocket socket = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
        SocketThread receiver = new SocketThread( socket );
        try {
            byte[] data = "MACONFIG".getBytes();
            new DatagramSocket().send( new DatagramPacket( data, data.length, socket.getLocalSocketAddress() ) );
            DatagramPacket packet = new DatagramPacket( new byte[100], 100 );
            // A datagram that arrives within the timeout fills the given packet, and the call
            // returns true.
            assertTrue( receiver.receivePacket( packet, 5000 ) );
            assertEquals( "MACONFIG", new String( packet.getData(), 0, packet.getLength() ) );

            // Nothing is sent this time, so the 200 ms wait runs out and the call returns false.
            assertFalse( receiver.receivePacket( packet, 200 ) );

            // the receive that timed out has ended with its wait, so the next packet fills the next request's
            Thread.sleep( 100 );
            // Only the first three bytes are sent, so the "MAC" check below tells this datagram
            // apart from the first one.
            new DatagramSocket().send( new DatagramPacket( data, 3, socket.getLocalSocketAddress() ) );
            DatagramPacket next = new DatagramPacket( new byte[100], 100 );
            assertTrue( receiver.receivePacket( next, 5000 ) );
            assertEquals( "MAC", new String( next.getData(), 0, next.getLength() ) );
        } finally {
            // The receiving thread is stopped before its socket is closed.
            receiver.exitNow();
            socket.close();
        }
    }
}
