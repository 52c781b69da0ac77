/*
 * Draws an animated line across the component. Each paint advances the position by the time since
 * the previous paint and, while visible, requests another repaint, so the animation drives itself.
 */
package cz.elmeren.cc.framework;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A simple indeterminate loading bar, drawn in the foreground color.
 * It keeps animating while visible.
 * 
 * Line size can be changed:
 * <code>
 * bar.setLineSize(size);
 * </code>
 * 
 * When bidirectional, the bar reverses its direction after each pass:
 * <code>
 * bar.setBidirectional(bidirectionalBool);
 * </code>
 * 
 */
public class CCLoadingBar extends JComponent {

    public CCLoadingBar() {
        super();
        
        this.setMinimumSize(new Dimension(20, 2));
        this.setPreferredSize(new Dimension(20, 2));
    }
    
    @Override
    public void setVisible(boolean visible) {
        lastTime = 0L;
        startPercent = 0f;
        super.setVisible(visible);
    }

    private BasicStroke stroke = new BasicStroke(2f);
    private float startPercent = 0f;
    /**
     * 0 marks that no frame has been drawn yet, so the next paint adds no time.
     */
    private long lastTime = 0L;
    
    public float getLineSize() {
        return stroke.getLineWidth();
    }
    
    public void setLineSize(float size) {
        stroke = new BasicStroke(size);
    }
    
    private boolean bidirectional = false;
    public void setBidirectional(boolean value) {
        // Resetting dir makes every change start in the left-to-right direction.
        dir = true;
        this.bidirectional = value;
    }
    
    public boolean isBidirectional() {
        return this.bidirectional;
    }
    
    private boolean dir = true;
    
    @Override
    public void paintComponent(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;

        long time = System.currentTimeMillis();
        long delta = lastTime == 0L ? 0L : time - lastTime;
        // 0.075 percent per millisecond, so one pass of 100 percent takes about 1333 ms; the
        // modulo keeps any overshoot.
        startPercent += (delta * 0.075f);
        if (startPercent >= 100f) {
            startPercent %= 100f;
            if (bidirectional)
                dir = !dir;
        }

        g.setStroke(stroke);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        _g.setColor(getForeground());

        final int y = (int) (getHeight() / 2f - stroke.getLineWidth() / 2f);

        // For width 100: at 25 percent sx is 51 and disp 80, drawing from -29 to 51; at 75 percent
        // sx is 101 and disp 30, drawing from 71 to 101. The head crosses in the first half and
        // the tail catches up in the second.
        int sx = (int) (1 + (Math.min(1f, startPercent / 50f)) * getWidth());
        int disp = (int) ((0.8f - Math.max(0f, (startPercent - 50f) / 50f)) * getWidth());

        // The reversed direction mirrors the same segment from the right edge.
        if (dir)
            _g.drawLine(sx - disp, y, sx, y);
        else
            _g.drawLine(getWidth() - 1 - sx + disp, y, getWidth() - 1 - sx, y);

        lastTime = time;

        if (isVisible())
            repaint();
        else {
            // Matches the reset in setVisible, so the next time the bar is shown it starts from
            // the left with no stale time gap.
            lastTime = 0L;
            startPercent = 0f;
        }
    }

}
