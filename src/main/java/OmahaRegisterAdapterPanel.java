/*
 * Registers this machine with a management card and waits for the card to confirm it. When
 * setActive runs, it loads the card address, ports, user name and MD5 phrase, either from resource
 * defaults plus a silent-install file or from the wizard property list. It then calls
 * registerHost, which posts the host's IP to the card's macontrol1 form with an MD5 digest, and
 * listenForBroadcast, which waits on a UDP port for a matching config datagram. The connection
 * fields and the flags commError, securityError and isIPListFull are shared state: registration
 * methods set them and setActive reads them afterwards to choose the next panel or the error text.
 */
import com.apcc.m11.arch.datasource.SetResult;
import com.apcc.m11.components.StdPowerSource.HttpFormPoster;
import com.apcc.m11.components.StdPowerSource.SecureHttpTransportAdapter;
import com.apcc.m11.util.MD5;
import com.denova.JExpress.JExpressConstants;
import com.denova.io.Log;
import com.denova.ui.GridBagControl;
import com.denova.ui.WizardPanel;
import com.denova.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//  This panel registers this host's IP address with the Management Card
//  and waits for the card's configuration broadcast to confirm it.

public class OmahaRegisterAdapterPanel extends WizardPanel implements JExpressConstants {


    /**
     * Set by registerHost from the local host lookup before the registration post.
     */
    String hostIP;                // this host's IP address in dotted form
    /**
     * These initial values are only the property key names; setActive replaces all six through
     * getDefaultFields or setInstallData before registerHost runs.
     */
    String CardIP      = "cardIP";
    String CardPort    = "cardPort";
    String UserName    = "username";
    String PassWord    = "password";
    String MD5Phrase   = "MD5phrase";
    String HTTPport    = "httpPort";
    /**
     * Holds the first line of failure text, which setActive shows in hint1 after a failed
     * registration; validIP and registerHost also write it.
     */
    String errorMsg    = "                                            ";
    String errorMsg2   = "";
    JLabel hint1, hint2, hint3, hint4;

    boolean skipRegistration = false;     // for silent install, .ini can say not to register with management card
    /**
     * Set to true by the char[] isIPRegistered when a parsed config datagram has no "CL=00" line;
     * setActive then ends the installer, but only if registration failed.
     */
    boolean isIPListFull = false;
    /**
     * commError and securityError are cleared at the start of each registerHost, so they describe
     * only the latest attempt.
     */
    boolean commError    = false;
    boolean securityError = false;
    /**
     * Created by registerHost; its control set supplies the "CS" value used as the nonce in the
     * MD5 digest.
     */
    SecureHttpTransportAdapter adap;
    
    public final static String kAdapterVersion = "MV"; 
    /**
     * Lower bound used by checkVersionNumber; a version parsed as exactly 1.5 passes.
     */
    public final static float kMinimumAdapterVersion = 1.5f;

    private static final String kHttpProtocolId     = "http";
    /**
     * Size of the buffer given to each DatagramPacket, so at most this many bytes of one datagram
     * are decoded.
     */
    private static final int kMaximumPacketSize = 1200;
    private static final String kBroadcastMaskForAllSegments = "255.255.255.255";
    private static final int kWaitForAccessDelay = 20000;


