/**
 * Message texts and default settings shared by the install panels.
 * None of them is final: the panels assign CardIPFieldValue, and an install may
 * change any default before the panels run.
 */
public class OmahaResources {

    // Reinstall panel
    public static String ReinstallPanelMsg = "Looking for a previous installation of the agent...";
    public static String PreviousVersionDetectedTitle = "Previous installation found";
    /**
     * The message describes Continue as the choice that removes the earlier install.
     */
    public static String PreviousVersionDetectedMsg = "A previous installation of the agent was found. Continuing removes it.";
    public static String ReinstallAbortlabel = "Abort";
    public static String ReinstallContinueLabel = "Continue";
    public static String StopPowerChuteFirstMsg01 = "Please stop the agent that is running, then start the installation again.";
    public static String StopPowerChuteFirstMsg02 = "The agent is already installed. Please uninstall it, then start the installation again.";
    public static String RetryMsg01 = "The previous installation has been checked.";
    public static String RetryMsg02 = "Press Next to continue the installation.";

    // Windows panels
    public static String WinNTPanelMsg = "Setting up the agent's service.";
    public static String WinNTInstallingServiceMsg = "Installing and starting the service, please wait...";
    public static String WinNTReadNotesTitle = "Release notes";
    public static String WinNTReadNotesNowMsg = "Would you like to read the release notes now?";
    public static String WinNTYesLabel = "Yes";
    public static String WinNTNoLabel = "No";
    /**
     * The text ends with a colon and a space, so the reason for the failure can be appended
     * directly.
     */
    public static String InstallFailedMsg = "The agent could not be installed: ";

    // Unix panel
    public static String UnixPanelMsg = "Setting up the agent's start-up scripts.";
    public static String UnixInstallingDaemonMsg = "Installing and starting the agent, please wait...";

    // Management card registration panel
    public static String RegisterAdapterPanelMsg = "Registering this host with the management card.";
    public static String RegisterAdapterPleaseWaitMsg = "Please wait...";
    public static String AuthenticationFailedMsg = "The management card refused the user name or security phrase.";
    public static String VerifyMsg = "Please verify the user name and security phrase.";
    public static String ChangeSecurityInfoMsg = "Go back to change the user name or security phrase.";
    public static String CommErrorMsg = "Communication error";
    public static String NoCommMsg = "Can not communicate with the management card.";
    public static String AbortLabel = "Abort";
    public static String ContinueLabel = "Continue";
    /**
     * The message ends with a comma, and both ChangeIPMsg02 and ChangeIPMsg03 start in lower case,
     * so either one reads as the line that follows it.
     */
    public static String ChangeIPMsg01 = "Go back to change the management card's settings,";
    public static String ChangeIPMsg02 = "or press Next to continue without registering.";
    public static String ChangeIPMsg03 = "then try again.";
    public static String CanNotRegisterMsg01 = "Can not register this host with the management card.";
    public static String CanNotRegisterMsg02 = "The management card did not confirm the registration.";
    /**
     * The three IPListIsFullMsg texts make up one sentence over three lines.
     */
    public static String IPListIsFullMsg01 = "The management card's list of hosts is full.";
    public static String IPListIsFullMsg02 = "Remove a host from the management card's list,";
    public static String IPListIsFullMsg03 = "then start the installation again.";
    public static String InstallationAbortedMsg = "The installation has been stopped.";
    /**
     * The text starts with "is not" in lower case, so it is meant to follow the address the user
     * entered.
     */
    public static String InvalidIPMsg01 = "is not a valid management card address.";
    public static String InvalidIPMsg02 = "Please enter the management card's address.";

    // Defaults
    public static String CardIPFieldValue = "";
    /**
     * RegisterAdapterTest replaces it with the test card's port and restores 80 afterwards.
     */
    public static String CardPortNumDefaultValue = "80";              // the card's HTTP port
    /**
     * RegisterAdapterTest replaces it with a free UDP port; WindowsInstallTest expects the 3052
     * default in gui.cmd and gui.bat.
     */
    public static String PowerChutePortNumDefaultValue = "3052";      // the agent's port; the card broadcasts to it
    /**
     * RegisterAdapterTest gives its card this user name, so the panel's default user matches the
     * card.
     */
    public static String UserNameFieldDefault = "admin";
    /**
     * In RegisterAdapterTest, registration succeeds only when the card's phrase equals this
     * default; any other phrase is refused.
     */
    public static String SecurityPhraseFieldDefault = "secret";
    public static String PasswordFieldDefault = "admin";
    public static boolean useConfigFileValues = true;
}
