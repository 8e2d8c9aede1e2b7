package tortara.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Creates window for image file metadata.
 *
 */
public class MetadataWindow {
    /**
     * Window with image metadata
     * @param owner app
     * @param fileMetadata displays in scroll pane
     */
    public MetadataWindow(JFrame owner, String fileMetadata){
        //set up metadata area
        JTextArea metadataTextArea = new JTextArea(fileMetadata);
        // A monospaced font keeps column-aligned metadata text lined up.
        metadataTextArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        metadataTextArea.setLineWrap(true);
        metadataTextArea.setWrapStyleWord(true);
        metadataTextArea.setMargin(new Insets(3, 3, 3, 3));
        metadataTextArea.setEditable(false);
        //add to pane to make scrollable
        JScrollPane metadataPane = new JScrollPane(metadataTextArea);
        metadataPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        metadataPane.setPreferredSize(new Dimension(600, 350));
        metadataPane.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(7, 7, 7, 7),
                BorderFactory.createLineBorder(Color.LIGHT_GRAY)
            )
        );
        //set up dialog
        JDialog dialog = new JDialog(owner, "Image File Metadata", true);
        // The dialog is modal and disposed on close, so the setVisible call below blocks until the
        // user closes it.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(metadataPane);
        // show the window next to main gui
        Point pt = owner.getLocationOnScreen();
        // Places the dialog 30 px right of and 30 px below the owner's top-left corner.
        pt.translate(30, 30);
        dialog.setLocation(pt);
        dialog.pack();
        dialog.setVisible(true);
    }
}
