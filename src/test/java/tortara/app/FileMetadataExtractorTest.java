/*
 * Checks the metadata extractor against photos built by TestPhotos: the formatted text shown in
 * the GUI, and the error raised when a photo has no original date.
 */
package tortara.app;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileMetadataExtractorTest {

    @Test
    void metadataForGuiNamesAndFormatsCameraSettings(@TempDir File dir) throws Exception {
        String text = FileMetadataExtractor.getMetaDataForGui(TestPhotos.photo(dir, "a.jpg", "2021:05:03 14:22:10"));
        for (String line : new String[] {"          Device : NIKON D750",
                "      Image Size : 64x48", "    Focal Length : 50mm", " Photo Shot Date : 2021:05:03 14:22:10",
                "        Aperture : f/2.8", "   Shutter Speed : 1/250s", "   Exposure Mode : Aperture-priority AE",
                " ISO Sensitivity : 200", "   Exposure Comp : -0.7EV", "        Metering : Multi-segment"}) {
            // Each expected line must equal a whole line of the text, so padding counts: every
            // label is right-aligned to 16 characters before " : ", and the rationals 28/10, 1/250
            // and -7/10 come out as f/2.8, 1/250s and -0.7EV.
            assertTrue(text.lines().anyMatch(line::equals), line + " in\n" + text);
        }
    }

    @Test
    void originalDateOfAPhotoWithoutOneIsNotFound(@TempDir File dir) throws Exception {
        File photo = TestPhotos.photo(dir, "a.jpg", null);
        RuntimeException e = assertThrows(RuntimeException.class, () -> FileMetadataExtractor.getOriginalDateStr(photo));
        assertTrue(e.getMessage().startsWith("METADATA_DATE_NOT_FOUND"), e.getMessage());
    }
}
