/*
 * Draws a one-pixel line in the given color but reports the constructor's insets, so the space it
 * reserves does not depend on the line.
 */
package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class TransientLineBorder extends LineBorder {
	private final Insets insets;

	public TransientLineBorder(Color color, Insets insets) {
		super(color);
		this.insets = insets;
	}
	

	@Override
	public Insets getBorderInsets(Component c, Insets i) {
		i.set(insets.top, insets.left, insets.bottom, insets.right);
		return i;
	}
}
