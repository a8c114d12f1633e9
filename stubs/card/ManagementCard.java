// Stand-in for the network management card, a device that can't be had here.
// It serves the card's HTTP requests on 127.0.0.1 and, from the first registration
// on, sends its UDP configuration broadcast, once a second, to the host that posted.
//   java -cp target/classes card.ManagementCard <http port> <user> <phrase> <agent's UDP port> <host slots>
package card;

import com.apcc.m11.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Timer;
import java.util.TimerTask;

public class ManagementCard {

    static final String clientField = "macontrol1_config_client_1";

    private final String user;
    private final String phrase;
    private final int agentPort;
    private final String[] slots;           // the hosts' IPv4 addresses; null for a free slot
    private final HttpServer server;
    private final DatagramSocket sender;
    private final Timer timer = new Timer( true );
    private final SecureRandom random = new SecureRandom();
    private String nonce = "";
    private InetAddress agentHost;          // who posted last
    private String ownAddress;              // the card's address as that host reached it

    public ManagementCard( int httpPort, String user, String phrase, int agentPort, int hostSlots ) throws IOException {
        this.user = user;
        this.phrase = phrase;
        this.agentPort = agentPort;
        this.slots = new String[hostSlots];
        sender = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), httpPort ), 0 );
        server.createContext( "/", this::handle );
        server.start();
        timer.schedule( new TimerTask() {
            public void run() {
                broadcast();
            }
        }, 1000, 1000 );
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized boolean holds( String ip ) {
        for ( String slot : slots ) {
            if ( ip.equals( slot ) ) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        timer.cancel();
        server.stop( 0 );
        sender.close();
    }

    private synchronized void handle( HttpExchange exchange ) throws IOException {
        String body = new String( exchange.getRequestBody().readAllBytes(), "US-ASCII" );
        String method = exchange.getRequestMethod();
        if ( method.equals( "POST" ) && exchange.getRequestURI().getPath().equals( "/Forms/macontrol1" ) ) {
            answer( exchange, register( exchange, body ) ? 200 : 403, "" );
        } else if ( method.equals( "GET" ) && authorized( exchange ) ) {
            nonce = Long.toHexString( random.nextLong() );
            answer( exchange, 200, "CS=" + nonce + "\n" );
        } else {
            exchange.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"card\"" );
            answer( exchange, 401, "" );
        }
    }

    private boolean authorized( HttpExchange exchange ) {
        String expected = "Basic " + Base64.getEncoder().encodeToString( ( user + ":" + phrase ).getBytes() );
        return expected.equals( exchange.getRequestHeaders().getFirst( "Authorization" ) );
    }

    /**
     * Takes <ip>,FFFF,<md5 hex> signed with the last nonce, user and phrase.
     */
    private boolean register( HttpExchange exchange, String body ) throws IOException {
        for ( String pair : body.split( "&" ) ) {
            String[] field = URLDecoder.decode( pair, "US-ASCII" ).split( "=", 2 );
            int lastComma = field.length < 2 ? -1 : field[1].lastIndexOf( ',' );
            if ( lastComma < 0 || !field[0].equals( clientField ) ) {
                continue;
            }
            String signed = field[1].substring( 0, lastComma + 1 );
            String signature = field[1].substring( lastComma + 1 );
            if ( !signature.equals( md5( clientField + "=" + signed + nonce + user + phrase ) ) ) {
                System.out.println( "card: refused a registration with a wrong signature" );
                return false;
            }
            String ip = signed.substring( 0, signed.indexOf( ',' ) );
            if ( holds( ip ) ) {
                System.out.println( "card: " + ip + " is registered already" );
            } else {
                int free = Arrays.asList( slots ).indexOf( null );
                if ( free < 0 ) {
                    System.out.println( "card: no free slot for " + ip );
                } else {
                    slots[free] = ip;
                    System.out.println( "card: registered " + ip );
                }
            }
            agentHost = exchange.getRemoteAddress().getAddress();
            ownAddress = exchange.getLocalAddress().getAddress().getHostAddress();
            return true;
        }
        return false;
    }

    private synchronized void broadcast() {
        if ( agentHost == null ) {
            return;
        }
        StringBuffer config = new StringBuffer( "MACONFIG\nPC=" + ownAddress + "\n" );
        try {
            for ( String slot : slots ) {
                config.append( "CL=" ).append( slot == null ? "00000000" : ipHex( slot ) ).append( "\n" );
            }
            byte[] data = config.toString().getBytes();
            sender.send( new DatagramPacket( data, data.length, agentHost, agentPort ) );
        } catch ( IOException e ) {
            System.out.println( "card: broadcast failed: " + e );
        }
    }

    private static void answer( HttpExchange exchange, int status, String text ) throws IOException {
        byte[] bytes = text.getBytes();
        exchange.sendResponseHeaders( status, bytes.length == 0 ? -1 : bytes.length );
        try ( OutputStream out = exchange.getResponseBody() ) {
            out.write( bytes );
        }
    }

    private static String ipHex( String ip ) throws IOException {
        StringBuffer hex = new StringBuffer();
        for ( byte b : InetAddress.getByName( ip ).getAddress() ) {
            hex.append( String.format( "%02X", b & 0xff ) );
        }
        return hex.toString();
    }

    static String md5( String text ) {
        MD5 md5 = new MD5();
        md5.Init();
        md5.Update( text );
        return md5.asHex();
    }

    public static void main( String[] args ) throws IOException {
        if ( args.length != 5 ) {
            System.err.println( "usage: card.ManagementCard <http port> <user> <phrase> <agent's UDP port> <host slots>" );
            System.exit( 1 );
        }
        ManagementCard card = new ManagementCard( Integer.parseInt( args[0] ), args[1], args[2],
            Integer.parseInt( args[3] ), Integer.parseInt( args[4] ) );
        System.out.println( "card: serving HTTP on 127.0.0.1:" + card.getPort() );
    }
}
