/*
 * Runs each user-facing job end to end through the real window, building photos with TestPhotos in
 * a temporary directory and checking the resulting file names and log text. Steps that can open a
 * modal dialog are queued on the event thread, so the test thread stays free to read or answer
 * that dialog.
 */
package tortara.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tortara.app.FileMetadataExtractor;
import tortara.app.FileType;
import tortara.app.TestPhotos;

/**
 * One test for each job of the program, through its main window.
 */
class JobsTest extends GuiTest {

    @Test
    void startGreetsAndShowsFileTypesAndProgress() throws Exception {
        // The banner is printed to standard output during start, so output is redirected only
        // around start and restored in finally even if startup fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            start();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("*** Photo Image File Utility ***"));
        assertTrue(waitForLog("Hello!").contains(". Hello!\nSelect at least one each of - directory"));
        JList<?> types = onEdt(() -> find(frame.getContentPane(), JList.class));
        // The list model holds every FileType in declaration order, while only JPG is selected at
        // start.
        assertEquals(List.of(FileType.values()), onEdt(() -> IntStream.range(0, types.getModel().getSize())
                .mapToObj(i -> types.getModel().getElementAt(i)).toList()));
        assertEquals(List.of(FileType.JPG), onEdt(types::getSelectedValuesList));
        assertEquals("0%", onEdt(() -> find(frame.getContentPane(), JProgressBar.class).getString()));
    }

    @Test
    void selectSourceDirectoriesLogsThemAndWarnsWhenCancelled(@TempDir File root) throws Exception {
        File a = dir(root, "a");
        File b = dir(root, "b");
        start();
        selectSourceDirs(a, b);
        waitForLog("*** Source directories selected: ***\n" + a + "\n" + b + "\n");
        selectSourceDirs();
        assertEquals("No valid source directories selected!", warning());
    }

    @Test
    void renameJoinsTextDirectoryNameAndDate(@TempDir File root) throws Exception {
        File dir = dir(root, "trip");
        TestPhotos.photo(dir, "IMG_1.JPG", "2021:05:03 14:22:10");
        start();
        selectSourceDirs(dir);
        click(frame, "Process files");
        assertEquals("Select at least one file name option!", warning());
        // The trailing space is typed alone and refused with a warning, leaving hol in the field.
        type("hol ");
        assertTrue(warning().startsWith("Space is not a valid character."));
        waitFor(() -> find(frame.getContentPane(), JTextField.class).getText().equals("hol"));
        // Inserting x y as one edit is refused whole, so the field again holds only hol;
        // invokeLater is used because the warning dialog is modal.
        SwingUtilities.invokeLater(() -> find(frame.getContentPane(), JTextField.class).replaceSelection("x y"));
        assertTrue(warning().startsWith("x y is not a valid character."));
        waitFor(() -> find(frame.getContentPane(), JTextField.class).getText().equals("hol"));
        tickNameOption(0);
        tickNameOption(1);
        selectDateFormat("yyyy_MM_dd");
        String log = process();
        // Text, directory name, existing name and date are joined by hyphens in that order: hol,
        // trip, IMG_1 and 2021_05_03 from 2021:05:03, with the upper-case extension kept.
        assertEquals(List.of("hol-trip-IMG_1-2021_05_03.JPG"), names(dir));
        assertTrue(log.contains("*** RENAME Summary ***"), log);
        assertTrue(log.contains("TOTAL FILES PROCESSED: 1\nTOTAL FILES NOT PROCESSED (see Processing Details above): 0"));
    }

    @Test
    void copyGoesToSelectedDirectoryInDateSubDirectories(@TempDir File root) throws Exception {
        File src = dir(root, "src");
        File target = dir(root, "target");
        TestPhotos.photo(src, "a.jpg", "2021:05:03 14:22:10");
        start();
        selectSourceDirs(src);
        click(frame, "Copy");
        tickNameOption(1);
        click(frame, "Selected directory");
        click(frame, "Select a directory...");
        choose();
        assertEquals("No valid target directory selected to rename or copy to!", warning());
        click(frame, "Select a directory...");
        choose(target);
        click(frame, "Create sub-directories by date format");
        click(frame, "yyyy_MM");
        assertTrue(process().contains("*** COPY Summary ***"));
        // Copying leaves the source file in place, and the yyyy_MM sub-directory format puts the
        // copy under 2021_05 from the May 2021 shot date.
        assertEquals(List.of("a.jpg"), names(src));
        assertEquals(List.of("a.jpg"), names(new File(target, "2021_05")));
    }

