package norvanex.hla.controller.gui.gauges.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

import norvanex.hla.controller.gui.gauges.SliderGauge;

/**
 * PLAF for paint with two indicators.
 */
public class SliderGaugeWindowsUI extends BasicSliderUI {

	/**
	 * Current-value indicator icons, created in installUI and painted over the normal thumb.
	 */
	Icon horizCurrentThumbIcon;
	Icon vertCurrentThumbIcon;

	/**
	 * Constructs a UI without a slider.
	 */
	public SliderGaugeWindowsUI() {
		super(null);
	}

	/**
	 * Constructs a UI for the specified slider.
	 * 
	 * @param b
	 *            the slider
	 */
	public SliderGaugeWindowsUI(SliderGauge b) {
		super(b);
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);

		// Must follow super.installUI, which lays out thumbRect. The vertical icon swaps width and
		// height.
		horizCurrentThumbIcon = new ThumbIcon(ThumbIcon.UP,
				thumbRect.width, thumbRect.height);
		((ThumbIcon) horizCurrentThumbIcon).setColor(Color.blue);
		vertCurrentThumbIcon = new ThumbIcon(ThumbIcon.LEFT,
				thumbRect.height, thumbRect.width);
		((ThumbIcon) vertCurrentThumbIcon).setColor(Color.blue);
	}

	/**
	 * Paints the thumb and the track.
	 * 
	 * @param g
	 *            the graphics to use
	 * @param c
	 *            the component
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		// Painted after the base slider so the indicator lies on top of track and thumb.
		super.paint(g, c);
		// paint the current
		paintCurrent(g);

	}

	/**
	 * Paints the current indicator
	 * 
	 * @param g
	 *            the graphics to use
	 */
	public void paintCurrent(Graphics g) {
		Rectangle bounds = new Rectangle();
		bounds.width = thumbRect.width;
		bounds.height = thumbRect.height;
		int position;
		if (slider.getOrientation() == JSlider.HORIZONTAL) {
			position = xPositionForValue(((SliderGauge) slider)
					.getCurrentValue());
			// Centres the icon on the value position, e.g. width 11 at x 50 gives a left edge of
			// 45.
			bounds.x = position - (thumbRect.width / 2);
			bounds.y = trackRect.y;
		} else {
			position = yPositionForValue((int) Math.round(((SliderGauge) slider).getCurrentValue()));
			bounds.x = trackRect.x;
			bounds.y = position - (bounds.height / 2);
		}

		// Translated so the icon paints at 0,0. The reverse translate below keeps later painting
		// on this Graphics unshifted.
		g.translate(bounds.x, bounds.y);

		if (slider.getOrientation() == JSlider.HORIZONTAL) {
			horizCurrentThumbIcon.paintIcon(slider, g, 0, 0);
		} else {
			vertCurrentThumbIcon.paintIcon(slider, g, 0, 0);
		}

		g.translate(-bounds.x, -bounds.y);
	}

	/**
	 * Returns the calculated x location for a value on a horizontal slider.
	 * This returns pixels from the "left".
	 */
	protected int xPositionForValue(double value) {
		// Takes a double so fractional current values fall between integer steps. E.g. track x 10,
		// width 101, range 0 to 100 gives 1.01 px per unit; value 50 maps to 10 + round(50.5) =
		// 61.
		double min = slider.getMinimum();
		double max = slider.getMaximum();
		double trackLength = trackRect.width;
		double valueRange = max - min;
		double pixelsPerValue = trackLength / valueRange;
		int trackLeft = trackRect.x;
		int trackRight = trackRect.x + (trackRect.width - 1);
		double xPosition;

		if (!drawInverted()) {
			xPosition = trackLeft;
			xPosition += Math.round(pixelsPerValue * (value - min));
		} else {
			xPosition = trackRight;
			xPosition -= Math.round(pixelsPerValue * (value - min));
		}

		// Clamped so values outside minimum and maximum stay on the track.
		xPosition = Math.max(trackLeft, xPosition);
		xPosition = Math.min(trackRight, xPosition);

		return (int) xPosition;
	}

}
