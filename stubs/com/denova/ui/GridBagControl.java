// Stand-in for the installer host's grid bag helper, which can't be had here.
package com.denova.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;

public class GridBagControl {

    private static final GridBagConstraints defaultConstraints = new GridBagConstraints();

    private final Container container;

    public GridBagControl( Container container ) {
        this.container = container;
        container.setLayout( new GridBagLayout() );
    }

    /**
     * The one shared set of constraints that the panels adjust.
     */
    public static GridBagConstraints getDefaultConstraints() {
        return defaultConstraints;
    }

    public void addVerticalSpace() {
        addCentered( Box.createVerticalStrut( 10 ) );
    }

    /**
     * Adds the component on a row of its own.
     */
    public void addCentered( Component component ) {
        GridBagConstraints constraints = (GridBagConstraints) defaultConstraints.clone();
        constraints.gridx = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        container.add( component, constraints );
    }
}
