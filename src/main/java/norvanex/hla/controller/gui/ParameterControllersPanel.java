/*
 * Builds one ParameterControlPanel per ParameterControl in the given list, lays them out in a
 * grid, and adds an Apply button below. The panels are also kept in a list that the Apply listener
 * walks, so one click pushes every panel's spinner value to its control. main builds 17 test
 * controls and shows them in a frame.
 */
package norvanex.hla.controller.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import norvanex.hla.controller.ParameterControl;

public class ParameterControllersPanel extends JPanel {

	JButton btnApply;
	ArrayList<ParameterControlPanel> panels =  new ArrayList<ParameterControlPanel>(); 
	
	public ParameterControllersPanel(List parameterCtrls){
		setLayout(new BorderLayout());
		
		// Rows are size/3 + 1, so 17 controls give 6 rows; with a nonzero row count GridLayout
		// works out the columns from the number of components.
		JPanel gridPanel = new JPanel(new GridLayout((parameterCtrls.size()/3)+1, 3));
		Iterator iter = parameterCtrls.iterator();
		while (iter.hasNext()) {
			// Every list element must be a ParameterControl, or this cast throws
			// ClassCastException.
			ParameterControl pctrl = (ParameterControl) iter.next();
			ParameterControlPanel pcp = new ParameterControlPanel(pctrl);
			gridPanel.add(pcp);
			panels.add(pcp);
		}
		
		btnApply = new JButton("Apply");
		btnApply.setEnabled(true);
		btnApply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Panels are applied in list order, and each one sends only its own spinner value.
				Iterator iter = panels.iterator();
				while(iter.hasNext()){
					ParameterControlPanel pcp = (ParameterControlPanel) iter.next();
					pcp.apply();
				}
			}
		});
		
		add(gridPanel, BorderLayout.CENTER);
		add(btnApply, BorderLayout.SOUTH);
			
	}
	
	public static void main(String[] args) {
		// construct a dummy list
		ArrayList<ParameterControl> pl = new ArrayList<ParameterControl>();
		for (int i = 0; i < 17; i++) {
			ParameterControl pc = new ParameterControl("Parameter " + i);
			pc.setTestValues();
			pl.add(pc);
		}
		
		JFrame frame = new JFrame("OPCON");
		JPanel p = new ParameterControllersPanel(pl);
		frame.getContentPane().add(p, BorderLayout.CENTER);
		frame.setLocation(100, 100);
		frame.pack();
		frame.setSize(900, 600);
		frame.setVisible(true);
		
		// Closing the window ends the whole JVM.
		frame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});
	}
}
