// Stand-in for the installer host's start: it steps a user through the panels
// named on its command line, one at a time in one window with Back and Next.
//   java -cp target/classes com.denova.ui.Wizard <installer properties file> <panel class>...
package com.denova.ui;

import com.denova.io.Log;
import com.denova.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Wizard extends JPanel {

    static final JButton nextButton = new JButton( "Next" );
    static final JButton previousButton = new JButton( "Back" );

    private final WizardPanel[] panels;
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel( cards );
    private int current = -1;

    public Wizard( PropertyList properties, String[] panelClassNames ) throws Exception {
        super( new BorderLayout() );
        Log log = new Log();
        panels = new WizardPanel[panelClassNames.length];
        for ( int i = 0; i < panels.length; i++ ) {
            panels[i] = (WizardPanel) Class.forName( panelClassNames[i] )
                .getConstructor( PropertyList.class, Log.class ).newInstance( properties, log );
            panels[i].wizard = this;
            pages.add( panels[i], String.valueOf( i ) );
        }
        JPanel buttons = new JPanel();
        buttons.add( previousButton );
        buttons.add( nextButton );
        add( pages, BorderLayout.CENTER );
        add( buttons, BorderLayout.SOUTH );
    }

    /**
     * Leaves the current panel and enters the one at index.
     */
    public void showPanel( int index ) {
        if ( current >= 0 ) {
            panels[current].setActive( false );
        }
        current = index;
        WizardPanel panel = panels[index];
        cards.show( pages, String.valueOf( index ) );
        nextButton.setEnabled( panel.isNextButtonEnabled() );
        previousButton.setEnabled( panel.isPreviousButtonEnabled() && index > 0 );
        panel.setActive( true );
    }

    public void next() {
        if ( current + 1 < panels.length ) {
            showPanel( current + 1 );
        } else {
            panels[current].setActive( false );
            finish( 0 );
        }
    }

    public void previous() {
        if ( current > 0 ) {
            showPanel( current - 1 );
        }
    }

    /**
     * Ends the installer with the status.
     */
    protected void finish( int status ) {
        System.exit( status );
    }

    public static void main( String[] args ) throws Exception {
        PropertyList properties = new PropertyList();
        if ( args.length < 2 || !properties.load( args[0] ) ) {
            System.err.println( "usage: Wizard <installer properties file> <panel class>...; "
                + "the properties file must be readable" );
            System.exit( 1 );
        }
        Wizard wizard = new Wizard( properties, Arrays.copyOfRange( args, 1, args.length ) );
        nextButton.addActionListener( e -> wizard.next() );
        previousButton.addActionListener( e -> wizard.previous() );
        JFrame frame = new JFrame( "Installer" );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.add( wizard );
        frame.setSize( 640, 400 );
        frame.setVisible( true );
        wizard.showPanel( 0 );
    }
}
