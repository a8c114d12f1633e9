import com.denova.util.PropertyList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Helpers shared by the install panels.
 */
public class OmahaInstallUtilities {

    /**
     * Rewrites the file with every occurrence of target replaced.
     */
    public static void replaceString( String fileName, String target, String replacement ) throws IOException {
        Path file = Paths.get( fileName );
        String text = new String( Files.readAllBytes( file ) );
        Files.write( file, text.replace( target, replacement ).getBytes() );
    }

    /**
     * True when the installer property silentInstall is "true", in any case.
     */
    public static boolean isSilentInstall( PropertyList properties ) {
        return properties.getProperty( "silentInstall", "" ).equalsIgnoreCase( "true" );
    }

    /**
     * Returns the JVM home without a trailing file separator.
     */
    public static String repairJVMHomeDir( String jvmHomeDir ) {
        if ( jvmHomeDir.endsWith( File.separator ) ) {
            return jvmHomeDir.substring( 0, jvmHomeDir.length() - File.separator.length() );
        }
        return jvmHomeDir;
    }
}