    @Test
    void dateFilterKeepsPhotosInTheSavedRangeBothEndsIncluded(@TempDir File root) throws Exception {
        File dir = dir(root, "d");
        // a and b sit on the first and last second of the range, c one second past it, and d has
        // no date.
        TestPhotos.photo(dir, "a.jpg", "2021:05:03 00:00:00");
        TestPhotos.photo(dir, "b.jpg", "2021:05:10 23:59:59");
        TestPhotos.photo(dir, "c.jpg", "2021:05:11 00:00:00");
        TestPhotos.photo(dir, "d.jpg", null);
        start();
        selectSourceDirs(dir);
        type("in");
        JDialog d = saveDateFilter(date(2021, 5, 3), date(2021, 5, 10));
        waitFor(() -> dateLabel().equals("03-May-2021 to 10-May-2021"));
        JSpinner startSpinner = onEdt(() -> find(d.getContentPane(), JSpinner.class));
        // A start date after the end date brings a warning, and the spinner is set back to the end
        // date, 10 May.
        SwingUtilities.invokeLater(() -> startSpinner.setValue(date(2021, 6, 1)));
        assertEquals("Start date should be before or equal to end date!", warning());
        waitFor(() -> startSpinner.getValue().equals(date(2021, 5, 10)));
        click(d, "Cancel");
        waitFor(() -> !d.isShowing());
        String log = process();
        // a and b become in.jpg and in-1.jpg, one of them numbered because the other took the
        // name, and '-' sorts before '.'; c falls outside the range and d has no date, so both
        // keep their names.
        assertEquals(List.of("c.jpg", "d.jpg", "in-1.jpg", "in.jpg"), names(dir));
        assertTrue(log.contains("METADATA_DATE_NOT_FOUND"), log);
        assertEquals("03-May-2021 to 10-May-2021", onEdt(this::dateLabel));
    }

    @Test
    void abortStopsTheRunAndTheSummaryCountsWhatWasDone(@TempDir File root) throws Exception {
        File dir = dir(root, "many");
        // The source photo is written outside the processed directory, so only its 1500 copies are
        // processed; that many keeps the run going long enough to abort it part way.
        File photo = TestPhotos.photo(root, "p.jpg", "2021:05:03 14:22:10");
        int total = 1500;
        for (int i = 0; i < total; i++) {
            Files.copy(photo.toPath(), new File(dir, "p" + i + ".jpg").toPath());
        }
        start();
        selectSourceDirs(dir);
        selectDateFormat("yyyy");
        click(frame, "Process files");
        JDialog panel = dialog("Process Panel");
        // Abort is pressed only after the progress bar shows some work, so at least one file has
        // been renamed.
        waitFor(() -> find(frame.getContentPane(), JProgressBar.class).getValue() > 0);
        click(panel, "Abort");
        waitFor(() -> button(panel, "Close").isEnabled());
        String status = onEdt(() -> find(panel.getContentPane(), JTextArea.class).getText());
        assertTrue(status.contains("Process status is ABORT.\n") && status.contains("Process aborted.\n"), status);
        click(panel, "Close");
        String log = waitForLog("*** Process ABORTED ***");
        // With the yyyy format every processed file gets a name starting with 2021, so counting
        // those gives the files done before the abort, which the summary must match.
        long renamed = names(dir).stream().filter(n -> n.startsWith("2021")).count();
        assertTrue(renamed > 0 && renamed < total, "renamed " + renamed);
        assertTrue(log.contains("TOTAL FILES PROCESSED: " + renamed + "\n"), log);
    }

