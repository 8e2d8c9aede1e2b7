package tortara.gui;

import javax.swing.SwingUtilities;

/**
 * For running application.
 *
 */
public class AppStarter {

    /**
     * MainGui is constructed on the main thread; only createAndShowGUI is deferred to the event
     * dispatch thread.
     */
    public static void main(String[] args) {
        System.out.println("*** Photo Image File Utility ***");
        MainGui guiObj = new MainGui();
        // this ensures that the application GUI runs on the Swing event dispatch thread
        SwingUtilities.invokeLater(() -> guiObj.createAndShowGUI());
    }
}
