import com.denova.ui.Wizard;
import com.denova.util.PropertyList;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs panels as the installer does, and prepares the files it would have installed.
 */
class Installs {

    /**
     * Steps through the panels; the status the installer ended with, or -1 when it stayed.
     */
    static int run( PropertyList properties, String... panels ) throws Exception {
        final int[] status = { -1 };
        new Wizard( properties, panels ) {
            protected void finish( int s ) {
                status[0] = s;
            }
        }.showPanel( 0 );
        return status[0];
    }

    static PropertyList silent( File applicationDirectory ) {
        PropertyList properties = new PropertyList();
        properties.setProperty( "applicationDirectory", applicationDirectory.getPath() );
        properties.setProperty( "silentInstall", "TRUE" );
        properties.setProperty( "silentConfigFilename", new File( applicationDirectory, "silentInstall.ini" ).getPath() );
        return properties;
    }

    static File write( File dir, String name, String text ) throws Exception {
        File file = new File( dir, name );
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), text.getBytes() );
        return file;
    }

    /**
     * An executable script that appends its arguments to the record file.
     */
    static File recorder( File dir, String name, File record ) throws Exception {
        File script = write( dir, name, "#!/bin/sh\necho \"$@\" >> " + record + "\n" );
        script.setExecutable( true );
        return script;
    }

    static String read( File file ) throws Exception {
        return new String( Files.readAllBytes( file.toPath() ) );
    }

    /**
     * Sets a system property; returns the value it had.
     */
    static String set( String name, String value ) {
        String old = System.getProperty( name );
        System.setProperty( name, value );
        return old;
    }

    static void restore( String name, String old ) {
        if ( old == null ) {
            System.clearProperty( name );
        } else {
            System.setProperty( name, old );
        }
    }
}
