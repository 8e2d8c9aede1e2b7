/*
 * Checks the validation message of ProcessOptions for each option a run needs, using a helper that
 * fixes the arguments these checks do not vary.
 */
package tortara.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessOptionsTest {

    private static String validate(File[] dirs, List<FileType> types, String dateFormat, String customText,
            TargetType targetType, File moveDir) {
        return new ProcessOptions(dirs, types, dateFormat, false, false, customText, targetType, moveDir, false,
                "", null).getValidateMsg();
    }

    @Test
    void validateMsgNamesTheFirstMissingOption() {
        File[] dirs = {new File(".")};
        List<FileType> jpg = List.of(FileType.JPG);
        // Each of the first four calls lacks a single option, so each message can be tied to that
        // one gap.
        assertEquals("No source directories selected!", validate(new File[0], jpg, "yyyy", "", TargetType.SOURCE, null));
        assertEquals("Select at least one file extension!", validate(dirs, List.of(), "yyyy", "", TargetType.SOURCE, null));
        assertEquals("Select at least one file name option!", validate(dirs, jpg, "None", "", TargetType.SOURCE, null));
        assertEquals("A target directory must be selected for this option!",
                validate(dirs, jpg, "yyyy", "", TargetType.SPECIFIED, null));
        // A date format of None passes once custom text is given, and SPECIFIED passes with a
        // target directory, so the empty message means no error.
        assertEquals("", validate(dirs, jpg, "None", "trip", TargetType.SPECIFIED, dirs[0]));
    }
}