    /**
     * Builds a vertical box holding one GridBag panel of four centered bold labels; hint3 and
     * hint4 start as spaces and later receive status text from registerHost and setActive.
     */
    public OmahaRegisterAdapterPanel( PropertyList list, Log log ) {
        super( list, log );
        int borderSize = 20;
        EmptyBorder border = new EmptyBorder( borderSize, borderSize, borderSize, borderSize );
        Font font = new Font( "Bold", Font.BOLD, 12 );
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( border );

        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
        GridBagConstraints defaults = GridBagControl.getDefaultConstraints();
        defaults.weightx = 1.0;
        defaults.fill = GridBagConstraints.HORIZONTAL;
        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

        JPanel panel = new JPanel();
        GridBagControl control = new GridBagControl( panel );
        control.addVerticalSpace();

        hint1 = new JLabel( OmahaResources.RegisterAdapterPanelMsg );
        hint1.setFont( font );
        control.addCentered( hint1 );
        control.addVerticalSpace();

        hint2 = new JLabel( OmahaResources.RegisterAdapterPleaseWaitMsg );
        hint2.setFont( font );
        control.addCentered( hint2 );
        control.addVerticalSpace();

        hint3 = new JLabel( "                                                            " );
        hint3.setFont( font );
        control.addCentered( hint3 );
        control.addVerticalSpace();

        hint4 = new JLabel( "                                                             " );
        hint4.setFont( font );
        control.addCentered( hint4 );
        control.addVerticalSpace();

        add( panel );
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Convert a dotted IP address into an upper-case hex string,
    //  two digits per octet.
    static String bigEndianHexVal( String asciiHostIP ) {
        StringTokenizer st = new StringTokenizer( asciiHostIP, "." );  
        StringBuffer   result = new StringBuffer();
        while( st.hasMoreTokens() ) {
            long i = Long.parseLong( st.nextToken() );
            // Pads values below 16 so that each octet takes two digits. Without the pad, "1" would
            // give "1" and the boundaries between octets would be lost.
            if ( i < 16 ) {	
                result.append( "0" );
            }
            result.append( Long.toHexString( i ) );
        }
        // The upper-case form is what the char[] isIPRegistered searches for, and that search is
        // case-sensitive.
        return result.toString().toUpperCase(); 
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //  Take a version string (a letter prefix followed by a dotted number)
    //  and return false if the number between the prefix and the second
    //  period is below kMinimumAdapterVersion.
    public boolean checkVersionNumber(String aComponentVersion) {
        boolean acceptableVersion = true;
        String period = ".";
        try {
            float version;
            try {
                // Takes the text from index 1 up to the second period. For "M1.5.2", the periods
                // are at 2 and 4, so "1.5" is parsed and accepted, while "M1.4.9" gives 1.4 and is
                // rejected. A null string or one with fewer than two periods throws here and falls
                // back to 0.5, which is always rejected.
                String sV1 = aComponentVersion.substring(1, aComponentVersion.indexOf(period, aComponentVersion.indexOf(period) + 1));
                version = Float.parseFloat(sV1);
            }
            catch (Exception e) { 
                version = 0.5f;
            }
            if (version < kMinimumAdapterVersion) 
                acceptableVersion = false;
        }
        catch (Exception e) {
        }
        return acceptableVersion;
    }
    
    /**
     * Every field defaults to an empty string, so an unset "cardPort" later makes new
     * Integer(CardPort) in registerHost throw, and that attempt ends as a communication error.
     */
    void getDefaultFields() {
        CardIP    = getPropertyList().getProperty("cardIP",    "" );
        CardPort  = getPropertyList().getProperty("cardPort",  ""  );
        HTTPport  = getPropertyList().getProperty("httpPort",  ""  );
        MD5Phrase = getPropertyList().getProperty("MD5phrase", ""  );
        UserName  = getPropertyList().getProperty("username",  ""  );
        PassWord  = getPropertyList().getProperty("password",  ""  );
    }    

    /**
     * Returns the same text that setActive stores as "lastPanel" after a failure.
     */
    public String getName() {
        return "OmahaRegisterAdapterPanel";
    }



    ////////////////////////////////////////////////////////////////////////////
    //  Read all of the returned HTTP stream to see if theIP is in the Management 
    //  Card IP List.  Return true (registered) if theIP is in theIP list. 
    boolean isIPRegistered( URLConnection urlc, String theIP ) throws Exception {
        boolean isIPInTheList = false;
        try {
            InputStream pin      = urlc.getInputStream();
            BufferedReader ibdr  = new BufferedReader( new InputStreamReader( pin ) );
            String line = null; 
            while ( (line = ibdr.readLine()) != null ) {
                if ( line.indexOf( theIP ) != -1 ) {
                    isIPInTheList = true;
                }
            }
        }  
        catch ( Exception e ) {
            OmahaInstallLogger.debug( "isIPRegistered: " +  e.toString() );
        }
        return isIPInTheList;
    }
    
////////////////////////////////////////////////////////////////////////////////

    private boolean isIPRegistered( char[] packet, String theIP ) {

        // Scans a decoded datagram line by line. The host's hex IP may appear on any line, and the
        // substring match counts the first occurrence just as the last.
        boolean isIPInTheList = false;
        boolean foundCLentry   = false;   // look for unused IP position like "0"
        
        BufferedReader ibdr  = new BufferedReader( new CharArrayReader( packet ) );
        String line = null; 
        try {
            while ( (line = ibdr.readLine()) != null ) {
                if ( line.indexOf( theIP ) != -1 ) {
                    isIPInTheList = true;
                }               
                if ( line.indexOf( "CL=00" ) != -1 ) {	
                    foundCLentry = true;    // spotted an empty IP position
                }
            }
        } catch ( Exception e ) {
                OmahaInstallLogger.debug( "isIPRegistered" + e );
                System.out.println( "isIPRegistered" + e );
                }
        // The list-full flag is set even when the IP was found. setActive consults it only after
        // registration has failed.
        if (  foundCLentry == false ) isIPListFull = true;
        return isIPInTheList;
    }
    
    
////////////////////////////////////////////////////////////////////////////////
    public boolean isNextButtonEnabled() {
        // Keeps Next and Previous off while registration runs; after a failure, setActive enables
        // the buttons directly through getNextButton and getPreviousButton.
        return false;
    }
////////////////////////////////////////////////////////////////////////////////
    public boolean isPreviousButtonEnabled() {
        return false;
    }

////////////////////////////////////////////////////////////////////////////////
    // Return true if this packet is a "Config" response to our MD5 registration post.
    
    private boolean isValidConfigPacket( char [] packet, String theIP ) {
        
        boolean validPacket = false;
        BufferedReader ibdr  = new BufferedReader( new CharArrayReader( packet ) );
        String line = null; 
        boolean foundConfig = false;
        boolean foundPC     = false;
        try {
            while ( (line = ibdr.readLine()) != null ) {               
                if ( line.toUpperCase().indexOf( "MACONFIG" ) != -1 ) {	
                    foundConfig = true;
                }
                if ( line.toUpperCase().indexOf( "PC=" + theIP ) != -1 ) {	
                    foundPC = true;
                }
            }
            if ( foundConfig && foundPC ) {
                validPacket = true;
            }
        }  
            catch ( Exception e ) {
                OmahaInstallLogger.debug( "isValidConfigPage" + e );
                System.out.println(       "isValidConfigPage" + e );
                }
        return validPacket;
    }

////////////////////////////////////////////////////////////////////////////////

    private boolean listenForBroadcast( ) {
        
        // Binds a UDP socket on HTTPport and, for up to 30 seconds, hands packets to the card
        // checks through SocketThread. It returns true only when a datagram from the card's
        // address is a valid config packet and lists this host's hex IP. A non-numeric port, a
        // failed bind or an unresolvable CardIP is caught below and yields false.
        boolean       commSuccess = false;
       
        try {
            byte[] receivedPacket = new byte[kMaximumPacketSize];

        	// Uses the same local-host lookup as registerHost, so the hex form searched for
        	// matches the IP that was posted.
        	String myHostAddress = InetAddress.getLocalHost().getHostAddress();
            InetAddress cardAddress = InetAddress.getByName(CardIP);
            // LISTEN on the HTTP Port
            DatagramSocket dsock = new DatagramSocket(Integer.parseInt(HTTPport));
        	boolean foundIT = false; 
            long     userWaitTime  = 30000;

            Date start = new Date();
            
            SocketThread bcr = new SocketThread(dsock);
        	
            try {
            // The 30-second limit is measured from before the first receive, so several short
            // receive attempts fit in one call.
            while (!foundIT && (new Date().getTime() - start.getTime()) < userWaitTime) {                
                DatagramPacket pkt = new DatagramPacket (receivedPacket, kMaximumPacketSize);
                // Only a true result from the receiver is examined; otherwise the loop goes back
                // to check the elapsed time.
                if (bcr.receivePacket(pkt, 500)) {
                byte[] rpp = pkt.getData();
                int rpSize = 8192;
                char[] inChars = new char[rpSize];
                    
                // Decodes only the received length of the buffer with the platform charset, so
                // bytes left over from a longer earlier datagram are not included.
                ByteArrayInputStream input = new ByteArrayInputStream(rpp, 0, pkt.getLength());
                BufferedReader  ibdr  = new BufferedReader( new InputStreamReader( input ) );
                    
                // An empty decode throws, which ends the whole wait and returns false instead of
                // moving on to the next datagram.
                if ( ibdr.read(inChars, 0, rpSize) <= 0 ) {
                    OmahaInstallLogger.debug("Could not read information from power source");
                    System.out.println("Could not read information from power source");
                    throw new Exception("Could not read information from power source");
                }
                if (cardAddress.equals(pkt.getAddress()) && isValidConfigPacket(inChars, CardIP)) {
                    if ( isIPRegistered( inChars, bigEndianHexVal(myHostAddress) ) == true ) {
                        foundIT     = true;
                        commSuccess = true;
                }
            }
                }
            }		
            } finally {
            // Runs on every exit from the wait, whether a match, a timeout or an exception, so the
            // receiver thread stops and the port is released before the next attempt binds it
            // again.
            bcr.exitNow();
            dsock.close();
            }
         } catch (Exception e) { 
            OmahaInstallLogger.debug("BroadCastReceiver Thread exception");
            OmahaInstallLogger.debug(e.toString());
            System.out.println("BroadCastReceiver Thread exception");
            e.printStackTrace();
            System.out.println(e.toString());
        }	

        return commSuccess;
    }
////////////////////////////////////////////////////////////////////////////////
 
  
    private void printPacket (char[] pkt) {
        // Logs a header with the current second of the minute, followed by each line of the
        // character buffer.
        BufferedReader ibdr  = new BufferedReader( new CharArrayReader( pkt ) );
        String line = null;
        OmahaInstallLogger.debug("********** NEW PACKET *******" + new GregorianCalendar().get(GregorianCalendar.SECOND));
        try {
            while ( (line = ibdr.readLine()) != null ) {
                OmahaInstallLogger.debug(line);
            }
        }
            catch ( Exception e2 ) {
                OmahaInstallLogger.debug( "printPacket:" + e2 );
                System.out.println( "printPacket:" + e2 );
        }
    }
////////////////////////////////////////////////////////////////////////////////

    void readPropertiesFile( ) {
        // Reads the silent-install file named by "silentConfigFilename". If loading fails, it only
        // logs that. Registration then stays on and no override applies, because missing keys read
        // as empty.
        String filename = getPropertyList().getProperty( "silentConfigFilename", "" );
        PropertyList props = new PropertyList();
        
        try {
            boolean loadOk = props.load( filename );
            if ( loadOk == true ) {
                OmahaInstallLogger.debug( "Using silent install parameters from " + filename );
                }
            else OmahaInstallLogger.debug( "Can't find silentInstall parameters file:" + filename );

            // Only "no", in any case, turns registration off; a missing key or any other value
            // keeps it on.
            boolean registerMe = 
                props.getProperty( "RegisterWithAdapter", "" ).equalsIgnoreCase( "no" ) ? false : true;
            
            if ( registerMe ) {
                OmahaInstallLogger.debug( "silentInstall.ini: Registering with Management Card." );
                }
            else {
                skipRegistration = true;
                OmahaInstallLogger.debug( "silentInstall.ini: Do NOT register with Management Card." );
            }

            String IPAddressOverride = props.getProperty(   "adapterIPAddress", "" );

            if ( IPAddressOverride.equalsIgnoreCase( "" ) == false ) {
                if ( validIP( IPAddressOverride ) ) {
                    // This first log shows the address that is about to be replaced.
                    OmahaInstallLogger.debug( "silentInstall.ini: Overriding Adapter IP: " + CardIP );
                    CardIP = IPAddressOverride;
                    // Also stored in OmahaResources, so a later setInstallData on a reactivation
                    // starts from the overridden address.
                    OmahaResources.CardIPFieldValue = IPAddressOverride;
                    OmahaInstallLogger.debug( "silentInstall.ini: using Adapter IP: " + CardIP );
                    }
                else {
                     // An override that does not resolve ends the installer with status 0, as does
                     // any exception in this method.
                     OmahaInstallLogger.debug ( OmahaResources.InstallationAbortedMsg );
                     System.exit(0);
                }
            }
        }
        
        catch (Exception e) {
            OmahaInstallLogger.debug( "Silent Install ERROR: " + e );
            System.out.println(       "Silent Install ERROR: " + e );
            System.exit(0);
        }

    }                                    
////////////////////////////////////////////////////////////////////////////////

    // returns true if successfully registered
    boolean registerHost( ) {

        // Returns true only if the config broadcast confirms the host. The post's own failures are
        // caught inside sendRequestToAdapter, so an unsent post shows up here only as a missed
        // broadcast, with neither error flag set. Any SecurityException thrown in the try selects
        // the authentication branch, and any other exception selects the communication branch.
        boolean       commSuccess = false;
        commError = false;
        securityError = false; 
        try {
            hostIP       = InetAddress.getLocalHost().getHostAddress();   // This host's IP address

            // Call up the HTTP adapter
            adap = new SecureHttpTransportAdapter(
                            InetAddress.getByName(CardIP),
                            new Integer(CardPort),
                            UserName,
                            MD5Phrase );
           
           // The card's "CS" value serves as the nonce in the request digest.
           String cs = (String)adap.getControlSet().get("CS");
           
               sendRequestToAdapter("macontrol1_config_client_1=", (hostIP + ",FFFF"), cs);	
            // LISTEN for Configuration Response Packet
            if ( listenForBroadcast() ) {
                commSuccess = true;
            } 
            
        } 
           catch ( SecurityException e) {
               OmahaInstallLogger.debug( "RegisterAdapter Security: " + e.toString() );
               errorMsg2 = OmahaResources.VerifyMsg;
               errorMsg  = OmahaResources.AuthenticationFailedMsg;
               securityError = true;
               hint3.setText( OmahaResources.ChangeSecurityInfoMsg );
           }
            catch ( Exception e ) 
            { 
                OmahaInstallLogger.debug( "RegisterAdapter: " + e.toString() );
                errorMsg  = OmahaResources.CommErrorMsg;
                errorMsg2 = OmahaResources.NoCommMsg;
                commError = true;
                
                // In an interactive install the user is asked; cancel() runs when ask returns
                // true, and otherwise the message is only logged.
                if ( OmahaInstallUtilities.isSilentInstall( getPropertyList() ) == false ) {
                        if( ask( errorMsg2, errorMsg,
                                 OmahaResources.AbortLabel, OmahaResources.ContinueLabel
                        ) ) cancel();
                        else { 
                                OmahaInstallLogger.debug( errorMsg2 );
                        }
                }
                hint3.setText( OmahaResources.ChangeIPMsg01 );
            }
        return commSuccess;
    }
   
       private void sendRequestToAdapter( 
           String requestID,
           String request,
           String nonce
           )
           {
               // Parsed outside the try, so a bad port would reach the caller; registerHost has
               // already parsed the same value with new Integer before this call.
               int    port           = Integer.parseInt(CardPort);
                   
               try
               {
                   URL    url  = new URL(kHttpProtocolId, CardIP, port, "/Forms/macontrol1");
                   StringBuffer datum = new StringBuffer (requestID + request + ",");

                   MD5 md5 = new MD5();
                   md5.Init();

                   String credentials = request + ",";
                   // The digest covers the unencoded datum followed by the nonce, user name and
                   // MD5 phrase. It is computed before datum is replaced below, so the card must
                   // rebuild the plain form to verify it.
                   md5.Update((datum.toString()) + nonce + UserName + MD5Phrase);                   
                   
                   if (requestID.equals("macontrol1_config_client_1="))
                       datum = new StringBuffer("macontrol1%5fconfig%5fclient%5f1=" + URLEncoder.encode(credentials));
                   
                   // Create thread to do form post
                   SetResult result = new SetResult();
                   // The hex digest is appended directly after the encoded value, with no
                   // separator.
                   String postData = datum.toString() + md5.asHex();
                   try
                   {
                       (new HttpFormPoster(url, postData, result)).start();
                   }
                   catch ( Exception e )
                   {
                       OmahaInstallLogger.debug(e.toString());
                       System.out.println(e);
                   }
               }

               catch ( MalformedURLException murle )
               {
                   System.out.println("StdPowerSourceError creating TurnOffForm URL. " + murle.toString());
                   OmahaInstallLogger.debug("StdPowerSourceError creating TurnOffForm URL. " + murle.toString());
               }catch ( Exception e )
               {
                   System.out.println("Can not communicate with card " + e.toString());
                   OmahaInstallLogger.debug("Can not communicate with card " + e.toString());
               }
           }   
    
    


////////////////////////////////////////////////////////////////////////////////
    public void setActive( boolean onActivate ) {
        
        // For an install that uses less than all default values, override them now
        if ( onActivate ) {
            hint1.setText( OmahaResources.RegisterAdapterPanelMsg ); 
            hint2.setText( OmahaResources.RegisterAdapterPleaseWaitMsg ); 

            // Config-file mode starts from resource defaults and then applies the silent-install
            // file on top; otherwise every value comes from the wizard property list.
            if (OmahaResources.useConfigFileValues) {
                setInstallData(); 
                readPropertiesFile( );    
            } else {
                            getDefaultFields();
            }
                    
            // Skip registration if running silent install and registration is not wanted.
            if ( skipRegistration ) showNextPanel();   
            else if ( registerHost() ) showNextPanel();
            else {
                // A full IP list ends the installer with status 0, after a note in interactive
                // mode.
                if ( isIPListFull ) {
                    OmahaInstallLogger.debug( OmahaResources.IPListIsFullMsg01 );
                    OmahaInstallLogger.debug( OmahaResources.IPListIsFullMsg02 );
                    OmahaInstallLogger.debug( OmahaResources.IPListIsFullMsg03 );
                    OmahaInstallLogger.debug( OmahaResources.InstallationAbortedMsg );
                    if ( OmahaInstallUtilities.isSilentInstall( getPropertyList() ) == false ) {
                         String[] msg = {
                                    OmahaResources.IPListIsFullMsg01,
                                    " ",
                                    OmahaResources.IPListIsFullMsg02,
                                    OmahaResources.IPListIsFullMsg03
                                };
                                note( msg );
                    }
                    System.exit(0);
                }
                // Failure with neither flag set means the card never confirmed the host, and this
                // sets the "can not register" text.
                if ( ! commError && ! securityError) {
                    errorMsg  = OmahaResources.CanNotRegisterMsg01;
                    errorMsg2 = OmahaResources.CanNotRegisterMsg02;

                    if ( OmahaInstallUtilities.isSilentInstall( getPropertyList() ) == true ) {
                       OmahaInstallLogger.debug( errorMsg );
                       OmahaInstallLogger.debug( "Management card : " + CardIP );
                       OmahaInstallLogger.debug( errorMsg2 );
                    } 
                }
                    
                // An authentication failure keeps Next disabled, so the only way onward is back to
                // the previous panel to change the credentials.
                if ( securityError ) {
                    hint4.setText( OmahaResources.ChangeIPMsg03 );
                    getNextButton().setEnabled( false );   // Force return to previous panel
                }else{
                    hint4.setText( OmahaResources.ChangeIPMsg02 );
                    getNextButton().setEnabled( true );
                }

                getPropertyList().setProperty("lastPanel", "OmahaRegisterAdapterPanel" );
                getPreviousButton().setEnabled( true );   // ALLOW return to previous panel
                hint1.setText( errorMsg ); 
                hint2.setText( errorMsg2 ); 
                // This replaces the hint3 text that registerHost set in its failure branches.
                hint3.setText( OmahaResources.ChangeIPMsg01 );
           }
        }
        // On deactivation the labels return to their starting text, so the next activation begins
        // from a clean panel.
        if ( ! onActivate ) {
            hint1.setText( OmahaResources.RegisterAdapterPanelMsg ); 
            hint2.setText( OmahaResources.RegisterAdapterPleaseWaitMsg ); 
            hint3.setText( "                                                 " );
            hint4.setText( "                                                 " );
        }
    }

    /**
     * Copies the current resource values. CardIPFieldValue may already hold an override written by
     * an earlier readPropertiesFile.
     */
    void setInstallData( ) {
        CardIP      = OmahaResources.CardIPFieldValue;
        CardPort    = OmahaResources.CardPortNumDefaultValue;
        HTTPport    = OmahaResources.PowerChutePortNumDefaultValue;
        MD5Phrase   = OmahaResources.SecurityPhraseFieldDefault; 
        UserName    = OmahaResources.UserNameFieldDefault;  
        PassWord    = OmahaResources.PasswordFieldDefault;
    }

////////////////////////////////////////////////////////////////////////////////
   
    boolean validIP( String theIP ) {

        // A dotted address, or any host name that resolves, counts as valid. On failure it also
        // overwrites errorMsg and errorMsg2 as a side effect.
        boolean        isValid = true;

        try {
            InetAddress.getByName( theIP );   // throws if the address can't be resolved
      }
      catch ( UnknownHostException uhe ) {
          errorMsg  = theIP + " " + OmahaResources.InvalidIPMsg01;
          errorMsg2 = OmahaResources.InvalidIPMsg02;
          OmahaInstallLogger.debug( errorMsg );
          isValid = false;
      }
        return isValid;
    }

    
}
