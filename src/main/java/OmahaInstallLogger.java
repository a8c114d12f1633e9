import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The install log, OmahaInstall.log in the temporary folder.
 */
public class OmahaInstallLogger {

    static File logFile = new File( System.getProperty( "java.io.tmpdir" ), "OmahaInstall.log" );

    /**
     * Appends the message as one line to the install log.
     */
    public static synchronized void debug( String message ) {
        try {
            PrintWriter out = new PrintWriter( new FileWriter( logFile, true ) );
            out.println( message );
            out.close();
        } catch ( IOException e ) {
            System.out.println( "Can't write the install log: " + e );
        }
    }
}
