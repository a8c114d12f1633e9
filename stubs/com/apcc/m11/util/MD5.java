// Small working replacement for the agent library's MD5 helper, which can't be had here.
package com.apcc.m11.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MessageDigest digest;

    /**
     * Starts a new digest.
     */
    public void Init() {
        try {
            digest = MessageDigest.getInstance( "MD5" );
        } catch ( NoSuchAlgorithmException e ) {
            throw new IllegalStateException( e );
        }
    }

    public void Update( String text ) {
        digest.update( text.getBytes() );
    }

    /**
     * The 32 lower-case hex digits of the digest so far; the same answer each call.
     */
    public String asHex() {
        try {
            StringBuffer hex = new StringBuffer();
            for ( byte b : ( (MessageDigest) digest.clone() ).digest() ) {
                hex.append( String.format( "%02x", b & 0xff ) );
            }
            return hex.toString();
        } catch ( CloneNotSupportedException e ) {
            throw new IllegalStateException( e );
        }
    }
}
