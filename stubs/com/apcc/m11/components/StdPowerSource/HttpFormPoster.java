// Small working replacement for the agent library's form poster, which can't be had here.
package com.apcc.m11.components.StdPowerSource;

import com.apcc.m11.arch.datasource.SetResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A thread that posts form data to a URL and reads the answer.
 */
public class HttpFormPoster extends Thread {

    private final URL url;
    private final String formData;

    public HttpFormPoster( URL url, String formData, SetResult result ) {
        this.url = url;
        this.formData = formData;
    }

    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod( "POST" );
            connection.setDoOutput( true );
            connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            try ( OutputStream out = connection.getOutputStream() ) {
                out.write( formData.getBytes( "US-ASCII" ) );
            }
            InputStream answer = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream();
            if ( answer != null ) {
                answer.readAllBytes();
                answer.close();
            }
        } catch ( Exception e ) {
            System.out.println( "Form post to " + url + " failed: " + e );
        }
    }
}
