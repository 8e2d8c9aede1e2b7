/*
 * Shows a given progress text in a read-only, word-wrapped, monospaced text area inside a scroll
 * pane in a modal dialog positioned relative to the owner frame. The constructor builds and shows
 * everything, and it returns only after the dialog is closed.
 */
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
 * Creates progress log window.
 *
 */
public class LogWindow {

	public LogWindow(JFrame owner, String progressUpdate) {
        //set up progress log area
		JTextArea progressTextArea = new JTextArea(progressUpdate);
		progressTextArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
		progressTextArea.setLineWrap(true);
		progressTextArea.setWrapStyleWord(true);
		progressTextArea.setMargin(new Insets(3, 3, 3, 3));
		progressTextArea.setEditable(false);
        //add to pane to make scrollable
		JScrollPane logPane = new JScrollPane(progressTextArea);
		logPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// pack uses this preferred size of 950 by 500 pixels for the dialog. Longer text scrolls,
		// and the vertical bar is always visible.
		logPane.setPreferredSize(new Dimension(950, 500));
		logPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(7, 7, 7, 7),
                BorderFactory.createLineBorder(Color.LIGHT_GRAY)
            )
        );
        //set up dialog
		JDialog dialog = new JDialog(owner, "Log", true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.add(logPane);
        // show the window
        Point pt = owner.getLocationOnScreen();
        // Places the dialog 150 px left of and 50 px below the owner's top-left corner. The owner
        // must be showing on screen, or getLocationOnScreen throws.
        pt.translate(-150, 50);
        dialog.setLocation(pt);
        dialog.pack();
        dialog.setVisible(true);
	}

}
