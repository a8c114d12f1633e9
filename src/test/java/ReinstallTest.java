/*
 * Checks how OmahaReinstallPanel finds and removes an earlier install. On Windows it reads the
 * service's registry values and calls the old executables. On Unix it reads the home folder from a
 * start-up script. On NetWare it reads and comments out lines in autoexec.ncf. The system
 * properties installer.os and windows.registry select Windows behaviour and the file that
 * WindowsOS uses as the registry, and both are put back in finally blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.denova.runtime.WindowsOS;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Cleaning up a previous install.
 */
public class ReinstallTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test public void removesTheOldWindowsServiceAndFolder() throws Exception {
        File old = temp.newFolder( "old" );
        File record = new File( temp.getRoot(), "record" );
        // Each recorder appends its arguments to the same record file, so the record shows the
        // order in which the old executables were called.
        Installs.recorder( old, "pcns.exe", record );
        Installs.recorder( old, "JExpress/WinCmds.exe", record );
        String oldOs = Installs.set( "installer.os", "Windows NT" );
        String oldRegistry = Installs.set( "windows.registry", new File( temp.getRoot(), "registry.properties" ).getPath() );
        try {
            String service = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\PowerChuteNetShut";
            // ImagePath and AppDirectory point at the old folder, and the panel is expected to
            // find that folder through them.
            new WindowsOS().replaceWindowsRegistry( service, "ImagePath", old + "/pcns.exe" );
            new WindowsOS().replaceWindowsRegistry( service + "\\Parameters", "AppDirectory", old.getPath() );

            assertEquals( 0, Installs.run( Installs.silent( temp.getRoot() ), "OmahaReinstallPanel" ) );

            // pcns.exe is expected to be called with -remove first, then WinCmds.exe with
            // "registry specreg".
            assertEquals( "-remove\nregistry specreg\n", Installs.read( record ) );
            assertFalse( old.exists() );
        } finally {
            Installs.restore( "installer.os", oldOs );
            Installs.restore( "windows.registry", oldRegistry );
        }
    }

    @Test public void unixHomeDirComesFromTheUncommentedInstallPathLine() throws Exception {
        // The commented line comes first and the real one is indented, so the expected /opt/agent
        // shows that comments are skipped, leading spaces are allowed and the quotes are removed.
        File script = Installs.write( temp.getRoot(), "S99PowerChute",
                                      "#!/bin/sh\n# INSTALLPATH=\"/older\"\n  INSTALLPATH=\"/opt/agent\"\n" );
        assertEquals( "/opt/agent", OmahaReinstallPanel.getPCNSHomeDirUnix( script.getPath() ) );

        // With only a commented INSTALLPATH line, no home folder is found and the result is null.
        Installs.write( temp.getRoot(), "S99PowerChute", "#!/bin/sh\n#INSTALLPATH=\"/opt/agent\"\n" );
        assertNull( OmahaReinstallPanel.getPCNSHomeDirUnix( script.getPath() ) );
    }

    @Test public void netWareEntriesAreFoundAndCommentedOut() throws Exception {
        // the code's NetWare path is a plain file name in the working folder here
        File autoexec = Installs.write( new File( "." ), "SYS:\\System\\autoexec.ncf",
                                        "LOAD TCPIP\n;SYS:\\OLD\\APCPCNS.NLM\n  SYS:\\PCNS\\apcpcns.nlm\n" );
        try {
            // The line that starts with ';' is already commented and is ignored; the folder of the
            // indented NLM path becomes the home folder.
            assertEquals( "SYS:\\PCNS", OmahaReinstallPanel.getPCNSHomeDir() );

            OmahaReinstallPanel.removeAllPCNSEntries();

            // Only the active entry gets a '#' in front, and its indentation is kept after the
            // mark.
            assertEquals( "LOAD TCPIP\n;SYS:\\OLD\\APCPCNS.NLM\n#  SYS:\\PCNS\\apcpcns.nlm\n", Installs.read( autoexec ) );
            assertNull( OmahaReinstallPanel.getPCNSHomeDir() );
            // The rewrite must leave no file named temp in the working folder.
            assertFalse( new File( "temp" ).exists() );
        } finally {
            // The ncf file was written into the working folder rather than the temporary one, so
            // it is deleted here.
            autoexec.delete();
        }
    }
}
