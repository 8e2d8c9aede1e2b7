package tortara.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;

/**
 * Drives the real main window under a display: starts it as its users do, finds its controls by their text
 * and answers its modal dialogs from the test thread.
 */
abstract class GuiTest {

    JFrame frame;

    void start() throws Exception {
        AppStarter.main(new String[0]);
        frame = waitFor(() -> (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f.getTitle().equals("Photo Image File Utility")).findFirst().orElse(null));
    }

    @AfterEach
    void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    static File dir(File root, String name) {
        File dir = new File(root, name);
        dir.mkdir();
        return dir;
    }

    static List<String> names(File dir) {
        return Arrays.stream(dir.list()).sorted().toList();
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    /** Polls on the event thread until the call gives a value other than null or false. */
    static <T> T waitFor(Callable<T> call) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            T value = onEdt(call);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        return fail("timed out");
    }

    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type) {
        return all(root, type, c -> true).get(0);
    }

    static AbstractButton button(Container root, String text) {
        return all(root, AbstractButton.class, b -> text.equals(b.getText())).get(0);
    }

    /** Clicks later on the event thread, as the click may open a modal dialog. */
    static void click(Container root, String text) throws Exception {
        AbstractButton b = onEdt(() -> button(root, text));
        SwingUtilities.invokeLater(b::doClick);
        onEdt(() -> null);
    }

    static JDialog dialog(Predicate<JDialog> test) throws Exception {
        return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> (JDialog) w).filter(test).findFirst().orElse(null));
    }

    static JDialog dialog(String title) throws Exception {
        return dialog(d -> d.getTitle().equals(title));
    }

    /** Reads the showing warning and closes it. */
    static String warning() throws Exception {
        JDialog d = dialog(MainGui.MSG_TITLE);
        return onEdt(() -> {
            d.dispose();
            return find(d.getContentPane(), JOptionPane.class).getMessage().toString();
        });
    }

    /** Answers the showing file chooser with the files, or cancels it when there are none. */
    static void choose(File... files) throws Exception {
        JDialog d = dialog(x -> !all(x.getContentPane(), JFileChooser.class, c -> true).isEmpty());
        onEdt(() -> {
            JFileChooser fc = find(d.getContentPane(), JFileChooser.class);
            if (files.length == 0) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFiles(files);
                fc.approveSelection();
            }
            return null;
        });
    }

    /** Waits until the log holds the text, and gives the whole log. */
    String waitForLog(String part) throws Exception {
        return waitFor(() -> {
            String log = find(frame.getContentPane(), JTextArea.class).getText();
            return log.contains(part) ? log : null;
        });
    }

    /** Types the text into the custom text field, one character at a time. */
    void type(String text) throws Exception {
        JTextField field = onEdt(() -> find(frame.getContentPane(), JTextField.class));
        for (String c : text.split("")) {
            onEdt(() -> {
                field.replaceSelection(c);
                return null;
            });
        }
    }

    /** Ticks "Use directory name" (0) or "Use existing file name" (1). */
    void tickNameOption(int index) throws Exception {
        onEdt(() -> {
            all(frame.getContentPane(), JCheckBox.class, b -> b.getText().isEmpty()).get(index).doClick();
            return null;
        });
    }

    void selectDateFormat(String format) throws Exception {
        onEdt(() -> {
            find(frame.getContentPane(), JComboBox.class).setSelectedItem(format);
            return null;
        });
    }

    /** The date filter label; call it on the event thread. */
    String dateLabel() {
        return all(frame.getContentPane(), JLabel.class, l -> l.getFont().getName().equals("Monospaced")).get(0).getText();
    }

    void selectSourceDirs(File... dirs) throws Exception {
        click(frame, "Select...");
        choose(dirs);
    }

    /** Presses Process files, waits for the run to end, closes the Process Panel and gives the log. */
    String process() throws Exception {
        click(frame, "Process files");
        JDialog panel = dialog("Process Panel");
        waitFor(() -> button(panel, "Close").isEnabled());
        click(panel, "Close");
        waitFor(() -> !panel.isShowing());
        return waitForLog("exit program.\n\n");
    }

    static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Opens the date filter dialog, sets the start and end dates, saves them and gives the dialog. */
    JDialog saveDateFilter(Date start, Date end) throws Exception {
        click(frame, "Date filter (optional)...");
        JDialog d = dialog("Date filter");
        onEdt(() -> {
            List<JSpinner> spinners = all(d.getContentPane(), JSpinner.class, s -> true);
            spinners.get(0).setValue(start);
            spinners.get(1).setValue(end);
            return null;
        });
        click(d, "Save");
        return d;
    }
}
