/*
 * Installs and registers pcns.exe from a wizard panel, with setActive driving the work.
 * installOnWindows patches silentInstall.ini, appends a browser-launch line to gui.bat, writes the
 * service registry values plus a RunServices entry, starts pcns.exe and offers the release notes.
 * It then calls setUninstall and setupCleanRegistry, which read the static applicationDirectory
 * and utilDirectory it has just set, so they must run after it. setUninstall splices removal lines
 * into the JExpress uninstall script, and setupCleanRegistry appends delete lines to the specreg
 * file. Failures in those two helpers are only logged or ignored, while any other exception
 * cancels the install.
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
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OmahaWin98Panel extends WizardPanel implements JExpressConstants{
  /**
   * Static, so every instance shares them; installOnWindows fills them and the static helpers read
   * them, so a helper called before it sees null.
   */
  static String jvmHomeDir, jvmName, utilDirectory, applicationDirectory;
  JLabel hint1, hint2;
  static WindowsOS winOS;
  static String isSilentInstall;

  public OmahaWin98Panel(PropertyList properties, Log traceLog){
    super(properties, traceLog);
    // A 20-pixel empty border on each side frames the vertically stacked content.
    int margin=20;
    EmptyBorder emptyTopBottomBorder = new EmptyBorder(margin, margin, margin, margin);
    Font newFont = new Font("Bold", Font.BOLD, 12);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(emptyTopBottomBorder);
    // Setup defaults for gridbagcontrols
    GridBagControl.getDefaultConstraints().anchor =
        GridBagConstraints.CENTER;
    GridBagConstraints defaultConstraints = GridBagControl.getDefaultConstraints();
    defaultConstraints.weightx = 1.0;
    defaultConstraints.fill = GridBagConstraints.HORIZONTAL;
    GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
    // Setup internal panel w/ gridbag
    JPanel internalPanel = new JPanel();
    GridBagControl layoutControl = new GridBagControl(internalPanel);
    layoutControl.addVerticalSpace();
    hint1 = new JLabel(OmahaResources.WinNTPanelMsg);
    hint1.setFont(newFont);
    layoutControl.addCentered(hint1);
    layoutControl.addVerticalSpace();
    // The run of spaces gives this label a preferred width when the panel is laid out; setActive
    // later sets it to an empty string.
    hint2 = new JLabel("                                                        ");
    hint2.setFont(newFont);
    layoutControl.addCentered(hint2);
    layoutControl.addVerticalSpace();
    add(internalPanel);
  }

  /**
   * Splits on the platform separator and rejoins the pieces with the separator doubled, so on
   * Windows C:\Apps\Tool becomes C:\\Apps\\Tool for the GSUB_INSTALL_PATH replacement.
   * StringTokenizer skips empty tokens, so a leading, trailing or repeated separator disappears:
   * C:\Apps\ gives C:\\Apps. An empty or separator-only path makes the first nextToken throw
   * NoSuchElementException.
   */
  static String doubleSlashes(String path){
    String fileSep = File.separator;
    String doubleFileSep=fileSep+fileSep;
    StringTokenizer stF= new StringTokenizer(path,fileSep);
    StringBuffer strBuff=new StringBuffer();
    strBuff.append(stF.nextToken());
    while(stF.hasMoreTokens()){
      strBuff.append(doubleFileSep).append(stF.nextToken());
    }
    return strBuff.toString();
  }

  public String getName() {
    return "OmahaWin98Panel";
  }

  /**
   * With the empty default for applicationDirectory, doubleSlashes throws while the replaceString
   * arguments are evaluated, so no file is touched and the install is cancelled.
   */
  void installOnWindows() {
    String cmdFile = "gui.bat";
    winOS=new WindowsOS();
    applicationDirectory = getPropertyList().getProperty
        ("applicationDirectory", "");

    // Any exception from here on skips every later step, including the uninstall and cleanup
    // entries; it is logged, shown unless silent, and the install is cancelled.
    try{
      // replaces the GSUB_INSTALL_PATH string at install time with the actual path.
      String fileName=applicationDirectory+File.separator+"silentInstall.ini";
      OmahaInstallUtilities.replaceString(fileName,"GSUB_INSTALL_PATH", doubleSlashes(applicationDirectory));

      File startCmdFile = new File(applicationDirectory, cmdFile);
      // Opened in append mode, so each run adds another start line to whatever gui.bat already
      // holds.
      FileOutputStream out = new FileOutputStream(startCmdFile.getPath(), true);
      PrintWriter newfileOut = new PrintWriter(out);

      // start the browser on the gui page
      newfileOut.println("start http://127.0.0.1:"+OmahaResources.PowerChutePortNumDefaultValue);
      newfileOut.close();
      out.close();
      // for pcns.exe's java.exe
      jvmHomeDir = System.getProperty("java.home");
      // The service's Application value points at jre.exe in the bin folder of the JVM running
      // this installer.
      jvmName = jvmHomeDir + File.separator + "bin" + File.separator + "jre.exe";
      // Setup uninstaller
      utilDirectory = applicationDirectory + File.separator + "JExpress";
        //-------------         for pcns registrations......
        //  Register PCNS and set the APP DIRECTORY
        String pcnsExe = winOS.getAncientShortPath(applicationDirectory)+File.separator+"pcns.exe";
        // The classpath and main class go to that JVM through the AppParameters value, and the jar
        // paths are relative to the current directory.
        String applicationParameters  = " -cp " + ".\\lib\\m11.jar;.\\lib\\collections.jar;.\\lib\\ds.jar;.\\lib\\jsdk.jar" + " com.apcc.m11.arch.application.Application";
        String pcnsRegistrationKey = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";
        String pcnsModule = "PowerChuteNetShut";
        String pcnsRegistrationKeyAddition = pcnsRegistrationKey + "\\" + pcnsModule;
        String pcnsRegistrationKeyWithParameters = pcnsRegistrationKeyAddition + "\\" + "Parameters";
        String appApplicationName = "Application";
        String appApplicationParameterName = "AppParameters";
        String appTypeName = "Type";
        // Written as the integer Type value on the service key itself, not under Parameters.
        Integer serviceType = new Integer(272);
      //  setup for proper alteration of the registry for PCNS
      String keyName="HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\RunServices";

      // The RunServices value carries the module name and holds the short path to pcns.exe. Each
      // failed registry write here and below is only logged and the install goes on, so some
      // values may be missing.
      if(!winOS.replaceWindowsRegistry(keyName,pcnsModule,pcnsExe)){
        OmahaInstallLogger.debug("registry key NOT added:" + keyName + pcnsExe);
      }
      if(!winOS.replaceWindowsRegistry(pcnsRegistrationKeyWithParameters, "AppDirectory", applicationDirectory)){
        OmahaInstallLogger.debug("registry key NOT added:" + applicationDirectory);
      }
      if(!winOS.replaceWindowsRegistry(pcnsRegistrationKeyWithParameters, appApplicationName, jvmName)){
        OmahaInstallLogger.debug("registry key NOT added:" + jvmName);
      }
      if(!winOS.replaceWindowsRegistry(pcnsRegistrationKeyWithParameters, appApplicationParameterName, applicationParameters)){
        OmahaInstallLogger.debug("registry key NOT added:" + applicationParameters);
      }
      if(!winOS.replaceWindowsRegistry(pcnsRegistrationKeyAddition, appTypeName, serviceType)){
        OmahaInstallLogger.debug("registry key NOT added:" + serviceType);
      }
      //  END for proper alteration of the registry for PCNS
        //  start PCNS
        Exec.runCommand(pcnsExe, ".");
       //-------------        END for pcns registrations......
      setUninstall();
      // Records a delete line for each of the two keys that received a value named after the
      // module: the Services key and the RunServices key.
      setupCleanRegistry(pcnsRegistrationKey, pcnsModule);
      setupCleanRegistry(keyName, pcnsModule);
      //--  Show some release note HTML information
      if(!OmahaInstallUtilities.isSilentInstall(getPropertyList())){
        if(ask(OmahaResources.WinNTReadNotesNowMsg,
               OmahaResources.WinNTReadNotesTitle,
               OmahaResources.WinNTYesLabel,
               OmahaResources.WinNTNoLabel)) {
          // A failure to open the notes is caught and printed right here, so it never reaches the
          // outer catch or cancels the finished install.
          String releaseNotes = winOS.getAncientShortPath(applicationDirectory)+File.separator+"relnotes.htm";
          try{
            Exec.runCommand("start file://"+releaseNotes, ".");
          }catch (Exception ex){
            System.out.println("ERROR: " + ex);
          }
        }
      }
      //-- END  Show some release note HTML information
    } catch (Exception e) {
      OmahaInstallLogger.debug("ERROR: " + e);
      if(!OmahaInstallUtilities.isSilentInstall(getPropertyList())){
        note(OmahaResources.InstallFailedMsg + e);
      }
      cancel();
    }
  }

  /**
   * Only activation does work: installOnWindows runs on the calling thread, and showNextPanel
   * follows even when the install was cancelled.
   */
  public void setActive(boolean flag) {
    if(flag) {
      hint1.setText(OmahaResources.WinNTInstallingServiceMsg);
      hint2.setText("");
      installOnWindows();
      showNextPanel();
    }
  }
