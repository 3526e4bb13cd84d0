/*
 * Shows two SliderGauges whose marker chases the thumb: a Swing Timer fires every 100 ms and moves
 * each gauge's current value toward its set point by at most 0.5. All widgets are built and
 * changed on the event thread.
 */
package examples;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import norvanex.hla.controller.gui.gauges.SliderGauge;

/**
 * A horizontal and a vertical SliderGauge in a window. The thumb is the set point (drag it); the
 * blue marker is the current value, which follows the set point at 5 units a second.
 */
public class SliderGaugeExample {
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			SliderGauge horizontal = new SliderGauge(JSlider.HORIZONTAL, 0, 100, 70);
			SliderGauge vertical = new SliderGauge(JSlider.VERTICAL, 0, 100, 30);
			for (SliderGauge g : new SliderGauge[] { horizontal, vertical }) {
				// Both start at 50, away from their set points 70 and 30, so the markers move at
				// once.
				g.setCurrentValue(50);
				g.setMajorTickSpacing(20);
				g.setPaintTicks(true);
				g.setPaintLabels(true);
			}
			new Timer(100, e -> {
				for (SliderGauge g : new SliderGauge[] { horizontal, vertical }) {
					double d = g.getValue() - g.getCurrentValue();
					// The step is clamped to ±0.5 per tick: going from 50 to the set point 70
					// takes 40 ticks, which is 4 s.
					g.setCurrentValue(g.getCurrentValue() + Math.max(-0.5, Math.min(0.5, d)));
				}
			}).start();

			JFrame f = new JFrame("SliderGauge");
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			f.getContentPane().add(horizontal, BorderLayout.CENTER);
			f.getContentPane().add(vertical, BorderLayout.EAST);
			f.setSize(420, 260);
			f.setVisible(true);
		});
	}
}
