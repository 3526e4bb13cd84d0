package norvanex.hla.controller.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import norvanex.hla.controller.TensionerControl;

/**
 * Render a tensioner unit. Includes a controller to set the tension and
 * viewers for tension and stroke length. Stroke length is indicated using
 * a JProgressBar.
 *
 */
@SuppressWarnings("serial")
public class TensionerControlPanel extends JPanel {
	private TensionerControl control;
	private JLabel idLabel;
	private JLabel typeLabel;
	private JLabel tensionLabel;
	private JSpinner valueSpinner;
	private ControllerButtonPanel2 buttonPanel;
	private final String tensionFormat = "##0.00E0";
	/**
	 * Holds the last value sent by OK or STOP. OK is enabled only while the spinner value differs
	 * from it.
	 */
	private double commandedValue;
	private StrokeModel strokeModel;
	private JLabel strokeLabel;
	
	/**
	 * "Map" the stroke length by a linear function into an integer range 0-20.
	 */
	private class StrokeModel extends DefaultBoundedRangeModel {
		private final int N = 20;
		private final double minStroke;
		private final double range;
		
		public StrokeModel(TensionerControl ctrl) {
			super();
			minStroke = ctrl.getMinimumStrokeLength();
			double maxStroke = ctrl.getMaximumStrokeLength();
			// If minimum and maximum stroke are equal, range is zero and update's factor becomes
			// NaN or infinite. The cast and setValue's clamping then show 0 or 19.
			range = Math.abs(maxStroke - minStroke);
			setMinimum(0);
			setMaximum(N); // bar divisions minus one
			// With maximum 20 and extent 1, setValue clamps values to 0..19, so a full stroke
			// shows as 95 percent.
			setExtent(1);  // ignored by JProgressBar, will cause problems for JSlider 							  
			// Must run after minStroke and range are assigned, since update reads both.
			update(ctrl.getStrokeLength());
		}
		
		public void update(double strokeLength) {
			double factor = (strokeLength - minStroke)/ range;
			// Floor picks the division the stroke has fully reached. With stroke limits 0 and 10,
			// a stroke of 4.99 gives factor 0.499 and value 9. Strokes below the minimum give
			// negative values, which clamp to 0.
			int value = (int) Math.floor((factor* N));
			setValue(value);
		}
	}
	
	/**
	 * Construct panel with a TensionerControl.
	 * @param tensionerCtrl
	 */
	public TensionerControlPanel(TensionerControl tensionerCtrl) {
		this.control =  tensionerCtrl;
		this.commandedValue = 0.0;
		
		// we have one childpanel that spans the entire parent panel
		setLayout(new BorderLayout());
		
		setBorder( 
				BorderFactory.createCompoundBorder(
						BorderFactory.createLoweredBevelBorder(), /* outer */
						BorderFactory.createEmptyBorder(4,4,4,4)  /* inner */
				)
		);
		
		// create childpanel that has all components
		JPanel panel1 = new JPanel();
		panel1.setLayout( new GridLayout(1,4,3,6));

		// a. TensionerControl ID
		idLabel = new JLabel(tensionerCtrl.getID());
		// make it bolder
		idLabel.setFont(idLabel.getFont().deriveFont(Font.BOLD));
		idLabel.setToolTipText("contollable hla-id");
		
		// b. TensionerControl type
		typeLabel = new JLabel("Tensioner");
		typeLabel.setToolTipText("controllable type");
		
		// c. stroke indicator
		this.strokeModel = new StrokeModel(tensionerCtrl);
		JPanel strokePanel = new JPanel();
		strokePanel.setLayout(new GridLayout(2,1));
		// strokeModel and strokeLabel must both exist before setStrokeLength, which writes to
		// both.
		strokeLabel = new JLabel( getStrokeLengthLabel( tensionerCtrl.getStrokeLength() ) );
		strokePanel.add(strokeLabel);
		setStrokeLength(tensionerCtrl.getStrokeLength());
		JProgressBar progress = new JProgressBar(strokeModel);
		progress.setStringPainted(false);
		strokePanel.add(progress);
		
		
		// d. tension indicator
		// - does all this alignment really work?
		// - should also add a JLabel indicating units
		tensionLabel = new JLabel("" + tensionerCtrl.getTension());
		tensionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// e. add a spinner providing input for tension
		SpinnerModel spm = new SpinnerNumberModel(
				0.0D,
				tensionerCtrl.getMinimumTension(), 
				tensionerCtrl.getMaximumTension(), 
				(tensionerCtrl.getMaximumTension()-tensionerCtrl.getMinimumTension()) / 20
		);
		// The model constructor throws IllegalArgumentException unless minimum tension <= 0.0 <=
		// maximum tension. The step is a twentieth of the range, for example 5.0E4 for limits 0
		// and 1.0E6.
		valueSpinner = new JSpinner(spm);
	    // The pattern gives engineering notation with an exponent that is a multiple of three. The
	    // tension label uses the same pattern, so the typed and displayed values read alike.
	    JSpinner.NumberEditor numberEditor = new JSpinner.NumberEditor(valueSpinner, tensionFormat);
	    valueSpinner.setEditor(numberEditor);
	    // Any committed value change re-evaluates whether OK is available.
	    valueSpinner.addChangeListener(new ValueSpinnerListener());
	    valueSpinner.addKeyListener(new KeyAdapter(){
	    	public void keyTyped(KeyEvent e) {
	    		updateStartOK();
	    	}	    	
	    });
	    
	    // set preferred size that is 30% wider than minimum size.
		Dimension minDim = valueSpinner.getPreferredSize();
		Dimension prefDim = new Dimension(minDim);
		Dimension maxDim = new Dimension(minDim);
		prefDim.setSize(minDim.getWidth()*1.3, minDim.getHeight()+6);
		maxDim.setSize(minDim.getWidth()*1.6, minDim.getHeight()+6);
		valueSpinner.setMinimumSize(minDim);
		valueSpinner.setPreferredSize(prefDim);
		valueSpinner.setMaximumSize(maxDim);
		
		// the spinner need to be centered vertically, so put them
		// in a panel that uses a BoxLayout to center its content.
		JPanel spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new BoxLayout(spinnerPanel,BoxLayout.Y_AXIS));
		spinnerPanel.add(Box.createVerticalGlue());
		spinnerPanel.add( valueSpinner);
		spinnerPanel.add(Box.createVerticalGlue());
		
		
		// f. start/stop
		buttonPanel = new ControllerButtonPanel2();
		buttonPanel.addActionListener(new ButtonPanelListener());
		

		
		// manufacture the panel
		panel1.add(idLabel);
		panel1.add(typeLabel);
		panel1.add(strokePanel);
		panel1.add(tensionLabel);
		panel1.add(spinnerPanel);
		
