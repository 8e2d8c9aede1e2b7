/*
 * Builds JPEG fixtures: a blank image is encoded with ImageIO, then Commons Imaging writes it out
 * again with an EXIF block holding a fixed set of camera tags and an optional original date.
 */
package tortara.app;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Makes small JPEG photos for the tests, with the EXIF tags that the program reads.
 */
public final class TestPhotos {

    private TestPhotos() {}

    /**
     * Writes a 64x48 JPEG with camera settings and, unless dateTimeOriginal is null, its original date.
     */
    public static File photo(File dir, String name, String dateTimeOriginal) throws Exception {
        // The image is encoded in memory first, because the EXIF rewriter takes the complete JPEG
        // bytes as its input.
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        TiffOutputSet set = new TiffOutputSet();
        // The model tag goes in the root TIFF directory and the rest in the EXIF sub-directory;
        // the extractor test expects them as the Device line and the other camera settings.
        set.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_MODEL, "NIKON D750");
        TiffOutputDirectory exif = set.getOrCreateExifDirectory();
        exif.add(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH, new RationalNumber(50, 1));
        exif.add(ExifTagConstants.EXIF_TAG_FNUMBER, new RationalNumber(28, 10));
        exif.add(ExifTagConstants.EXIF_TAG_EXPOSURE_TIME, new RationalNumber(1, 250));
        exif.add(ExifTagConstants.EXIF_TAG_EXPOSURE_COMPENSATION, new RationalNumber(-7, 10));
        exif.add(ExifTagConstants.EXIF_TAG_EXPOSURE_PROGRAM, (short) 3);
        exif.add(ExifTagConstants.EXIF_TAG_METERING_MODE, (short) 5);
        exif.add(ExifTagConstants.EXIF_TAG_ISO, (short) 200);
        exif.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH, (short) 64);
        exif.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, (short) 48);
        // A null date leaves the tag out, giving the photo that the METADATA_DATE_NOT_FOUND checks
        // rely on.
        if (dateTimeOriginal != null) {
            exif.add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, dateTimeOriginal);
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The lossless rewrite keeps the encoded image data and writes it with the built EXIF
            // set to the file.
            new ExifRewriter().updateExifMetadataLossless(plain.toByteArray(), out, set);
        }
        return file;
    }
}
