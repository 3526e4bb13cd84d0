package norvanex.hla.controller.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import norvanex.hla.controller.ParameterControl;

public class ParameterControlPanel extends JPanel {
	private static final Double ZERO = new Double(0);
	private ParameterControl paramCtrl;
	private JLabel idLabel;
	private JSpinner valueSpinner;
	private ControllerButtonPanel2 buttonPanel;
	private String unit = "";
	private double setPointValue; 

	
	/**
	 * Construct a panel with a ParameterControl.
	 * @param paramCtrl
	 */
	public ParameterControlPanel(ParameterControl paramCtrl) {
		
		this.paramCtrl = paramCtrl;
		// Truncates toward zero to one decimal, matching the spinner step: 3.47 becomes 3.4 and
		// 0.09 becomes 0.0.
		setPointValue = (int) (paramCtrl.getValue() * 10) / 10.0;
		
		// 1. We have one childpanel that spans the entire parent panel
		setLayout(new BorderLayout());
		setBorder( 
				BorderFactory.createCompoundBorder(
						BorderFactory.createLoweredBevelBorder(), /* outer */
						BorderFactory.createEmptyBorder(4,4,4,4)  /* inner */
				)
		);
		
		
		// 2. Create childpanel that has all the indicator and controller
		// components
		
		JPanel panel1 = new JPanel();
		panel1.setLayout( new GridLayout(1,4,3,6));

		// a. ParameterControl ID
		idLabel = new JLabel(paramCtrl.getID());
		idLabel.setFont( idLabel.getFont().deriveFont(Font.BOLD) );
		idLabel.setToolTipText("contollable hla-id");
		
		// b. Create the set point spinner and
		// set a preferred size that is 30% wider than minimum size.
		SpinnerModel spm = new SpinnerNumberModel(setPointValue, 0.0, 1000.0, 0.1);
		// SpinnerNumberModel throws IllegalArgumentException when the initial value is outside 0.0
		// to 1000.0, so the truncated parameter value must lie in that range.
		valueSpinner = new JSpinner(spm);
		// The natural preferred size becomes the minimum. A spinner 50 pixels wide gets a
		// preferred width of 65 and a maximum of 80, both 6 pixels taller.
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
		
		
		// c. add elements to childpanel
		panel1.add(idLabel);
		panel1.add(spinnerPanel);
		
		add(panel1, BorderLayout.CENTER );
	}
	
	/**
	 * Call this method to apply the new setPoint.
	 */
	public void apply() {
		// The model was built from double arguments, so it holds Double values and this cast
		// succeeds.
		double cmdVal = ((Double) valueSpinner.getValue()).doubleValue();
		setPointValue = cmdVal;
		// Every call sends the value, even when it equals the previous set point.
		paramCtrl.setValue(cmdVal);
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
		ParameterControl param1 = new ParameterControl("xyz");
		param1.setTestValues();
		ParameterControlPanel panel = new ParameterControlPanel(param1);
		
		f.getContentPane().add(panel, BorderLayout.CENTER);
		f.setLocation(10,10);
		f.pack();
		f.setSize(700,80);
		f.addWindowListener( new WindowAdapter(){
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});
	
		f.setVisible(true);
	}
}
