package tortara.app;

/**
 * Image file types that may be selected for processing, named as their upper-case extensions, each with the
 * MIME type that Files.probeContentType reports for that extension.
 */
public enum FileType {
    JPG("image/jpeg"), JPEG("image/jpeg"), PNG("image/png"), TIF("image/tiff"), TIFF("image/tiff"),
    NEF("image/x-nikon-nef");

    private final String mimeType;

    FileType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
