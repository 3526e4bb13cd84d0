/*
 * Draws a triangle with its tip at the centre of the box and its base on the bottom edge for UP or
 * on the right edge for LEFT. It is filled in the colour, then outlined.
 */
package norvanex.hla.controller.gui.gauges.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * A slider marker drawn as an arrow in a box of the given size, filled with its color and outlined
 * in black. The kind gives the way it points: 2 up, 3 left (a triangle in the far half of the box,
 * its tip at the centre, so a thumb under it stays visible).
 */
public class ThumbIcon implements Icon {
	public static final int UP = 2;
	public static final int LEFT = 3;

	private final int kind;
	private final int width;
	private final int height;
	private Color color = Color.gray;

	public ThumbIcon(int kind, int width, int height) {
		this.kind = kind;
		this.width = width;
		this.height = height;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Using one less than the size keeps the outline inside the box: for 11 by 11, w and h are
		// 10 and UP gives (5,5), (10,10), (0,10).
		int w = width - 1, h = height - 1;
		Polygon p = new Polygon();
		switch (kind) {
		case UP:
			p.addPoint(w / 2, h / 2); p.addPoint(w, h); p.addPoint(0, h);
			break;
		// Any kind other than UP draws the left-pointing arrow.
		default: // LEFT
			p.addPoint(w / 2, h / 2); p.addPoint(w, 0); p.addPoint(w, h);
			break;
		}
		p.translate(x, y);
		g.setColor(color);
		g.fillPolygon(p);
		g.setColor(Color.black);
		g.drawPolygon(p);
	}
}
