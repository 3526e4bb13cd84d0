/*
 * Checks that SliderGauge paints its pure-blue marker at the current value and not at the slider's
 * value, in both orientations. markerAt paints the gauge into an off-screen image and averages the
 * coordinates of the pure-blue pixels along the slider axis, turning that centroid into a fraction
 * of the length.
 */
package norvanex.hla.controller.gui.gauges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

class SliderGaugeTest {

	/** Where the blue current-value marker lies along the slider, as a fraction of its length from the minimum end. */
	private static double markerAt(SliderGauge g) {
		BufferedImage img = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = img.createGraphics();
		g.paint(gr);
		gr.dispose();
		double sum = 0;
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == 0x0000ff) {
					sum += g.getOrientation() == JSlider.HORIZONTAL ? x : y;
					n++;
				}
		double c = sum / n;
		// Vertical sliders have their minimum at the bottom, so the y fraction is flipped: a
		// centroid at y = 320 of 400 gives 1 - 0.8 = 0.2.
		return g.getOrientation() == JSlider.HORIZONTAL ? c / g.getWidth() : 1 - c / g.getHeight();
	}

	@Test
	void markerIsAtTheCurrentValueNotTheSetPoint() {
		for (int orientation : new int[] { JSlider.HORIZONTAL, JSlider.VERTICAL }) {
			SliderGauge g = new SliderGauge(orientation, 0, 100, 80);
			g.setSize(orientation == JSlider.HORIZONTAL ? 400 : 40, orientation == JSlider.HORIZONTAL ? 40 : 400);
			g.setCurrentValue(20);
			assertEquals(0.2, markerAt(g), 0.04, "orientation " + orientation);
			g.setCurrentValue(55.5);
			assertEquals(0.555, markerAt(g), 0.04, "orientation " + orientation);
			// Setting the current value twice must leave the slider value at the 80 given to the
			// constructor.
			assertEquals(80, g.getValue());
		}
	}
}
