/*
 * Runs OmahaUnixPanel silently on this machine's real /etc/rc.d, which needs root. It then checks
 * the renamed bin scripts, the placeholders replaced in the installed files, the run-level links
 * and the changes to the uninstall files. The test creates only the rc folders that are missing
 * and removes exactly those again. A second test checks appendInitTab on a copy of inittab.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installing the agent's start-up scripts, on this machine's Linux path, as root.
 */
public class UnixInstallTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test public void installsTheStartUpScriptsAndStartsTheAgent() throws Exception {
        File app = temp.newFolder( "app" );
        Installs.write( app, "bin/shutdown.sh", "#!/bin/sh\n" );
        Installs.write( app, "bin/notifier.sh", "#!/bin/sh\n" );
        // GSUB_INSTALL_PATH and JAVA_HOME are the placeholders that the panel is expected to
        // replace.
        Installs.write( app, "startup.sh", "#!/bin/sh\nINSTALLPATH=GSUB_INSTALL_PATH\n" );
        Installs.write( app, "powerchute.sh", "#!/bin/sh\nJAVA=JAVA_HOME\nDIR=GSUB_INSTALL_PATH\ntouch \"$DIR/ran\"\n" );
        Installs.write( app, "silentInstall.ini", "installPath=GSUB_INSTALL_PATH\n" );
        Installs.write( app, "JExpress/uninstall", "title\tagent\ndelmanifest\t" + app + "\n" );
        Installs.write( app, "uninstallPowerChutenetworkshutdown", "#!/bin/sh\necho removing\njava -cp x Uninstall\n" );

        // the folders that a Red Hat system has; all that the test makes goes again
        List<File> made = new ArrayList<File>();
        File rc = new File( "/etc/rc.d" );
        // The empty name stands for /etc/rc.d itself. mkdir returns false for a folder that
        // already exists, so only new folders are recorded.
        String[] folders = { "", "init.d", "rc0.d", "rc1.d", "rc2.d", "rc3.d", "rc4.d", "rc5.d", "rc6.d" };
        for ( String folder : folders ) {
            File dir = new File( rc, folder );
            if ( dir.mkdir() ) {
                // Adding at the front puts each child ahead of its parent, so deleting the folders
                // in list order empties a folder before the folder itself is deleted.
                made.add( 0, dir );
            }
        }
        File etcScript = new File( "/etc/rc.d/init.d/PowerChute" );
        try {
            assertEquals( 0, Installs.run( Installs.silent( app ), "OmahaUnixPanel" ) );

            // The .sh suffix is expected to be dropped, and the renamed file made executable.
            assertFalse( new File( app, "bin/shutdown.sh" ).exists() );
            assertTrue( new File( app, "bin/shutdown" ).canExecute() );
            assertTrue( new File( app, "bin/notifier" ).canExecute() );
            // In the copy placed in init.d, the placeholder becomes the application folder in
            // double quotes.
            assertEquals( "#!/bin/sh\nINSTALLPATH=\"" + app + "\"\n", Installs.read( etcScript ) );
            assertTrue( etcScript.canExecute() );
            // Each run level from 0 to 6 is expected to get an S99PowerChute link to the init
            // script.
            for ( int level = 0; level <= 6; level++ ) {
                assertEquals( etcScript.toPath(),
                              Files.readSymbolicLink( new File( "/etc/rc.d/rc" + level + ".d/S99PowerChute" ).toPath() ) );
            }
            // The ini gets the same path without quotes.
            assertEquals( "installPath=" + app + "\n", Installs.read( new File( app, "silentInstall.ini" ) ) );
            // JAVA_HOME becomes this JVM's java.home followed by /bin/java.
            assertTrue( Installs.read( new File( app, "powerchute.sh" ) )
                        .startsWith( "#!/bin/sh\nJAVA=" + System.getProperty( "java.home" ) + "/bin/java\n" ) );
            // The delfile lines are expected in this order, just before delmanifest.
            assertTrue( Installs.read( new File( app, "JExpress/uninstall" ) ).endsWith(
                        "delfile\t" + etcScript + "\n"
                        + "delfile\t" + app + "/m11.cfg\n"
                        + "delfile\t" + app + "/gui.cmd\n"
                        + "delfile\t" + app + "/EventLog\n"
                        + "delfile\t" + app + "/m11.apc\n"
                        + "delfile\t" + app + "/pcns.pid\n"
                        + "delfile\t" + app + "/PowerChute\n"
                        + "delmanifest\t" + app + "\n" ) );
            // The uninstall script is expected to start with a guard that stops the agent only
            // while its pid file is readable.
            assertEquals( "if [ -r " + app + "/pcns.pid ]\nthen\n" + etcScript + " stop\nfi\n"
                          + "#!/bin/sh\necho removing\njava -cp x Uninstall\n",
                          Installs.read( new File( app, "uninstallPowerChutenetworkshutdown" ) ) );
            // powerchute.sh touches $DIR/ran, so this file shows that the script was run with DIR
            // already replaced.
            assertTrue( new File( app, "ran" ).exists() );
        } finally {
            // These links and the script are removed even if an assertion failed, so that no
            // partial install stays under /etc.
            for ( int level = 0; level <= 6; level++ ) {
                new File( "/etc/rc.d/rc" + level + ".d/S99PowerChute" ).delete();
            }
            etcScript.delete();
            for ( File dir : made ) {
                dir.delete();
            }
        }
    }

    @Test public void appendInitTabReplacesTheOldEntryAndKeepsACopy() throws Exception {
        // The existing PCNS entry is for run level 2 only; the new one covers levels 0 to 6.
        String old = "id:3:initdefault:\nPCNS:2:wait:/etc/rc.APCpcns start #PowerChute network shutdown\nx:5:respawn:/bin/getty\n";
        File inittab = Installs.write( temp.getRoot(), "inittab", old );
        String entry = "PCNS:0123456:wait:/etc/rc.APCpcns start #PowerChute network shutdown";

        OmahaUnixPanel.appendInitTab( inittab.getPath(), entry );

        // The old PCNS line is removed, the other lines keep their order, and the new entry is
        // appended as the last line.
        assertEquals( "id:3:initdefault:\nx:5:respawn:/bin/getty\n" + entry + "\n", Installs.read( inittab ) );
        // The untouched original is kept next to the file as inittab.old.
        assertEquals( old, Installs.read( new File( inittab + ".old" ) ) );
        assertFalse( new File( "temp" ).exists() );
    }
}
