// Stand-in for the installer host's property list, which can't be had here.
package com.denova.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The installer's properties: name=value pairs.
 */
public class PropertyList extends Properties {

    /**
     * Reads name=value lines from the file; false when it can't be read.
     */
    public boolean load( String fileName ) {
        try ( InputStream in = new FileInputStream( fileName ) ) {
            load( in );
            return true;
        } catch ( IOException e ) {
            return false;
        }
    }
}
