// Small working replacement for the agent library's secure HTTP transport, which can't be had here.
package com.apcc.m11.components.StdPowerSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the management card over HTTP, with the user and phrase as basic credentials.
 */
public class SecureHttpTransportAdapter {

    private final InetAddress card;
    private final Integer port;
    private final String user;
    private final String md5Phrase;

    public SecureHttpTransportAdapter( InetAddress card, Integer port, String user, String md5Phrase ) {
        this.card = card;
        this.port = port;
        this.user = user;
        this.md5Phrase = md5Phrase;
    }

    /**
     * The card's control set, its name=value lines; "CS" is the nonce. A refusal
     * throws SecurityException, a card that can't be reached IOException.
     */
    public Map<String, String> getControlSet() throws IOException {
        URL url = new URL( "http", card.getHostAddress(), port.intValue(), "/" );
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String credentials = user + ":" + md5Phrase;
        connection.setRequestProperty( "Authorization",
            "Basic " + Base64.getEncoder().encodeToString( credentials.getBytes( "UTF-8" ) ) );
        int status = connection.getResponseCode();
        if ( status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN ) {
            throw new SecurityException( "The card refused the credentials: HTTP " + status );
        }
        if ( status != HttpURLConnection.HTTP_OK ) {
            throw new IOException( "The card answered HTTP " + status );
        }
        Map<String, String> controlSet = new HashMap<String, String>();
        try ( BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream(), "UTF-8" ) ) ) {
            String line;
            while ( ( line = in.readLine() ) != null ) {
                int equals = line.indexOf( '=' );
                if ( equals > 0 ) {
                    controlSet.put( line.substring( 0, equals ), line.substring( equals + 1 ) );
                }
            }
        }
        return controlSet;
    }
}
