package tortara.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import tortara.app.ProcessStatus;
import tortara.app.ProcessStatusBean;
import tortara.app.Utils;

/**
 * Shows process progress and can abort it. Uses event-driven
 * progress updates.
 *
 */
public class ProcessPanelWindow {
    /**
     * Constructor
     * @param owner app
     * @param bean bean to listen to
     */
    public ProcessPanelWindow(JFrame owner, ProcessStatusBean bean){
        //set up dialog
        JDialog dialog = new JDialog(owner, "Process Panel", true);
        //set up buttons
        JButton closeBtn = Utils.getButton("Close",
            "Closes this window (after a stopped or completed process)");
        // Close stays disabled until the bean reports DONE, so the window cannot be left while the
        // process runs.
        closeBtn.setEnabled(false);
        //exit and close dialog
        closeBtn.addActionListener(event -> dialog.dispose());
        JButton abortBtn = Utils.getButton("Abort",
            "Aborts and stops the process in progress");
        //set up update text area
        JTextArea progressUpdate = new JTextArea(
            "Process in progress. Click Abort to stop.\n", 8, 60);
        progressUpdate.setFont(new Font("Monospaced", Font.PLAIN, 12));
        progressUpdate.setMargin(new Insets(5, 5, 5, 5));
        progressUpdate.setEditable(false);
        progressUpdate.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.LIGHT_GRAY),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        //set up button actions
        abortBtn.addActionListener(event -> {
            //mark the process as aborted in the bean
            bean.setStatus(ProcessStatus.ABORT);
            // Abort only flags the bean. The window stays open until a DONE status enables Close.
            progressUpdate.append("Process aborted.\n");
        });
        // Must be registered before the modal setVisible below, which blocks. Each event's new
        // value is cast to ProcessStatus, so the bean must fire only status values.
        bean.addPropertyChangeListener(event -> {
            //listen for status change to DONE
            ProcessStatus newStatus = (ProcessStatus)event.getNewValue();
            progressUpdate.append(String.join("",
                "Process status is ", newStatus.toString(), ".\n"));
            if (newStatus == ProcessStatus.DONE){
                //enable close after a short delay
                Timer timer = new Timer(100, null);
                timer.setRepeats(false);
                timer.addActionListener((ActionEvent timerEvent) -> {
                    //disable abort
                    abortBtn.setEnabled(false);
                    //enable close button
                    closeBtn.setEnabled(true);
                    progressUpdate.append("Close to exit and return to main window.\n");
                    timer.stop();
                });
                timer.start();
            }
        });
        //set up button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonPanel.add(abortBtn);
        buttonPanel.add(closeBtn);
        //set up main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(progressUpdate);
        mainPanel.add(buttonPanel);
        dialog.add(mainPanel);
        //disable close window button
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();
        // show the process window next to main gui
        Point pt = owner.getLocationOnScreen();
        pt.translate(30, 30);
        dialog.setLocation(pt);
        dialog.setVisible(true);
    }
}
