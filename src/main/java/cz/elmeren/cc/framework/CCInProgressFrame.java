/*
 * A frame with a spinner and caption that runs a supplied process when it is first shown. The
 * first setVisible(true) hands the frame to the process and then flips returnAction to CLOSE, so
 * any later attempt to show it closes it instead; setReturnAction(RETRY) allows one more run.
 * start places it relative to the chain's parent and passes it to the chain.
 */
package cz.elmeren.cc.framework;

import java.awt.Font;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CCInProgressFrame extends CCBaseFrame {
    
    public CCInProgressFrame(Consumer<CCInProgressFrame> process) {
        this.initComponents();
        
        this.process = process;
    }
    
    /**
     * Defaults to RETRY so the first show runs the process.
     */
    private ReturnAction returnAction = ReturnAction.RETRY;
    private Consumer<CCInProgressFrame> process;

    public static enum ReturnAction {
        CLOSE, RETRY
    }

    public void setReturnAction(ReturnAction action) {
        this.returnAction = action;
    }

    /**
     * Posted with invokeLater so a process running off the event thread can update the caption;
     * the text appears on a later event cycle, not immediately.
     */
    public void setCaption(String text) {
        SwingUtilities.invokeLater(() -> {
            caption.setText(text);
        });
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (returnAction == ReturnAction.CLOSE) {
                close();
                return;
            } else {
                // The process runs on the calling thread before super.setVisible, so a process
                // that blocks here keeps the frame hidden until it returns.
                process.accept(this);
                returnAction = ReturnAction.CLOSE;
            }
        }
        super.setVisible(visible);
    }
    
    public void finish() {
        close();
    }
    
    public void start(CCWindowChain chain) {
        setLocationRelativeTo(chain.getParent());
        chain.nextWindow(this);
    }
    
    public static CCInProgressFrame prepareProcess(String caption, Consumer<CCInProgressFrame> process) {
        CCInProgressFrame f = new CCInProgressFrame(process);
        f.setCaption(caption);
        return f;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        spinner = new CCLoadingSpinner();
        caption = new JLabel();

        spinner.setRainbow(true);

        caption.setFont(new Font("Quicksand", Font.PLAIN, 18));
        caption.setHorizontalAlignment(SwingConstants.CENTER);
        caption.setText("Loading...");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The spinner is held at 136 pixels and centred by two gaps that start at 128 each and can
        // grow; the caption spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 128, Short.MAX_VALUE)
                        .addComponent(spinner, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 128, Short.MAX_VALUE))
                    .addComponent(caption, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(54, 54, 54)
                .addComponent(spinner, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
                .addGap(42, 42, 42)
                .addComponent(caption)
                .addContainerGap(27, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>

    // Variables declaration - do not modify
    private JLabel caption;
    private CCLoadingSpinner spinner;
    // End of variables declaration
}
