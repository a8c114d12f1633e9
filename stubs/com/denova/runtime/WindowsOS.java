// Stand-in for the installer host's Windows helpers: Windows can't be had here.
// Its registry is a properties file named by the system property windows.registry
// (default registry.properties in java.io.tmpdir), kept from run to run.
package com.denova.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class WindowsOS {

    /**
     * Windows' short form of a path; here the path as given.
     */
    public String getAncientShortPath( String path ) {
        return path;
    }

    /**
     * Stores a String or an Integer (as its decimal text) under key\name.
     */
    public synchronized boolean replaceWindowsRegistry( String key, String name, Object value ) {
        Properties registry = load();
        registry.setProperty( key + "\\" + name, value.toString() );
        try ( OutputStream out = new FileOutputStream( registryFile() ) ) {
            registry.store( out, "registry stand-in" );
            return true;
        } catch ( IOException e ) {
            return false;
        }
    }

    /**
     * The value under key\name, or null.
     */
    public synchronized String queryWindowsRegistry( String key, String name ) {
        return load().getProperty( key + "\\" + name );
    }

    static File registryFile() {
        return new File( System.getProperty( "windows.registry",
            new File( System.getProperty( "java.io.tmpdir" ), "registry.properties" ).getPath() ) );
    }

    static Properties load() {
        Properties registry = new Properties();
        try ( InputStream in = new FileInputStream( registryFile() ) ) {
            registry.load( in );
        } catch ( IOException e ) {
            // no registry yet: empty
        }
        return registry;
    }
}
