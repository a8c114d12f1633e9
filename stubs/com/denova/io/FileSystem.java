// Stand-in for the installer host's file helpers, which can't be had here.
package com.denova.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileSystem {

    /**
     * Copies into the destination when it is an existing directory or ends with a
     * separator, else to that file.
     */
    public static void copyFile( String from, String to ) throws IOException {
        File source = new File( from );
        File target = new File( to );
        if ( target.isDirectory() || to.endsWith( File.separator ) ) {
            target = new File( target, source.getName() );
        }
        Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
    }

    public static boolean removeFile( String path ) {
        return new File( path ).delete();
    }

    /**
     * Deletes everything inside the directory, recursively.
     */
    public static boolean removeDirectoryContents( File directory ) {
        boolean removed = true;
        File[] files = directory.listFiles();
        if ( files != null ) {
            for ( File file : files ) {
                if ( file.isDirectory() && !Files.isSymbolicLink( file.toPath() ) ) {
                    removed &= removeDirectoryContents( file );
                }
                removed &= file.delete();
            }
        }
        return removed;
    }

    public static boolean removeDirectoryContents( String directory ) {
        return removeDirectoryContents( new File( directory ) );
    }

    public static boolean removeDirectory( File directory ) {
        return directory.delete();
    }

    public static boolean removeDirectory( String directory ) {
        return removeDirectory( new File( directory ) );
    }
}
