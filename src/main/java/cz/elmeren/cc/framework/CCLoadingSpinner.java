package cz.elmeren.cc.framework;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * An indeterminate spinning arc, drawn in the foreground color. Like {@link CCLoadingBar}, it
 * keeps animating while visible.
 *
 * When rainbow, the arc cycles through the colors instead:
 * <code>
 * spinner.setRainbow(true);
 * </code>
 */
public class CCLoadingSpinner extends JComponent {

    private boolean rainbow = false;

    public CCLoadingSpinner() {
        super();

        setForeground(new Color(0, 102, 204));
        setPreferredSize(new Dimension(48, 48));
    }

    public void setRainbow(boolean value) {
        this.rainbow = value;
    }

    @Override
    public void paintComponent(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;

        long time = System.currentTimeMillis();
        int size = Math.min(getWidth(), getHeight());
        // The line grows with the spinner, but never below 2 px.
        float lineSize = Math.max(2f, size / 12f);
        int inset = (int) Math.ceil(lineSize);

        g.setStroke(new BasicStroke(lineSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // One turn a second; a rainbow passes through every hue in four seconds.
        g.setColor(rainbow ? Color.getHSBColor((time % 4000) / 4000f, 0.8f, 0.9f) : getForeground());
        g.drawArc((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                size - 2 * inset, size - 2 * inset, (int) (-(time % 1000) * 360 / 1000), 270);

        // Each paint schedules the next one, so the spinner turns while visible.
        if (isVisible())
            repaint();
    }
}
