/*
 * Extends JSlider with a second value, currentValue, that the UI draws as a marker beside the
 * thumb; setCurrentValue stores it and repaints.
 */
package norvanex.hla.controller.gui.gauges;

import javax.swing.JSlider;

import norvanex.hla.controller.gui.gauges.plaf.SliderGaugeWindowsUI;

/**
 * A slider whose thumb is the set point (the slider's value) and which also shows a marker at the
 * current value of the unit it controls, painted by SliderGaugeWindowsUI.
 */
@SuppressWarnings("serial")
public class SliderGauge extends JSlider {
	private double currentValue;

	/**
	 * The UI is installed while the slider is horizontal and the orientation set afterwards:
	 * SliderGaugeWindowsUI sizes its markers from the horizontal thumb.
	 */
	public SliderGauge(int orientation, int min, int max, int value) {
		super(min, max, value);
		// The marker starts at the thumb's position.
		currentValue = value;
		setOrientation(orientation);
	}

	/**
	 * JSlider's constructor calls this, so every gauge gets SliderGaugeWindowsUI whatever the
	 * current look and feel.
	 */
	@Override
	public void updateUI() {
		setUI(new SliderGaugeWindowsUI(this));
	}

	public double getCurrentValue() {
		return currentValue;
	}

	/**
	 * Moves the current-value marker.
	 */
	public void setCurrentValue(double currentValue) {
		this.currentValue = currentValue;
		repaint();
	}
}
