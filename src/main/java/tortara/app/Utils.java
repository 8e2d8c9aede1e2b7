package tortara.app;

import java.awt.Font;
import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * A utility class containing methods mostly used by the GUI part of this app.
 */
public class Utils {

    /**
     * A static-only utility that is never instantiated.
     */
    private Utils() {}
    
    /**
     * Returns a formatted button as part of the homogenized look and feel of the GUI.
     * @param text the button text to display
     * @param toolTip the button tool tip 
     * @return the formatted JButton
     */
    public static JButton getButton(String text, String toolTip) {
        JButton button = new JButton(text);
        button.setFont(getUiFont());
        button.setToolTipText(toolTip);
        return button;
    }
    
    /**
     * Returns a formatted label as part of the homogenized look and feel of the GUI.
     * @param text the JLabel text to display
     * @return the formatted JLabel
     */
    public static JLabel getLabel(String text) {
        var label = new JLabel(text);
        label.setFont(getUiFont());
        return label;
    }
    
    /**
     * Returns a formatted radio button as part of the homogenized look and feel of the GUI.
     * @param text the radio button text to display
     * @return the formatted JRadioButton
     */
    public static JRadioButton getRadio(String text) {
        var button = new JRadioButton(text);
        button.setFont(getUiFont());
        return button;
    }

    /**
     * Return the Font for use in the GUI which is centrally maintained and used by this class.
     * @return the UI Font
     */
    public static Font getUiFont() {
        // Every call returns a new Font with the same face and size, which keeps all components
        // uniform.
        return new Font("SansSerif", Font.PLAIN, 12);
    }
    
    /**
     * Creates a basic user instruction string showing the current date and time.
     * @return hello text string
     */
    public static String getHello() {
        return String.join("", List.of(getDateTimeStr(), ". Hello!\n", 
                "Select at least one each of - directory with files to be processed (renamed or copied), ",
                "file types and file name options. Specify optional date filter.", "\n"));
    }
    
    /**
     * Format the current date and time as GUI string.
     * @return formatted current date and time string
     */
    public static String getDateTimeStr() {
        // Rebuilding the time from hour and minute makes toString give "HH:mm", e.g. "17:07"
        // rather than "17:07:51.123".
        return String.join(" ", List.of(LocalDate.now().toString(), 
                LocalTime.of(LocalTime.now().getHour(), LocalTime.now().getMinute()).toString()));
    }

    /**
     * Get the file name devoid of extension.
     * @param file the file to get the file name for
     * @return the file name minus the extension
     */
    public static String getFileNameNoExtn(File file) {
        // The name must contain a dot. The last dot splits it, so "a.b.jpg" gives "a.b".
        return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    /**
     * Just get the file extension: does not include ".".
     * @param file the file to get the file extension for
     * @return the file extension
     */
    public static String getFileExtn(File file) {
        // "a.b.jpg" gives "jpg". A name without a dot comes back whole, since -1 + 1 = 0.
        return file.getName().substring(file.getName().lastIndexOf('.') + 1);
    }
    
}
