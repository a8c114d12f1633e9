import com.denova.JExpress.JExpressConstants;
import com.denova.io.FileSystem;
import com.denova.io.Log;
import com.denova.runtime.Exec;
import com.denova.ui.GridBagControl;
import com.denova.ui.WizardPanel;
import com.denova.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The unix panel class.
 */

public class OmahaUnixPanel extends WizardPanel implements JExpressConstants
{
    /**
     * These values are shared by all instances and are only filled in when setActive runs.
     */
    static String appDir = "DefaultDirectory";
    static String startScript;
    static String etcDirStartScript;
    static String shutdownScriptName;
    static String notifierScriptName;
    static String inittabFile;
    
    JLabel hint1;
    JLabel hint2;
    
    /**
     * Create the unix panel.
     *
     */
    public OmahaUnixPanel(PropertyList uiProperties, Log log)
    {
	super(uiProperties, log);
	    
	EmptyBorder marginBorder = new EmptyBorder(20, 20, 20, 20);
	Font boldFont = new Font( "Bold", Font.BOLD, 12 );
        
	setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
	setBorder( marginBorder );

	// The anchor and fill are set on what getDefaultConstraints returns, before mGBC is created.
	GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER ;
	
	GridBagConstraints c = GridBagControl.getDefaultConstraints();
	c.weightx = 1.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	
	GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
	JPanel mPanel = new JPanel();
	GridBagControl mGBC = new GridBagControl(mPanel);

	mGBC.addVerticalSpace();

	hint1 = new JLabel(OmahaResources.UnixPanelMsg);
	hint1.setFont( boldFont );	    
	mGBC.addCentered(hint1);   
	
	mGBC.addVerticalSpace();
	
	// The spaces give the empty label an initial width before it is cleared in setActive.
	hint2 = new JLabel("                                                        ");
	hint2.setFont( boldFont );	    
	mGBC.addCentered(hint2);   
        
	mGBC.addVerticalSpace();
	
	add( mPanel );
    }
        
    /**
     * Return the API name for this panel.
     * @return String this object's API name.
     */
    public String getName()
    {
	return "OmahaUnixPanel";
    }