/**
 * Rewrites the uninstall script through a temp file. Each line containing delmanifest is preceded
 * by a pcns.exe stop line and four delfile lines, and every original line is copied unchanged. If
 * no line matches, the script comes back as it was. Any I/O failure is logged and swallowed; a
 * failure before the copy leaves the original script untouched.
 */
static void setUninstall(){
    File infile = new File(utilDirectory, "uninstall");
    File outfile= new File(utilDirectory, "temp");
    String identitymanifest = "delmanifest";
    try{
      FileInputStream in = new FileInputStream(infile);
      FileOutputStream out = new FileOutputStream(outfile);
      PrintWriter newfileOut = new PrintWriter(out);
      BufferedReader d =
          new BufferedReader(
          new InputStreamReader(in));
      String s;
      while ((s = d.readLine()) != null) {
        if(s.indexOf(identitymanifest)!=-1){
          newfileOut.println(applicationDirectory+File.separator+"pcns.exe\tstop");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"m11.cfg");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"gui.bat");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"EventLog");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"m11.apc");
        }
        newfileOut.println(s);
      }
      newfileOut.close();
      out.close();
      in.close();
      // The original is overwritten only after the whole new script has been written and closed.
      FileSystem.copyFile(utilDirectory+File.separator+"temp",utilDirectory+File.separator+"uninstall");
      FileSystem.removeFile(utilDirectory+File.separator+"temp");
     } catch (Exception e) {OmahaInstallLogger.debug("ERROR:"+e);}
}
/**
 * Appends one line, delete followed by key and tag, to specreg and creates the file if it is
 * absent; repeated installs add duplicate lines. Any exception is ignored, so a missing JExpress
 * directory just skips the entry.
 */
static void setupCleanRegistry(String locationKey,String tag){
  File specregFile= new File(utilDirectory, "specreg");
  try{
  FileOutputStream out = new FileOutputStream(specregFile.getPath(), true);
  PrintWriter newfileOut = new PrintWriter(out);
  newfileOut.println("delete "+locationKey+" "+tag);
  newfileOut.close();
  out.close();
  }catch(Exception e){

  }

}
}