		add(panel1, BorderLayout.CENTER );
		add(buttonPanel, BorderLayout.EAST);
		
		
		// Redraws tension and stroke whenever the control fires its TIME_STEP property.
		tensionerCtrl.addPropertyChangeListener(TensionerControl.TIME_STEP, new DataChangeListener());
		// Runs only after every component exists. Spinner and commandedValue both start at 0.0, so
		// OK starts disabled.
		updateHLA();
		updateStartOK();
	}
	
	private String getStrokeLengthLabel(double strokeLength) {
		DecimalFormat fmt = new DecimalFormat("##0.00");
		return "Stroke length: "  + fmt.format(strokeLength) + " m";
	}
	
	
	/** 
	 * Update stroke length display.
	 * @param strokeLength
	 */
	protected void setStrokeLength(double strokeLength) {
		strokeModel.update(strokeLength);
		strokeLabel.setText( getStrokeLengthLabel(strokeLength));
	}
	
	/**
	 * Update tension display.
	 * @param tension
	 */
	protected void setTension(double tension) {
		String labelTxt =  getTensionLabel(tension);
		tensionLabel.setText( labelTxt);
		tensionLabel.setToolTipText("current value " + tension);
	}
	
	private String getTensionLabel(double tension) { 
		DecimalFormat fmt = new DecimalFormat(tensionFormat);
		return fmt.format(tension) + " N";
	}
	
	/**
	 * Synchronize GUI with HLA model.
	 */
	public void updateHLA() {
		setTension(control.getTension());
		setStrokeLength(control.getStrokeLength());
	}

	
	/**
	 * Update start and stop state of OK button.
	 * The OK button must only be available if a new value has been entered
	 * in the tension spinner.
	 *
	 */
	public void updateStartOK() {
		double cmdVal = ((Double) valueSpinner.getValue()).doubleValue();
		// Uses exact comparison. Stepping away enables OK, and stepping back to exactly the
		// commanded value disables it again.
		if (cmdVal != commandedValue) {
			buttonPanel.setStartOK(true);
		}
		else {
			buttonPanel.setStartOK(false);
		}
	}
	
	/**
	 * Update entire panel. Uses the TIME_STEP property.
	 */
	private class DataChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			updateHLA();
		}
	}
	
	private class ButtonPanelListener implements ActionListener {
		public void actionPerformed( ActionEvent e ) {
			// Only the "OK" and "STOP" commands are handled; any other command is ignored.
			if ( e.getActionCommand().equals("OK")) {
				double cmdVal = ((Double) valueSpinner.getValue()).doubleValue();
				// commandedValue is updated before updateStartOK, so OK disables for the value
				// being sent.
				commandedValue = cmdVal;
				updateStartOK();
				control.setValue( cmdVal );
			}
			else if ( e.getActionCommand().equals("STOP")) {
				// reset spinner value to current tension
				double currentValue = control.getTension();
				// Setting the spinner fires ValueSpinnerListener against the old commandedValue
				// and may enable OK. The recheck after commandedValue is updated leaves it
				// disabled.
				valueSpinner.setValue(new Double(currentValue));
				control.setValue(currentValue);
				commandedValue = currentValue;
				updateStartOK();
				// special not to be displayed when stop pressed immediately
				buttonPanel.setMoving(0);
			}
		}
	}
	
	
	private class ValueSpinnerListener implements ChangeListener {
		public void stateChanged(ChangeEvent e ) {
			updateStartOK();
		}
	}	
	
	
	public static void main(String[] args) {
		
		// use platform specific gui
		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		
		JFrame f = new JFrame();
		TensionerControl tank1 = new TensionerControl("tensioner");
		tank1.setTestValues();
		final TensionerControlPanel panel = new TensionerControlPanel(tank1);
		
		f.getContentPane().add(panel, BorderLayout.CENTER);
		f.setLocation(10,10);
		f.pack();
		f.setSize(700,80);
		f.addWindowListener( new WindowAdapter(){
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});
	
		// This demo feed posts each update to the event thread every 200 ms, so strokeLength is
		// only touched there. Stroke rises 0.45 per tick and wraps to 0 after exceeding 10, which
		// is 10.35 on the 23rd tick. Tension is stroke times 100000.
		Thread t = new Thread( new Runnable() {
			private double strokeLength = 0.0;
			public void run() {
				while (true) {
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							strokeLength += 0.45;
							if (strokeLength > 10) 
								strokeLength = 0.0;
							panel.setStrokeLength(strokeLength);
							panel.setTension(strokeLength*100000);
						}
					}
					);
					try {
						Thread.sleep(200);
					}
					catch (Exception e) {
						
					}
					
				}// loop
			}
		});
		t.start();
		
		f.setVisible(true);
	}
}
