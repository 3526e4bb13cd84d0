package norvanex.hla.controller.gui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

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
		setLayout(new GridLayout(1, 3, 3, 0));
		okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		okButton.setEnabled(false);
		stopButton = new JButton("STOP");
		stopButton.setActionCommand("STOP");
		movingLabel = new JLabel("", SwingConstants.CENTER);
		movingLabel.setOpaque(true);
		setMoving(0);
		add(okButton);
		add(stopButton);
		add(movingLabel);
	}

	public void addActionListener(ActionListener l) {
		okButton.addActionListener(l);
		stopButton.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		okButton.removeActionListener(l);
		stopButton.removeActionListener(l);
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
		movingLabel.setText(moving == 0 ? "idle" : "moving");
		movingLabel.setBackground(moving == 0 ? Color.lightGray : Color.green);
	}
}
