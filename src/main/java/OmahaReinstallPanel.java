/*
 * Detects a previous installation of the shutdown service when this wizard panel becomes active,
 * and either removes it or stops the installer, depending on the platform. On Windows it reads the
 * service's registry keys, stops and removes the service, runs helper commands from the old
 * directory, then deletes that directory. On NetWare it finds the home directory from
 * autoexec.ncf, comments out the matching autoexec lines and deletes the directory, but only after
 * the EventLog file there can be removed. On Unix and Mac it looks for a startup script and exits
 * if that script names an install path. The static winOS field is assigned in setActive just
 * before cleanWindows uses it, and once cleanup finishes, showNextPanel advances the wizard by
 * itself.
 */
import com.denova.JExpress.JExpressConstants;
import com.denova.io.FileSystem;
import com.denova.io.Log;
import com.denova.runtime.Exec;
import com.denova.runtime.WindowsOS;
import com.denova.ui.GridBagControl;
import com.denova.ui.WizardPanel;
import com.denova.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This panel deals with a previous PowerChute installation. On Windows the old
 * service is stopped and removed along with its directory, on NetWare the old
 * home directory is removed, and on Unix and Mac the installer stops if an old
 * installation is still present.
 */
public class OmahaReinstallPanel extends WizardPanel implements JExpressConstants {

    // Windows OS needed to query the registry
    static WindowsOS winOS;

    // Hints about what is going on
    JLabel hint1;
    JLabel hint2;

    /**
     * Builds a vertical layout holding one content panel, with two bold centred labels separated
     * by vertical spaces.
     */
    public OmahaReinstallPanel( PropertyList pl, Log l ) {
        super( pl, l );
        int tInset = 20;
        EmptyBorder border = new EmptyBorder( tInset, tInset, tInset, tInset );
        Font labelFont = new Font( "Bold", Font.BOLD, 12 );
        setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
        setBorder( border );
        // Centre anchor and horizontal fill are set before any label is added, so both hints are
        // centred and stretched across the width.
        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;

        // Content panel, where the hints go
        GridBagConstraints gbc = GridBagControl.getDefaultConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

        JPanel contentPanel = new JPanel();
        GridBagControl gbco = new GridBagControl( contentPanel );
        gbco.addVerticalSpace();
        hint1 = new JLabel( OmahaResources.ReinstallPanelMsg );
        hint1.setFont( labelFont );
        gbco.addCentered( hint1 );
        gbco.addVerticalSpace();
        hint2 = new JLabel( OmahaResources.RegisterAdapterPleaseWaitMsg );
        hint2.setFont( labelFont );
        gbco.addCentered( hint2 );
        gbco.addVerticalSpace();

        this.add( contentPanel );
    }

