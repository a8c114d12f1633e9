/*
 * Installs pcns.exe as a service from a wizard panel, with setActive running installOnWindows.
 * installOnWindows patches silentInstall.ini, appends a browser-launch line to gui.cmd, removes
 * and reinstalls the service with pcns.exe, writes its registry parameters and starts it with net
 * start. Afterwards setUninstall and setupCleanRegistry read the static applicationDirectory and
 * utilDirectory it set, so they depend on running after it. setUninstall inserts service-removal
 * and file-delete lines into the uninstall script, and setupCleanRegistry records one registry key
 * to delete. Failures in those helpers are logged or ignored; any other exception cancels the
 * install.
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

public class OmahaWinNTPanel extends WizardPanel implements JExpressConstants{
  /**
   * Shared across instances; set in installOnWindows and read by the static helpers, which see
   * null if called first.
   */
  static String jvmHomeDir, jvmName, utilDirectory, applicationDirectory;
  JLabel hint1, hint2;
  static WindowsOS winOS;
  static String isSilentInstall;

  public OmahaWinNTPanel(PropertyList properties, Log traceLog){
    super(properties, traceLog);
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
    // The spaces give the label width at layout time; setActive sets it to an empty string once
    // the install begins.
    hint2 = new JLabel("                                                        ");
    hint2.setFont(newFont);
    layoutControl.addCentered(hint2);
    layoutControl.addVerticalSpace();
    add(internalPanel);
  }

  /**
   * Turns each run of separators into a doubled separator, e.g. D:\Prog\Svc becomes D:\\Prog\\Svc.
   * Leading and trailing separators vanish because empty tokens are skipped. An empty path throws
   * NoSuchElementException from the first nextToken, which installOnWindows catches and cancels.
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
    return "OmahaWinNTPanel";
  }

  /**
   * Each step relies on the previous one. The paths stored in static fields must exist before
   * setUninstall and setupCleanRegistry run, and the service must be installed before its registry
   * values are written and net start is issued.
   */
  void installOnWindows() {
    winOS=new WindowsOS();
    applicationDirectory = getPropertyList().getProperty
        ("applicationDirectory", "");

    // Any exception, including an interrupted sleep, skips all later steps; it is logged, shown
    // unless silent, and the install is cancelled.
    try{
      // replaces the GSUB_INSTALL_PATH string at install time with the actual path.
      String fileName=applicationDirectory+File.separator+"silentInstall.ini";
      OmahaInstallUtilities.replaceString(fileName,"GSUB_INSTALL_PATH", doubleSlashes(applicationDirectory));

      File startCmdFile = new File(applicationDirectory, "gui.cmd");
      // Append mode: a rerun adds a further start line to gui.cmd instead of replacing it.
      FileOutputStream out = new FileOutputStream(startCmdFile.getPath(), true);
      PrintWriter newfileOut = new PrintWriter(out);

      // start the browser on the gui page
      newfileOut.println("start http://127.0.0.1:"+OmahaResources.PowerChutePortNumDefaultValue);

      newfileOut.close();
      out.close();

      // for pcns.exe's java.exe
      jvmHomeDir = System.getProperty("java.home");
      // Names jre.exe under the bin folder of the installer's own java.home as the program the
      // service's Application value refers to.
      jvmName = jvmHomeDir + File.separator + "bin" + File.separator + "jre.exe";

      // Setup uninstaller
      utilDirectory = applicationDirectory + File.separator + "JExpress";
        //-------------         for pcns registrations......
        //  Register PCNS and set the APP DIRECTORY
        String pcnsExe = winOS.getAncientShortPath(applicationDirectory)+File.separator+"pcns.exe";
        String applicationParameters  = " -cp " + ".\\lib\\m11.jar;.\\lib\\collections.jar;.\\lib\\ds.jar;.\\lib\\jsdk.jar" + " com.apcc.m11.arch.application.Application";
        String pcnsRegistrationKey = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";
        String pcnsModule = "PowerChuteNetShut";
        String pcnsRegistrationKeyAddition = pcnsRegistrationKey + "\\" + pcnsModule;
        String pcnsRegistrationKeyWithParameters = pcnsRegistrationKeyAddition + "\\" + "Parameters";
        String appApplicationName = "Application";
        String appApplicationParameterName = "AppParameters";
        String appTypeName = "Type";
        // Stored as the integer Type value directly on the service key, unlike the other values,
        // which go under Parameters.
        Integer serviceType = new Integer(272);
      //----        Reinstall the PCNS service
      Exec.runCommand(pcnsExe + " -remove",".");
      Thread.sleep(8000);
      Exec.runCommand(pcnsExe + " -install",".");
      // A failed write is only logged, so the service can still be started with some parameters
      // missing.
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
      //  END alteration of the registry for PCNS

      //  start the service
      Exec.runCommand("net start PowerChuteNetShut",".");
      
      //-------------        END for pcns registrations......
      setUninstall();
      // Only the Services key is recorded for deletion, because this path writes nothing under
      // RunServices.
      setupCleanRegistry(pcnsRegistrationKey, pcnsModule);

      //--  Show some release note HTML information
      if(!OmahaInstallUtilities.isSilentInstall(getPropertyList())){
        if(ask(OmahaResources.WinNTReadNotesNowMsg,
               OmahaResources.WinNTReadNotesTitle,
               OmahaResources.WinNTYesLabel,
               OmahaResources.WinNTNoLabel)) {
          String releaseNotes = winOS.getAncientShortPath(applicationDirectory)+File.separator+"relnotes.htm";
          try{
            // Errors opening the notes are printed and swallowed here, so they never cancel an
            // install that has already finished.
            Exec.runCommand("start file://"+releaseNotes,".");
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
   * Runs the install synchronously when the panel becomes active, then advances with showNextPanel
   * whether or not installOnWindows cancelled.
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
 * Copies the uninstall script line by line into temp, placing five extra lines before every line
 * that contains delmanifest. It then copies temp back over uninstall and deletes temp. Any
 * exception is logged only; if it happens before the copy, the original script stays as it was.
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
          // The uninstaller runs pcns.exe with -remove, the same argument used before
          // reinstalling, then deletes the configuration, event-log and gui.cmd files.
          newfileOut.println(applicationDirectory+File.separator+"pcns.exe\t-remove");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"m11.cfg");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"gui.cmd");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"EventLog");
          newfileOut.println("delfile\t"+applicationDirectory+File.separator+"m11.apc");
        }
        newfileOut.println(s);
      }
      newfileOut.close();
      out.close();
      in.close();
      FileSystem.copyFile(utilDirectory+File.separator+"temp",utilDirectory+File.separator+"uninstall");
      FileSystem.removeFile(utilDirectory+File.separator+"temp");
     } catch (Exception e) {OmahaInstallLogger.debug("ERROR:"+e);}
}
/**
 * Appends a delete line for the key and tag to specreg, creating the file when missing, and
 * silently ignores any failure, so the install carries on either way.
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