    @Test
    void printLogWritesTheLogToAFile() throws Exception {
        start();
        click(frame, "Print log");
        String log = waitForLog("*** Writing log done. ***");
        // The file name is taken from the log line that reports it; it is relative, so the file
        // lands in the working directory and is deleted in finally.
        String name = log.split("Writing log to file: ")[1].split("\n")[0];
        File file = new File(name);
        try {
            // The name is processlog_ followed by a four-digit number, five two-digit numbers and
            // a final run of digits, all joined by underscores.
            assertTrue(name.matches("processlog_\\d{4}(_\\d\\d){5}_\\d+\\.txt"), name);
            // The file holds the log as it was before the done line, ending with Log end.
            assertEquals(log.substring(0, log.indexOf("*** Writing log done.")) + "Log end.", Files.readString(file.toPath()));
        } finally {
            file.delete();
        }
    }

    @Test
    void clearSetsEveryOptionBack(@TempDir File root) throws Exception {
        start();
        selectSourceDirs(root);
        click(frame, "Copy");
        type("x");
        tickNameOption(0);
        tickNameOption(1);
        selectDateFormat("yyyy");
        click(frame, "Selected directory");
        click(frame, "Create sub-directories by date format");
        // The date filter is saved and its dialog cancelled, so Clear has a saved range to reset.
        click(saveDateFilter(date(2021, 5, 3), date(2021, 5, 10)), "Cancel");
        click(frame, "Clear");
        onEdt(() -> {
            // Clear restores Rename and Source directory, empties the type selection even though
            // JPG was selected at start, blanks the text, unticks every check box, selects the
            // first date format and disables the target and sub-directory controls.
            assertTrue(button(frame, "Rename").isSelected() && button(frame, "Source directory").isSelected());
            assertTrue(find(frame.getContentPane(), JList.class).isSelectionEmpty());
            assertEquals("", find(frame.getContentPane(), JTextField.class).getText());
            assertTrue(all(frame.getContentPane(), JCheckBox.class, JCheckBox::isSelected).isEmpty());
            assertEquals(0, find(frame.getContentPane(), JComboBox.class).getSelectedIndex());
            assertFalse(button(frame, "Select a directory...").isEnabled() || button(frame, "yyyy").isEnabled());
            assertEquals("No date filter set", dateLabel());
            String log = find(frame.getContentPane(), JTextArea.class).getText();
            assertTrue(log.endsWith("Specify optional date filter.\n") && !log.contains("Source directories"), log);
            return null;
        });
        click(frame, "Process files");
        assertEquals("No source directories selected!", warning());
    }

    @Test
    void metadataOfAPhotoIsShownAndANonImageWarns(@TempDir File root) throws Exception {
        File photo = TestPhotos.photo(root, "a.jpg", "2021:05:03 14:22:10");
        // A text file with a .jpg name, so only its content marks it as not an image.
        File notImage = new File(root, "notes.jpg");
        Files.writeString(notImage.toPath(), "not a photo");
        start();
        click(frame, "Get metadata for a file...");
        choose(photo);
        JDialog d = dialog("Image File Metadata");
        String text = onEdt(() -> find(d.getContentPane(), JTextArea.class).getText());
        assertEquals(FileMetadataExtractor.getMetaDataForGui(photo), text);
        assertTrue(text.contains(" Photo Shot Date : 2021:05:03 14:22:10\n"), text);
        onEdt(() -> {
            d.dispose();
            return null;
        });
        click(frame, "Get metadata for a file...");
        choose(notImage);
        assertTrue(warning().startsWith("An error occurred while reading the metadata for the file " + notImage));
    }

    @Test
    void doubleClickInTheLogOpensTheWholeLog() throws Exception {
        start();
        JTextArea log = onEdt(() -> find(frame.getContentPane(), JTextArea.class));
        // A synthetic event with a click count of 2 at (5, 5) acts as the double click; it is
        // dispatched later on the event thread because it opens a modal dialog.
        SwingUtilities.invokeLater(() -> log.dispatchEvent(new MouseEvent(log, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        JDialog d = dialog("Log");
        assertEquals(onEdt(log::getText), onEdt(() -> find(d.getContentPane(), JTextArea.class).getText()));
    }
}