    //Cleanup for the Netware Platform
    void cleanNetWare() {
        File pcnsHomeDirFile;
        File pcnsFile;
        // A null result means autoexec.ncf could not be read or had no uncommented matching line,
        // and in that case nothing is cleaned.
        String pcnsHomeDirPath = getPCNSHomeDir();
        if( pcnsHomeDirPath != null ) {
            pcnsHomeDirFile = new File( pcnsHomeDirPath );
            if( pcnsHomeDirFile.exists() ) {
                pcnsFile = new File( pcnsHomeDirFile.toString(), "EventLog" );
                // The removal result decides the branch. If EventLog is removed, the autoexec
                // entries are commented out and then the directory is emptied and deleted. If it
                // is not removed, the installer stops.
                if( FileSystem.removeFile( pcnsFile.toString() ) ) {
                    OmahaInstallLogger.debug( "removing PowerChute files..." );
                    removeAllPCNSEntries();
                    FileSystem.removeDirectoryContents( pcnsHomeDirFile );
                    FileSystem.removeDirectory( pcnsHomeDirFile );
                } else {
                    // Silent installs log the message instead of showing a dialog, and both paths
                    // end the process with exit code 0.
                    if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) ) {
                        note( OmahaResources.StopPowerChuteFirstMsg01 );
                    } else {
                        OmahaInstallLogger.debug( OmahaResources.StopPowerChuteFirstMsg01 );
                    }
                    System.exit(0);
                }
            }
        }
    }

    //Cleanup for Unix Platform
    void cleanUnix() {
        // Starts from the /etc/ defaults. The following checks are independent ifs, so each match
        // overrides the ones before it. On Linux, for example, the directory becomes
        // /etc/rc.d/rc2.d/ and the default file name is kept, while on Mac both values are
        // replaced.
        String SOFTWARE_DIR = "/etc/";
        String SOFTWARE_FILE = "S99PowerChute";
        if ( isSolaris() ) {
            SOFTWARE_DIR = "/etc/rc2.d/";
        }
        if ( isLinux() ) {
            SOFTWARE_DIR = "/etc/rc.d/rc2.d/";
        }
        if ( isAix() || isHpUnix() ) {
            SOFTWARE_FILE = "rc.APCpcns";
        }
        if ( isMac() ) {
            SOFTWARE_DIR = "/Library/StartupItems/comapcpcns/";
            SOFTWARE_FILE = "comapcpcns";
        }
        try {
            File pcnsInstallFile = new File( SOFTWARE_DIR, SOFTWARE_FILE );
            if( pcnsInstallFile.exists() ) {
                // Only a script that exists and holds an uncommented INSTALLPATH line halts the
                // install. A script with no such line lets installation continue.
                if( getPCNSHomeDirUnix( pcnsInstallFile.toString() ) != null ) {
                    if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) ) {
                        note( OmahaResources.StopPowerChuteFirstMsg02 );
                    } else {
                        OmahaInstallLogger.debug( OmahaResources.StopPowerChuteFirstMsg02 );
                    }
                    System.exit(0);
                }
            }
        } catch( Exception ex ) {
            // Any exception is logged and the install continues as if no old script were found.
            OmahaInstallLogger.debug( ex.toString() );
        }
    }

    void cleanWindows() {
        String RegistryDir =
            "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\PowerChuteNetShut";
        String RegistryEntry =
            "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\PowerChuteNetShut\\Parameters";
        String binEntry = "ImagePath";
        String oldInstallEntry = "AppDirectory";
        // A non-null ImagePath under the service key signals an existing installation.
        // AppDirectory under Parameters supplies the old install directory used below.
        String installPath = winOS.queryWindowsRegistry( RegistryDir, binEntry );
        String oldInstallPath = winOS.queryWindowsRegistry( RegistryEntry, oldInstallEntry );

        if( installPath != null ) {
            try {
                if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) ) {
                    // The dialog appears only in interactive installs, and a true answer calls
                    // cancel().
                    if( ask( OmahaResources.PreviousVersionDetectedMsg,
                             OmahaResources.PreviousVersionDetectedTitle,
                             OmahaResources.ReinstallAbortlabel,
                             OmahaResources.ReinstallContinueLabel ) ) {
                        cancel();
                    }
                }
                // The service is stopped before the old executable is asked to remove it and
                // before its files are deleted.
                Exec.runCommand( "net stop PowerChuteNetShut", "." );

                Exec.runCommand( winOS.getAncientShortPath( oldInstallPath ) + File.separator +
                                    "pcns.exe -remove", "." );
                // The short form of AppDirectory is the base for every later path. For example,
                // the helper folder is that short path followed by the separator and JExpress.
                String oldPCNSDir = winOS.getAncientShortPath( oldInstallPath );
                String oldJexpress = oldPCNSDir + File.separator + "JExpress";
                // Runs WinCmds.exe from the old helper folder twice, first with the programsMenu
                // arguments and then with the registry arguments. Both calls must run before the
                // directory holding the helper is deleted.
                Exec.runCommand( winOS.getAncientShortPath( oldJexpress ) +
                                    "\\WinCmds.exe programsMenu specmenu",
                                 "." );
                Exec.runCommand( oldJexpress + File.separator +
                                    "WinCmds.exe registry specreg",
                                 "." );
                // The contents are removed first so that the directory itself can then be deleted.
                FileSystem.removeDirectoryContents( oldPCNSDir );
                FileSystem.removeDirectory( oldPCNSDir );

            } catch( Exception ex ) {
                OmahaInstallLogger.debug( ex.toString() );
            }
        }
    }

    //Gets the PowerChute Home Dir from the autoexec.ncf file.
    static String getPCNSHomeDir() {
        // Scans every line of autoexec.ncf case-insensitively, skipping lines whose trimmed text
        // starts with # or ;. If several lines match, the last one wins. The result is the text
        // before the last backslash, so "SYS:\APP\APCPCNS.NLM" gives "SYS:\APP".
        File autoexec = new File( "SYS:\\System\\autoexec.ncf" );
        String APCPCNS = "APCPCNS";
        String PCNSHomeDir = null;
        try {
            FileInputStream fInput = new FileInputStream( autoexec );
            BufferedReader bRead = new BufferedReader( new InputStreamReader( fInput ) );
            String tempString;
            while( ( tempString = bRead.readLine() ) != null ) {
                if( tempString.toUpperCase().indexOf( APCPCNS ) != -1 ) {
                    tempString = tempString.trim();
                    char[] firstLetter = tempString.toCharArray();
                    if( ( firstLetter[0] != '#' ) && ( firstLetter[0] != ';' ) ) {
                        PCNSHomeDir = tempString;
                        PCNSHomeDir =
                                PCNSHomeDir.substring( 0, PCNSHomeDir.lastIndexOf( "\\" ) );
                        OmahaInstallLogger.debug( "Found Line: " + tempString );
                    }
                }
            }
            fInput.close();
        } catch( Exception ex ) {
            OmahaInstallLogger.debug( "Error: " + ex );
        }
        return PCNSHomeDir;
    }

    // Gets the PowerChute home dir from the start up shell script file.
    static String getPCNSHomeDirUnix( String startupScript ) {
        // Scans the startup script case-insensitively for an uncommented INSTALLPATH= line and
        // keeps the text between its first and last double quote. INSTALLPATH="/opt/app" yields
        // /opt/app, and the last matching line wins.
        File scriptFile = new File( startupScript );
        String INSTALLPATH = "INSTALLPATH=";
        String pcnsHomeDir = null;
        try {
            FileInputStream fInput = new FileInputStream( scriptFile );
            BufferedReader bRead = new BufferedReader( new InputStreamReader( fInput ) );
            String tempString;
            while( ( tempString = bRead.readLine() ) != null ) {
                if( tempString.toUpperCase().indexOf( INSTALLPATH ) != -1 ) {
                    tempString = tempString.trim();
                    char[] firstLetter = tempString.toCharArray();
                    if( ( firstLetter[0] != '#' ) && ( firstLetter[0] != ';' ) ) {
                        pcnsHomeDir = tempString;
                        pcnsHomeDir =
                                pcnsHomeDir.substring( pcnsHomeDir.indexOf( "\"" ) + 1,
                                                       pcnsHomeDir.lastIndexOf( "\"" ) );
                        OmahaInstallLogger.debug( "Found pcns Home: " + pcnsHomeDir );
                    }
                }
            }
            fInput.close();
        } catch( Exception ex ) {
            OmahaInstallLogger.debug( "Error: " + ex );
        }
        return pcnsHomeDir;
    }


    @Override
    public boolean isNextButtonEnabled() {
        // Both navigation buttons are disabled because setActive advances the wizard itself once
        // cleanup ends.
        return false;
    }
    
    @Override
    public boolean isPreviousButtonEnabled() {
        return false;
    }


    //Comments out the PowerChute entries in the Autoexec.ncf on Netware, through a temp file.
    static void removeAllPCNSEntries() {
        // Copies every line into a temp file in the same directory. Each uncommented matching line
        // gets a # prefix, and its original leading whitespace is kept, so "  LOAD APCPCNS"
        // becomes "#  LOAD APCPCNS". The temp file is then copied over autoexec.ncf and deleted.
        File autoexec = new File( "SYS:\\System\\autoexec.ncf" );
        File tempFile = new File( autoexec.getParent(), "temp" );
        String APCPCNS = "APCPCNS";
        try {
            FileInputStream fInput = new FileInputStream( autoexec );
            BufferedReader bRead = new BufferedReader( new InputStreamReader( fInput ) );
            PrintWriter pwTemp = new PrintWriter( new FileOutputStream( tempFile ) );
            String tempString;
            while( ( tempString = bRead.readLine() ) != null ) {
                if( tempString.toUpperCase().indexOf( APCPCNS ) != -1 ) {
                    char[] firstLetter = tempString.trim().toCharArray();
                    if( ( firstLetter[0] != '#' ) && ( firstLetter[0] != ';' ) ) {
                        tempString = "#" + tempString;
                    }
                }
                pwTemp.println( tempString );
            }
            // The writer is closed before the copy so that all lines are written to the temp file
            // before it replaces autoexec.ncf.
            pwTemp.close();
            fInput.close();
            FileSystem.copyFile( tempFile.toString(), autoexec.toString() );
            FileSystem.removeFile( tempFile.toString() );
        } catch( Exception ex ) {
            OmahaInstallLogger.debug( "Error: " + ex );
        }
    }


    /*********************************************************************************
     * When activated, cleans up the previous installation for the current platform
     * and moves on via showNextPanel(); when deactivated, shows the retry hints.
     *********************************************************************************/
    public void setActive( boolean active ) {
        if( active ) {
            if ( isWindows() ) {
                // WindowsOS is created here, just before cleanWindows reads the registry through
                // it.
                winOS = new WindowsOS();
                cleanWindows();
            }
            if ( isUnix() ) {
                cleanUnix();
            }
            // Mac reuses the Unix cleanup, since cleanUnix picks the Mac startup item path itself.
            if( isMac() ) {
                cleanUnix();
            }
            // NetWare is the fallback for any platform that is not Unix, Windows or Mac.
            if( !isUnix() && !isWindows() && !isMac() ) {
                cleanNetWare();
            }
            // Moves to the 'next' panel in the chain
            showNextPanel();
        } else { // not active
            // When the panel is deactivated, the hints switch to the retry messages.
            hint1.setText( OmahaResources.RetryMsg01 );
            hint2.setText( OmahaResources.RetryMsg02 );
        }
    }
}
