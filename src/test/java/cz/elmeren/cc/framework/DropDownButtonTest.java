/*
 * Checks CCDropdownButton in two ways. The first paints it into an off-screen image and reads one
 * pixel at its left edge. The second shows it in a frame and clicks near its right end with a
 * Robot, which needs a real screen and input. A click there must not fire the action, while a
 * programmatic doClick must fire it once.
 */
package cz.elmeren.cc.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import cz.elmeren.cc.TestWindows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Update card's drop-down button: its border where it belongs, its action by the click's place. */
class DropDownButtonTest {

    @AfterEach
    void disposeWindows() throws Exception {
        TestWindows.disposeAll();
    }

    @Test
    void borderIsPaintedAtTheButtonsEdge() throws Exception {
        // Same size as the button, so pixel column 0 is the button's own left edge.
        BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            CCDropdownButton button = new CCDropdownButton();
            button.setText("Update");
            button.setSize(120, 30);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            // Filled white first, so any pixel the button leaves unpainted stays white and the
            // assertion can tell the difference.
            g.fillRect(0, 0, 120, 30);
            button.paint(g);
            g.dispose();
        });
        // Column 0 at half height (15 of 30): a non-white pixel there shows the border reaches the
        // very edge.
        assertNotEquals(Color.WHITE.getRGB(), image.getRGB(0, 15), "left edge of the border");
    }

    @Test
    void onlyAMouseClickOnTheArrowHoldsTheActionBack() throws Exception {
        AtomicInteger fired = new AtomicInteger();
        // A one-element array lets the lambda on the event thread hand the button back to the test
        // thread.
        CCDropdownButton[] button = new CCDropdownButton[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            button[0] = new CCDropdownButton();
            button[0].setText("Update");
            button[0].addActionListener(e -> fired.incrementAndGet());
            frame.add(button[0]);
            frame.pack();
            frame.setVisible(true);
        });
        Robot robot = new Robot();
        // Waits until the frame is shown and laid out, so the screen location and size read next
        // are final.
        robot.waitForIdle();
        Point p = button[0].getLocationOnScreen();
        // Five pixels in from the right edge at mid height, the spot the test treats as the arrow.
        robot.mouseMove(p.x + button[0].getWidth() - 5, p.y + button[0].getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Lets the press and release be dispatched before the count is read.
        robot.waitForIdle();
        assertEquals(0, fired.get(), "a click on the arrow");

        // The pointer still rests on the arrow.
        SwingUtilities.invokeAndWait(button[0]::doClick);
        assertEquals(1, fired.get(), "a programmatic click");
    }
}