    /**
     * Turn this panel on and off as it becomes the active panel.
     * Install the startup scripts when the panel becomes active.
     */
     public void setActive( boolean isActive)
     {
	 if ( isActive )
	 {
	     hint1.setText( OmahaResources.UnixInstallingDaemonMsg );
	     hint2.setText( "" );
                
	     // A missing property leaves appDir empty, so the paths start at the root, e.g. "" + "/" +
	     // "startup.sh" gives "/startup.sh".
	     appDir = getPropertyList().getProperty("applicationDirectory", "");
	     String etcDir = "/etc/rc2.d/";
	     String startupSh = "startup.sh";		
	    
	     // These defaults serve Solaris. Later platform checks overwrite them in order, so if
	     // several checks were true the last one would win.
	     startScript = "S99PowerChute"; 
	     String inittabStartLine = "PCNS:0123456:wait:/etc/rc.APCpcns start #PowerChute network shutdown";
	     inittabFile = "/etc/inittab"; 

	     if ( isSolaris() )
	     {
		 etcDir = "/etc/rc2.d/";
		 startScript = "S99PowerChute"; 
	     }
	    
	     if ( isLinux() )
	     {
		 etcDir = "/etc/rc.d/init.d/";
		 startScript = "PowerChute"; 
	     }
	    
	     if ( isAix() )
	     {
		 etcDir = "/etc/";
		 startScript = "rc.APCpcns"; 
		 inittabStartLine = "PCNS:2:wait:/etc/rc.APCpcns start #PowerChute network shutdown";
	     }
	    
	     if ( isHpUnix() )
	     {
		 etcDir = "/etc/";
		 startScript = "rc.APCpcns"; 
		 inittabStartLine = "PCNS:0123456:wait:/etc/rc.APCpcns start #PowerChute network shutdown";
	     }
            
	     if (isMac()) 
	     {
		 try
		 {
		     File f = new File("/Library/StartupItems");
		     // When StartupItems is missing both directories are created. The second check covers
		     // a parent that already exists without comapcpcns.
		     if(!f.isDirectory()) 
		     {
			 //Create StartupItems and comapcpcns directories in the Library
			 Exec.runCommand("mkdir /Library/StartupItems");
			 Exec.runCommand("mkdir /Library/StartupItems/comapcpcns");
		     }
		     f = new File("/Library/StartupItems/comapcpcns");
		     if(!f.isDirectory()) 
		     {
			 Exec.runCommand("mkdir /Library/StartupItems/comapcpcns");
		     }
                    
		     // The plist copied next is named by its full path, so it does not depend on etcDir.
		     etcDir = "/Library/StartupItems/comapcpcns/";
		     startScript = "comapcpcns";
		     //Copy StartupParameters.plist to comapcns directory
                    FileSystem.copyFile( appDir + File.separator + "StartupParameters.plist", "/Library/StartupItems/comapcpcns/");
		}
		catch(Exception e)
		{
		    System.out.println("ERROR: " + e);
		}
	    }
            
	    // With appDir /opt/pcns on Linux this gives /opt/pcns/PowerChute and
	    // /etc/rc.d/init.d/PowerChute.
	    String appStartScript = appDir + File.separator + startScript;
	    String startupShSource = appDir + File.separator + startupSh;
	    etcDirStartScript = etcDir + startScript;
            
	    try
	    {
		//copy shell scripts, shutdown, startup to the appDir	    
		String appBinDir = appDir + File.separator + "bin";
		shutdownScriptName = appBinDir + File.separator + "shutdown";
		notifierScriptName = appBinDir + File.separator + "notifier";
            
		// Each .sh script is copied to a name without the extension and the original removed. 0744
		// lets only the owner run it.
		FileSystem.copyFile(shutdownScriptName + ".sh", shutdownScriptName);
		FileSystem.removeFile(shutdownScriptName + ".sh");
		Exec.runCommand("chmod 0744 " + shutdownScriptName);
            
		FileSystem.copyFile(notifierScriptName  + ".sh", notifierScriptName);
		FileSystem.removeFile(notifierScriptName + ".sh");
		Exec.runCommand("chmod 0744 " + notifierScriptName);
                    
		FileSystem.copyFile( startupShSource, appStartScript );
		FileSystem.removeFile( startupShSource );
		Exec.runCommand("chmod 0744 " + appStartScript);
		// The quotes keep an install path containing spaces as one word inside the shell script.
		// The ini file below gets the unquoted path.
		String appDirResolved = "\"" + appDir + "\"";
                    
		OmahaInstallUtilities.replaceString( appStartScript, "GSUB_INSTALL_PATH", appDirResolved );
                    
		// The copy target is the directory, so chmod has to use the full path built in
		// etcDirStartScript.
		FileSystem.copyFile( appStartScript, etcDir );
		Exec.runCommand("chmod 0744 " + etcDirStartScript);
                    
		//write the install dir to the config file
		String configFile = appDir + File.separator + "silentInstall.ini";
		OmahaInstallUtilities.replaceString(configFile, "GSUB_INSTALL_PATH", appDir );
                 
		// Only AIX and HP-UX get an inittab entry. Linux links the one init.d script into
		// runlevels 0 through 6 below.
		if ( isAix() || isHpUnix() )
		    appendInitTab( inittabFile, inittabStartLine );
                    
		if ( isLinux() )
		{
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc0.d/S99PowerChute" );
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc1.d/S99PowerChute" );
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc2.d/S99PowerChute" );
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc3.d/S99PowerChute" );
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc4.d/S99PowerChute" );
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc5.d/S99PowerChute" );
		    Exec.runCommand("ln -s " + etcDirStartScript + " /etc/rc.d/rc6.d/S99PowerChute" );
		}
            
		//write the jvm home dir to the script
		String powerScript = appDir + File.separator + "powerchute.sh";
		String jvmHomeDir = OmahaInstallUtilities.repairJVMHomeDir( System.getProperty( "java.home" ) ); 
		// A JVM home of /usr/java gives /usr/java/bin/java.
		File javaBinary = new File( jvmHomeDir, "bin" + File.separator + "java" );
		OmahaInstallUtilities.replaceString( powerScript, "JAVA_HOME", javaBinary.toString() );
                OmahaInstallUtilities.replaceString( powerScript, "GSUB_INSTALL_PATH", appDirResolved );
		
		//write the uninstall scripts
		if(isMac()) {//Mac will get their own uninstallation script
		    setMacUninstall();
		}
		else {
		    setUninstall();
		    setupUninstallScript();
		}
		
		Exec.runCommand("chmod 0744 " + powerScript); 
		
		// The power script is never started from here on AIX.
		if ( ! isAix() )
		    Exec.runCommand( powerScript );
	    }
	    catch(Exception e)
	    {
		System.out.println("ERROR: " + e);
		if ( ! OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
		    note( OmahaResources.InstallFailedMsg + e );
		cancel();
	    }
	    
	    // An error above cancels the install, so the wizard moves on only after a full install.
	    showNextPanel();
	}
     }
          
     /**
      * Copies the uninstaller libraries and writes the Mac uninstall scripts.
      *
      */
     void setMacUninstall()
     {
	String javaHome = System.getProperty("java.home");
	//Copy libraries to the javaHome directory for use in the uninstallation process
	try {
	    // The uninstaller jars are copied under the JVM home. The classpath written below points
	    // at exactly these destinations.
	    FileSystem.copyFile(appDir + File.separator + "lib" + File.separator + "JExpressUninstaller.jar", javaHome + File.separator);
	    FileSystem.copyFile(appDir + File.separator + "lib" + File.separator + "swingall.jar", javaHome + File.separator + "lib" + File.separator);
	}
	catch(Exception e)
	    {
		System.out.println("ERROR: " + e);
		OmahaInstallLogger.debug("ERROR:" + e);
	    }
	String jexpressDir = appDir + File.separator + "JExpress" + File.separator;
	File uninstallFile = new File( appDir, "uninstallPowerChutenetworkshutdown" );
	File uninstallerFile = new File( jexpressDir, "uninstaller" );
	    
	try {
	    FileOutputStream uninstall = new FileOutputStream( uninstallFile );
	    FileOutputStream uninstaller = new FileOutputStream( uninstallerFile );
	    
	    PrintWriter uninstallWriter = new PrintWriter( uninstall );
	    PrintWriter uninstallerWriter = new PrintWriter( uninstaller );
		
            // The stop command runs only when the pid file is readable.
            uninstallWriter.println("if [ -r " + appDir + File.separator + "pcns.pid ]");
            uninstallWriter.println("then");
            uninstallWriter.println(etcDirStartScript + " stop");
            uninstallWriter.println("fi");
	    uninstallWriter.println(javaHome + File.separator + "bin" + File.separator + "java -cp "  
	    + javaHome + File.separator + "JExpressUninstaller.jar" + ":" + javaHome + File.separator + "lib" + File.separator + "swingall.jar " 
	    + "com.denova.JExpress.Uninstaller.JUninstall " + jexpressDir + "uninstaller");
	    Exec.runCommand("chmod 0744 " + appDir + File.separator + "uninstallPowerChutenetworkshutdown");
	    
	    // Each line is a keyword and value separated by a tab.
	    uninstallerWriter.println( "title\tPowerChute network shutdown v2.0.0 ");
	    uninstallerWriter.println( "installdir\t" + appDir);
	    uninstallerWriter.println("delfile\t" + appDir);
	    uninstallerWriter.println("delfile\t" + appDir + "/uninstallPowerChutenetworkshutdown");    	
	    uninstallerWriter.println("delfile\t" + appDir + "/bin/shutdown");    	
	    uninstallerWriter.println("delfile\t" + appDir + "/bin/notifier");    		
	    uninstallerWriter.println("delfile\t" + appDir + "/comapcpcns");
	    uninstallerWriter.println("delfile\t/Library/StartupItems/comapcpcns/comapcpcns");
	    uninstallerWriter.println("delfile\t/Library/StartupItems/comapcpcns/StartupParameters.plist");
	    uninstallerWriter.println("delfile\t/Library/StartupItems/comapcpcns");
	    uninstallerWriter.println("delfile\t" + appDir + "/m11.cfg");    	
	    uninstallerWriter.println("delfile\t" + appDir + "/gui.cmd");    	
	    uninstallerWriter.println("delfile\t" + appDir + "/EventLog");    	
	    uninstallerWriter.println("delfile\t" + appDir + "/m11.apc");    	
	    uninstallerWriter.println("delfile\t" + appDir + "/pcns.pid");    	
	    uninstallerWriter.println("delfile\t" + appDir);    	
	    uninstallerWriter.println("delmanifest\t" + appDir);
	    
	    uninstallerWriter.close();
	    uninstallWriter.close();
	    uninstaller.close();
	    uninstall.close();
	} catch(Exception e) {
	    System.out.println("ERROR: " + e);
	    OmahaInstallLogger.debug("ERROR:" + e);
	}
    }
    
    /**
     *
     * Modifies the existing uninstall script to add components related to unix shutdown.
     *
     */
    static void setUninstall() 
    {
        //path and filenames for the uninstall script and the temp script needed to 
        //append PowerChute data
	String jexpressDir = appDir + File.separator + "JExpress";
        File uninstallFile = new File( jexpressDir, "uninstall" );
        File uninstallFileTemp = new File( jexpressDir, "temp" );
        
	String matchString = "delmanifest";
	
        try {
            FileInputStream uninstall = new FileInputStream(uninstallFile);
            FileOutputStream uninstallTemp = new FileOutputStream(uninstallFileTemp);
	    
            PrintWriter pwTemp = new PrintWriter(uninstallTemp);
            String line;
	    
	    //Use BufferedReader to read uninstall script line by line
            BufferedReader in = new BufferedReader(new InputStreamReader(uninstall));
	    
            while ( (line = in.readLine()) != null )
            {
                // The extra delfile entries go in front of every line containing delmanifest. With
                // no such line nothing is added, and with two the block is written twice.
                if ( line.indexOf(matchString) != -1 )
                {
		    pwTemp.println("delfile\t"  + shutdownScriptName);
                    pwTemp.println("delfile\t"  + notifierScriptName);
		    pwTemp.println("delfile\t"  + etcDirStartScript);
		    pwTemp.println("delfile\t" + appDir + File.separator + "m11.cfg");    	
		    pwTemp.println("delfile\t" + appDir + File.separator + "gui.cmd");    	
		    pwTemp.println("delfile\t" + appDir + File.separator + "EventLog");    	
		    pwTemp.println("delfile\t" + appDir + File.separator + "m11.apc");    	
		    pwTemp.println("delfile\t" + appDir + File.separator + "pcns.pid");    	
		    pwTemp.println("delfile\t" + appDir + File.separator + startScript);    	
                }
                //Write each line to temp file
                pwTemp.println(line);
            }
           
            pwTemp.close();
            uninstallTemp.close();
            uninstall.close();
		
	    //Replace the uninstall file with the temp file
	    FileSystem.copyFile(jexpressDir + File.separator + "temp", jexpressDir + File.separator + "uninstall");
	    FileSystem.removeFile(jexpressDir + File.separator + "temp");
	    
        } catch (Exception ex) {
            System.out.println("ERROR: " + ex);
	    	OmahaInstallLogger.debug("ERROR:" + ex);
        }
        
    }
       
    /**
     * Adds the pcns shutdown entry to the /etc/inittab file and removes any old copies.
     */
    static void appendInitTab(String inittabFile, String startLine) throws IOException
    {
       File originalFile =new File( inittabFile );
       // The relative name resolves against the process working directory, not the inittab
       // directory.
       File tempFile = new File("temp");
       
       String matchString = "PowerChute network shutdown";
       String line;
       
       try
       {
	   //Read original file and write to the temp file
           FileInputStream inittab = new FileInputStream(originalFile);
           FileOutputStream inittabTemp = new FileOutputStream(tempFile);
           
           PrintWriter pwTemp = new PrintWriter(inittabTemp);
           
           BufferedReader in = new BufferedReader(new InputStreamReader(inittab));
           while ( (line = in.readLine()) != null )
           {
               // Every line containing the match text is dropped, including any entry written on
               // an earlier run, because startLine carries the same text in its comment. Rerunning
               // therefore replaces the entry instead of adding a second one.
               if ( line.indexOf(matchString) == -1 )
               {
                   pwTemp.println( line );
               }
           }
           
           // The new entry always goes last, whatever position the old one had.
           pwTemp.println( startLine );
           
           //Close output streams
           pwTemp.close();
           inittabTemp.close();
           in.close();

           //Back up the inittab file and copy the temp file over it
	   FileSystem.copyFile(inittabFile, inittabFile + ".old");
	   FileSystem.copyFile("temp", inittabFile);
	   FileSystem.removeFile("temp");

        } catch (IOException ex) {
           System.out.println("Error reading URL");
           throw ex;
        } catch (Exception ex) {
        }

    }

    /**
     * Prepends the daemon stop commands to the uninstall script and writes everything back out.
     */
    void setupUninstallScript()
    {
	File originalFile =new File(appDir, "uninstallPowerChutenetworkshutdown");
        File tempFile = new File(appDir, "temp");
	
	String line;
	
	try
	{
	    FileInputStream uninstall = new FileInputStream(originalFile);
	    FileOutputStream uninstallTemp = new FileOutputStream(tempFile);
	    
	    PrintWriter pwTemp = new PrintWriter(uninstallTemp);
	    
	    BufferedReader in = new BufferedReader(new InputStreamReader(uninstall));
	    
	    // The stop block comes before the original lines, so it runs first.
	    pwTemp.println("if [ -r " + appDir + File.separator + "pcns.pid ]");	
	    pwTemp.println("then");
	    pwTemp.println(etcDirStartScript + " stop");	
	    pwTemp.println("fi");
	    
	    if(isAix() || isHpUnix()) 
	    {
		 //Move the inittab file and use sed to delete the PowerChute network shutdown entry
		pwTemp.println("cp "+ inittabFile + " " + inittabFile + ".bak2");
		pwTemp.println("if [ -r " + inittabFile + ".bak2 ]");
		pwTemp.println("then");
		pwTemp.println("rm -f " + inittabFile);
		pwTemp.println("sed '/PowerChute network shutdown/d' " + inittabFile + ".bak2 > " + inittabFile);
		pwTemp.println("else");
		pwTemp.println("echo \"Error writing" + inittabFile +". Quitting.\"");
		pwTemp.println("fi");
		
		pwTemp.println("echo \"Loading uninstall program, please wait.\"");
	    }
	    
	    
	    // Every line of the original script is written back after the stop block.
	    while ( (line = in.readLine()) != null )
	    {
		pwTemp.println(line);
	    }
	    
	    pwTemp.close();
	    uninstallTemp.close();
	    uninstall.close();
	    
	    //Copy the temp file over the uninstall script and remove it
	    FileSystem.copyFile(appDir + File.separator+ "temp", appDir + File.separator + "uninstallPowerChutenetworkshutdown"); 
	    FileSystem.removeFile(appDir + File.separator + "temp");
	    
	} catch (Exception ex) {
	    System.out.println("ERROR: " + ex);
	    	OmahaInstallLogger.debug("ERROR:" + ex);
	}
	
    }

}
