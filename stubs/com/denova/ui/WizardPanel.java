// Stand-in for the installer host's wizard panel, which can't be had here.
package com.denova.ui;

import com.denova.io.Log;
import com.denova.util.PropertyList;

import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A page of the installer's wizard. The wizard calls setActive(true) when the
 * panel is entered and setActive(false) when it is left.
 */
public class WizardPanel extends JPanel {

    private final PropertyList propertyList;
    Wizard wizard;        // set by the wizard that shows this panel

    public WizardPanel( PropertyList propertyList, Log log ) {
        this.propertyList = propertyList;
    }

    public PropertyList getPropertyList() {
        return propertyList;
    }

    public void setActive( boolean active ) {
    }

    /**
     * Leaves this panel for the next one; without a wizard there is nowhere to go.
     */
    public void showNextPanel() {
        if ( wizard != null ) {
            wizard.next();
        }
    }

    public boolean isNextButtonEnabled() {
        return true;
    }

    public boolean isPreviousButtonEnabled() {
        return true;
    }

    public JButton getNextButton() {
        return Wizard.nextButton;
    }

    public JButton getPreviousButton() {
        return Wizard.previousButton;
    }

    /**
     * A modal question; true for the first label.
     */
    public boolean ask( String message, String title, String yesLabel, String noLabel ) {
        Object[] labels = { yesLabel, noLabel };
        return JOptionPane.showOptionDialog( this, message, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, labels, labels[0] ) == 0;
    }

    public void note( String message ) {
        JOptionPane.showMessageDialog( this, message );
    }

    public void note( String[] message ) {
        JOptionPane.showMessageDialog( this, message );
    }

    /**
     * Ends the installer with status 1.
     */
    public void cancel() {
        System.exit( 1 );
    }

    /**
     * The platform: the system property installer.os where it is set, else os.name.
     */
    static String platform() {
        return System.getProperty( "installer.os", System.getProperty( "os.name" ) ).toLowerCase( Locale.ROOT );
    }

    public boolean isWindows() {
        return platform().startsWith( "windows" );
    }

    public boolean isMac() {
        return platform().startsWith( "mac" );
    }

    public boolean isLinux() {
        return platform().startsWith( "linux" );
    }

    public boolean isSolaris() {
        return platform().startsWith( "sunos" ) || platform().startsWith( "solaris" );
    }

    public boolean isAix() {
        return platform().startsWith( "aix" );
    }

    public boolean isHpUnix() {
        return platform().startsWith( "hp-ux" );
    }

    public boolean isUnix() {
        return isLinux() || isSolaris() || isAix() || isHpUnix();
    }
}
