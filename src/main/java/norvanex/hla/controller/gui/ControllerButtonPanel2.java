/*
 * Lays out OK, STOP and a small coloured indicator in a row. One listener added through
 * addActionListener hears both buttons and tells them apart by action command. OK starts disabled
 * until setStartOK(true), and setMoving colours the indicator.
 */
package norvanex.hla.controller.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * OK and STOP buttons of a controller panel. The buttons fire the action commands "OK" and
 * "STOP" to the listeners added with addActionListener; a label shows whether the unit moves.
 */
@SuppressWarnings("serial")
public class ControllerButtonPanel2 extends JPanel {
	private JButton okButton;
	private JButton stopButton;
	private JLabel movingLabel;

	public ControllerButtonPanel2() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		// OK is off at start, so a caller must call setStartOK(true) before it can fire.
		okButton.setEnabled(false);
		stopButton = new JButton("STOP");
		stopButton.setActionCommand("STOP");
		movingLabel = new JLabel("", SwingConstants.CENTER);
		// The label is opaque so that the background colour set by setMoving is painted; a label
		// that is not opaque shows no background.
		movingLabel.setOpaque(true);
		movingLabel.setPreferredSize(new Dimension(14, 14));
		movingLabel.setMaximumSize(new Dimension(14, 14));
		// Starts the indicator grey, with the "not moving" tip.
		setMoving(0);
		add(okButton);
		add(Box.createHorizontalStrut(3));
		add(stopButton);
		add(Box.createHorizontalStrut(3));
		add(movingLabel);
	}

	public void addActionListener(ActionListener l) {
		okButton.addActionListener(l);
		stopButton.addActionListener(l);
	}

	/**
	 * Enables or disables OK.
	 */
	public void setStartOK(boolean ok) {
		okButton.setEnabled(ok);
	}

	/**
	 * Shows whether the unit moves: 0 is not moving, any other value moving.
	 */
	public void setMoving(int moving) {
		movingLabel.setToolTipText(moving == 0 ? "not moving" : "moving");
		movingLabel.setBackground(moving == 0 ? Color.lightGray : Color.green);
	}
}
