/*
 * Runs OmahaWinNTPanel and OmahaWin98Panel silently. installer.os selects the Windows path, and
 * windows.registry names a properties file that WindowsOS reads and writes in place of the
 * registry; prepare sets both and restore puts them back. pcns.exe is a recorder, so its calls
 * show up as lines in pcns.args. One test runs both panels in a separate JVM through main, with a
 * hosts file in which this machine's name does not resolve. The registry values that both panels
 * must write are checked in assertServiceValues.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.denova.runtime.WindowsOS;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installing the agent as a Windows NT service and for Windows 98 start-up, silent,
 * on the Windows registry stand-in.
 */
public class WindowsInstallTest {

    static final String services = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";
    static final String service = services + "\\PowerChuteNetShut";

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    File app, record;
    String oldOs, oldRegistry;
    WindowsOS registry = new WindowsOS();

    @Before public void prepare() throws Exception {
        app = temp.newFolder( "app" );
        record = new File( temp.getRoot(), "pcns.args" );
        oldOs = Installs.set( "installer.os", "Windows NT" );
        oldRegistry = Installs.set( "windows.registry", new File( temp.getRoot(), "registry.properties" ).getPath() );
        Installs.write( app, "silentInstall.ini", "installPath=GSUB_INSTALL_PATH\n" );
        Installs.write( app, "JExpress/uninstall", "title\tagent\ndelmanifest\t" + app + "\n" );
        // Each call to pcns.exe appends one line with its arguments, and an empty line when it is
        // called with none.
        Installs.recorder( app, "pcns.exe", record );
    }

    @After public void restore() {
        Installs.restore( "installer.os", oldOs );
        Installs.restore( "windows.registry", oldRegistry );
    }

    /**
     * These are the service values that both panels are expected to write.
     */
    void assertServiceValues() {
        assertEquals( "272", registry.queryWindowsRegistry( service, "Type" ) );
        assertEquals( app.getPath(), registry.queryWindowsRegistry( service + "\\Parameters", "AppDirectory" ) );
        assertEquals( System.getProperty( "java.home" ) + "/bin/jre.exe",
                      registry.queryWindowsRegistry( service + "\\Parameters", "Application" ) );
        assertTrue( registry.queryWindowsRegistry( service + "\\Parameters", "AppParameters" )
                    .endsWith( " com.apcc.m11.arch.application.Application" ) );
    }

    @Test public void installsTheServiceOnWindowsNT() throws Exception {
        assertEquals( 0, Installs.run( Installs.silent( app ), "OmahaWinNTPanel" ) );

        // gui.cmd is expected to open the agent's default port 3052 on loopback.
        assertEquals( "start http://127.0.0.1:3052\n", Installs.read( new File( app, "gui.cmd" ) ) );
        // The ini path is expected without its leading slash and with every remaining slash
        // doubled, so /tmp/x/app becomes tmp//x//app.
        assertEquals( "installPath=" + app.getPath().substring( 1 ).replace( "/", "//" ) + "\n",
                      Installs.read( new File( app, "silentInstall.ini" ) ) );
        // The service is expected to be removed first and then installed.
        assertEquals( "-remove\n-install\n", Installs.read( record ) );
        assertServiceValues();
        // The -remove call is expected directly after the title, and the delfile lines just before
        // delmanifest.
        assertEquals( "title\tagent\n"
                      + app + "/pcns.exe\t-remove\n"
                      + "delfile\t" + app + "/m11.cfg\n"
                      + "delfile\t" + app + "/gui.cmd\n"
                      + "delfile\t" + app + "/EventLog\n"
                      + "delfile\t" + app + "/m11.apc\n"
                      + "delmanifest\t" + app + "\n",
                      Installs.read( new File( app, "JExpress/uninstall" ) ) );
        assertEquals( "delete " + services + " PowerChuteNetShut\n", Installs.read( new File( app, "JExpress/specreg" ) ) );
    }

    @Test public void installsWhenTheHostNameDoesNotResolve() throws Exception {
        // Only localhost is mapped here, so in the child JVM, which uses this file through
        // jdk.net.hosts.file, the machine's own name cannot be resolved.
        File hosts = Installs.write( temp.getRoot(), "hosts", "127.0.0.1 localhost\n" );
        // java.io.tmpdir is redirected so that the install log goes into the temporary folder, and
        // windows.registry passes on the file that prepare chose.
        Process installer = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java",
            "-Djdk.net.hosts.file=" + hosts, "-Djava.io.tmpdir=" + temp.getRoot(), "-Dinstaller.os=Windows NT",
            "-Dwindows.registry=" + System.getProperty( "windows.registry" ), "-cp", System.getProperty( "java.class.path" ),
            "WindowsInstallTest", app.getPath(), "OmahaWinNTPanel", "OmahaWin98Panel" ).inheritIO().start();

        // The child exits with the wizard's status, so 0 means both panels completed and -1 means
        // they stayed.
        assertEquals( 0, installer.waitFor() );

        // The extra empty line is the Windows 98 panel calling pcns.exe without arguments.
        assertEquals( "-remove\n-install\n\n", Installs.read( record ) );
        assertServiceValues();
        String specreg = "delete " + services + " PowerChuteNetShut\n";
        // Each panel writes the delete for the NT service, so it appears twice, followed by the
        // RunServices entry.
        assertEquals( specreg + specreg + "delete HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\RunServices PowerChuteNetShut\n",
                      Installs.read( new File( app, "JExpress/specreg" ) ) );
    }

    /**
     * The installer in a JVM of its own, for the test above: WindowsInstallTest <application folder> <panel>...
     */
    public static void main( String[] args ) throws Exception {
        // args[0] is the application folder, and the remaining arguments are panel names, run in
        // the order given.
        System.exit( Installs.run( Installs.silent( new File( args[0] ) ), Arrays.copyOfRange( args, 1, args.length ) ) );
    }

    @Test public void installsTheStartUpOnWindows98() throws Exception {
        assertEquals( 0, Installs.run( Installs.silent( app ), "OmahaWin98Panel" ) );

        assertEquals( "start http://127.0.0.1:3052\n", Installs.read( new File( app, "gui.bat" ) ) );
        String runServices = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\RunServices";
        // The RunServices value is expected to hold the path of pcns.exe.
        assertEquals( app + "/pcns.exe", registry.queryWindowsRegistry( runServices, "PowerChuteNetShut" ) );
        assertServiceValues();
        // On Windows 98, pcns.exe is called only once and without arguments.
        assertEquals( "\n", Installs.read( record ) );
        // The Windows 98 uninstall is expected to call pcns.exe with "stop" rather than "-remove".
        assertTrue( Installs.read( new File( app, "JExpress/uninstall" ) )
                    .startsWith( "title\tagent\n" + app + "/pcns.exe\tstop\ndelfile\t" + app + "/m11.cfg\n" ) );
        assertEquals( "delete " + services + " PowerChuteNetShut\ndelete " + runServices + " PowerChuteNetShut\n",
                      Installs.read( new File( app, "JExpress/specreg" ) ) );
    }
}
