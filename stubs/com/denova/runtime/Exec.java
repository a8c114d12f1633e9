// Stand-in for the installer host's command runner, which can't be had here.
package com.denova.runtime;

import java.io.File;
import java.io.IOException;

/**
 * Runs a command line, split on blanks, with its output going to the installer's own.
 * A command that can't be started returns false.
 */
public class Exec {

    public static boolean runCommand( String command ) {
        return runCommand( command, "." );
    }

    /**
     * Runs the command in the directory and waits for it; true when it exited 0.
     */
    public static boolean runCommand( String command, String directory ) {
        try {
            return new ProcessBuilder( command.trim().split( "\\s+" ) )
                .directory( new File( directory ) ).inheritIO().start().waitFor() == 0;
        } catch ( IOException | InterruptedException e ) {
            return false;
        }
    }
}
