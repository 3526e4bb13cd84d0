/*
 * Builds ParameterControllersPanel and TensionerControlPanel on controls that have test values,
 * then operates them as a user would. find walks the component tree to reach their spinners,
 * buttons, labels and progress bar. Tensioner overrides the measured tension and stroke, so the
 * test sets exactly what the panel reads.
 */
package norvanex.hla.controller.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import norvanex.hla.controller.ParameterControl;
import norvanex.hla.controller.TensionerControl;

/** The panels built headless, driven as a user drives them. */
class ControlPanelsTest {

	/**
	 * Searches depth first in component order. The parameter test relies on this to pair the i-th
	 * spinner with the i-th control.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		// Throws NoSuchElementException if no button has exactly that text.
		return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	@Test
	void applySetsEveryParameter() {
		List<ParameterControl> controls = new ArrayList<>();
		for (int i = 0; i < 17; i++) {
			ParameterControl pc = new ParameterControl("Parameter " + i);
			pc.setTestValues();
			controls.add(pc);
		}
		ParameterControllersPanel panel = new ParameterControllersPanel(controls);
		List<JSpinner> spinners = find(panel, JSpinner.class);
		assertEquals(17, spinners.size());
		for (int i = 0; i < 17; i++)
			spinners.get(i).setValue(0.5 * i);
		// Before Apply is clicked, the spinner changes have not reached the controls.
		assertEquals(0.0, controls.get(16).getValue());
		button(panel, "Apply").doClick();
		for (int i = 0; i < 17; i++)
			assertEquals(0.5 * i, controls.get(i).getValue(), "parameter " + i);
	}

	/** A tensioner whose measured tension and stroke the test sets. */
	static class Tensioner extends TensionerControl {
		double tension, stroke;
		Tensioner() {
			super("tensioner");
			setTestValues();
		}
		@Override public double getTension() { return tension; }
		@Override public double getStrokeLength() { return stroke; }
	}

	@Test
	void okOnlyForANewCommandAndStopResetsToTheTension() {
		Tensioner t = new Tensioner();
		t.tension = 3.0E5;
		TensionerControlPanel panel = new TensionerControlPanel(t);
		JSpinner spinner = find(panel, JSpinner.class).get(0);
		AbstractButton ok = button(panel, "OK");
		// OK is enabled only while the spinner differs from the last command sent.
		assertFalse(ok.isEnabled());
		spinner.setValue(5.0E4);
		assertTrue(ok.isEnabled());
		spinner.setValue(0.0);
		assertFalse(ok.isEnabled(), "back at the last command");

		spinner.setValue(1.0E5);
		ok.doClick();
		assertEquals(1.0E5, t.getValue());
		assertFalse(ok.isEnabled());

		spinner.setValue(2.0E5);
		// STOP sets both the spinner and the command to the measured tension of 3.0E5. That value
		// is now the last command, so OK is disabled.
		button(panel, "STOP").doClick();
		assertEquals(3.0E5, spinner.getValue());
		assertEquals(3.0E5, t.getValue());
		assertFalse(ok.isEnabled());
	}

	@Test
	void strokeBarAndLabelsFollowTheControlAtEachTimeStep() {
		Tensioner t = new Tensioner(); // stroke range 0 to 10 m: 20 bar divisions
		TensionerControlPanel panel = new TensionerControlPanel(t);
		JProgressBar bar = find(panel, JProgressBar.class).get(0);
		// Each division is 0.5 m and partial divisions are dropped, so 4.99 gives 9 and 5 gives
		// 10. Strokes outside the range stay at 0 and 20.
		double[][] strokeToBar = { { 4.99, 9 }, { 5, 10 }, { 10, 20 }, { 12, 20 }, { -1, 0 } };
		for (double[] sb : strokeToBar) {
			panel.setStrokeLength(sb[0]);
			assertEquals((int) sb[1], bar.getValue(), "stroke " + sb[0]);
		}

		t.stroke = 7.5;
		t.tension = 4.5E5;
		// The time change makes the panel read the stroke and tension again: 7.5 m gives 15
		// divisions, and 4.5E5 N is shown as 450E3 N.
		t.fireTimeChange(1.0);
		assertEquals(15, bar.getValue());
		List<String> texts = find(panel, JLabel.class).stream().map(JLabel::getText).toList();
		assertTrue(texts.contains("Stroke length: 7.50 m"), texts.toString());
		assertTrue(texts.contains("450E3 N"), texts.toString());
	}
}
