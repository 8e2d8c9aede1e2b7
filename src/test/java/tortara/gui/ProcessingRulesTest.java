/*
 * Checks through the main window how names are chosen when a target name is taken or equals the
 * current one, and which files a run skips and logs instead of renaming.
 */
package tortara.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tortara.app.FileType;
import tortara.app.TestPhotos;

/**
 * The naming and skipping rules that renaming and copying rest on.
 */
class ProcessingRulesTest extends GuiTest {

    @Test
    void takenNamesAreNumberedAndUnchangedNamesAreNotRenamed(@TempDir File dir) throws Exception {
        for (String name : List.of("a.jpg", "b.jpg", "c.jpg")) {
            TestPhotos.photo(dir, name, "2021:05:03 14:22:10");
        }
        start();
        selectSourceDirs(dir);
        type("trip");
        process();
        // All three photos map to trip.jpg; one keeps it and the others are numbered -1 and -2,
        // and the sorted listing puts '-' before '.'.
        assertEquals(List.of("trip-1.jpg", "trip-2.jpg", "trip.jpg"), names(dir));
        onEdt(() -> {
            find(frame.getContentPane(), JTextField.class).setText("");
            return null;
        });
        // With the text cleared and only the existing name ticked, each file maps to its own name,
        // so nothing moves and the log says so.
        tickNameOption(1);
        String log = process();
        assertEquals(List.of("trip-1.jpg", "trip-2.jpg", "trip.jpg"), names(dir));
        assertTrue(log.contains(new File(dir, "trip.jpg") + " [NOT RENAMED] as source and target files are same."), log);
    }

    @Test
    void filesWithoutDateOrWithAnotherMimeTypeAreLoggedAndLeft(@TempDir File dir) throws Exception {
        File photo = TestPhotos.photo(dir, "nodate.jpg", null);
        // Files.probeContentType reports no MIME type for an upper-case .NEF here.
        Files.copy(photo.toPath(), new File(dir, "raw.NEF").toPath());
        start();
        selectSourceDirs(dir);
        onEdt(() -> {
            // Index 0 is JPG, as the list holds the FileType values in declaration order, so JPG
            // and NEF are selected together.
            find(frame.getContentPane(), JList.class).setSelectedIndices(new int[] {0, FileType.NEF.ordinal()});
            return null;
        });
        selectDateFormat("yyyy");
        String log = process();
        assertEquals(List.of("nodate.jpg", "raw.NEF"), names(dir));
        assertTrue(log.contains("METADATA_DATE_NOT_FOUND") && log.contains("MIME_TYPE_ERROR"), log);
        assertTrue(log.contains("TOTAL FILES PROCESSED: 0\nTOTAL FILES NOT PROCESSED (see Processing Details above): 2"));
    }
}
