package cz.elmeren.cc.framework;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A button whose right-hand strip opens the popup menu. Clicks left of the strip fire the normal
 * action.
 */
public class DropDownButton extends JButton {
	private static final int ARROW_MARGIN = 3;
	private JSeparator separator = new JSeparator(javax.swing.SwingConstants.VERTICAL);
	private BasicArrowButton arrow = new BasicArrowButton(BasicArrowButton.SOUTH);
	private JPopupMenu popupMenu;
	private Insets defaultInsets;

	public DropDownButton() {
		super();
		arrow.setOpaque(false);
		arrow.setBackground(new Color(0, true));
		arrow.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Read through super, so the widened right inset from the override is not included.
		defaultInsets = super.getInsets();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The boundary pixel counts as the button part, matching the <= test in the action
				// filter.
				if (e.getX() > getWidth() - getArrowSpace()) {
					if (popupMenu != null) {
						popupMenu.show(DropDownButton.this, 0, getHeight());
					}
				}
			}
		});
	}
	
	private int getArrowSpace() {
		// For a 24-pixel-high button this is 24 + 6 = 30.
		return getArrowSize() + 2 * ARROW_MARGIN;
	}
	
	private int getArrowSize() {
		return getHeight();
	}

	@Override
	public Insets getInsets() {
		Insets insets = super.getInsets();
		// Keeps half the default right inset and adds the arrow strip, so text stays clear of the
		// arrow. With a default right inset of 14 and height 24, this gives 7 + 30 = 37.
		insets.right = insets.right - defaultInsets.right + defaultInsets.right / 2 + getArrowSpace();
		return insets;
	}

	public void setPopupMenu(JPopupMenu pum) {
		popupMenu = pum;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	// click action filter that passes the event on only when the mouse is left of the drop down arrow
	@Override
	protected ActionListener createActionListener() {
		ActionListener handler = super.createActionListener();
		return e -> {
			// Only a mouse click on the arrow strip is filtered; keyboard and programmatic clicks
			// always pass.
			if (!(EventQueue.getCurrentEvent() instanceof MouseEvent me && me.getComponent() == DropDownButton.this)
					|| me.getX() <= getWidth() - getArrowSpace()) {
				handler.actionPerformed(e);
			}
		};
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A copy, so the translations below do not shift the border and children painted after.
		g = g.create();
		g.translate(getWidth() - getArrowSpace(), 0);
		Insets insets = getInsets();
		g.translate(0, insets.top);
		separator.setSize(2, getHeight() - insets.top - insets.bottom);
		separator.paint(g);
		// Centers the 20-pixel arrow in its slot: margin + half the arrow size - 10.
		g.translate((ARROW_MARGIN + getArrowSize() / 2) - 10, -insets.top);
		arrow.setSize(20, getHeight());
		arrow.paint(g);
		g.dispose();
	}
}
