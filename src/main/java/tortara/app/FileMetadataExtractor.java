/*
 * Reads a photo's embedded metadata through Apache Commons Imaging and turns it into text: either
 * the bare original capture timestamp or a block of labelled lines for display. Both public
 * methods work on the string form of each metadata item. getMetaDataForGui takes the text before
 * the first colon as the field name and the rest as its value. fieldNamesMap chooses which fields
 * are kept and gives each its label. The three code tables turn numeric codes into words.
 */
package tortara.app;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.common.ImageMetadata.ImageMetadataItem;

/**
 * A utility class to get metadata, including original date / time captured, from the specified photo.
 */
public class FileMetadataExtractor {

    /**
     * Private so the class is used only through its static methods.
     */
    private FileMetadataExtractor() {}
    /**
     * Get the original creation date / time as originally set in the device by the user. This comes from metadata in the image file.
     * @param file the photo to read the date from
     * @return A string containing the original date / time stamp extracted from the image file.
     * @throws org.apache.commons.imaging.ImagingException from Imaging.getMetadata.
     * @throws java.io.IOException from Imaging.getMetadata.
     */
    public static String getOriginalDateStr(File file) throws ImagingException, IOException {
        // Scans the metadata items and keeps the first whose text mentions DateTimeOriginal,
        // stripping the label, quotes and outer spaces. An item such as "DateTimeOriginal:
        // '2023:06:24 17:07:51'" yields "2023:06:24 17:07:51". When no item matches, a
        // RuntimeException naming the file is thrown instead of returning null.
        return Imaging.getMetadata(file).getItems().stream()
                .filter(item -> item.toString().contains("DateTimeOriginal"))
                .map(item -> item.toString().replace("DateTimeOriginal:", "").replaceAll("'", "").trim())
                .findFirst()
                .orElseThrow(() -> new RuntimeException("METADATA_DATE_NOT_FOUND The image file's DateTimeOriginal "
                + "meta data value not found: " + file.getName()));
    }

    /**
     * Turns a missing metadata object into a RuntimeException naming the file, so the display loop
     * never iterates over null.
     */
    private static List<? extends ImageMetadataItem> getMetaDataItems(File file) throws ImagingException, IOException {
        ImageMetadata metadata = Imaging.getMetadata(file);
        if (Objects.isNull(metadata)) {
            throw new RuntimeException("No image metadata available for this file: " + file);
        }
        return metadata.getItems();
    }

    /**
     * Code tables keyed by the raw value text; a code not listed here comes back from get as null.
     */
    private static final Map<String, String> METERING_MODES = Map.of("0", "Unknown", "1", "Average", "2", "Center-weighted average", 
            "3", "Spot", "4", "Multi-spot", "5", "Multi-segment", "6", "Partial");
    private static final Map<String, String> COMPRESSION = Map.of("1", "Uncompressed", "6", "JPEG (old-style)", "7", "JPEG", "34713", "Nikon NEF Compressed");
    private static final Map<String, String> EXPOSURE_PROGRAM = Map.of("0", "Not Defined", "1", "Manual", "2", "Program AE", "3", "Aperture-priority AE", 
            "4", "Shutter speed priority AE", "5", "Creative (Slow speed)", "6", "Action (High speed)", "7", "Portrait", "8", "Landscape",
            "9", "Bulb");
    /**
     * Maps raw field names to display labels. Every label must also be seeded in
     * getMetaDataForGui's map, or its line would be appended after the others instead of taking
     * its fixed place.
     */
    private static Map<String, String> fieldNamesMap = new HashMap<>();
    static {
        fieldNamesMap.put("Model", "Device"); 
        fieldNamesMap.put("LensModel", "Lens"); 
        fieldNamesMap.put("FocalLength", "Focal Length");
        fieldNamesMap.put("DateTimeOriginal", "Photo Shot Date"); 
        fieldNamesMap.put("Unknown Tag (0x9011)", "Time Zone"); 
        fieldNamesMap.put("Compression", "Image Quality"); 
        fieldNamesMap.put("FNumber", "Aperture"); 
        fieldNamesMap.put("ExposureTime", "Shutter Speed"); 
        fieldNamesMap.put("ExposureProgram", "Exposure Mode"); 
        fieldNamesMap.put("PhotographicSensitivity", "ISO Sensitivity"); 
        fieldNamesMap.put("ExposureCompensation", "Exposure Comp"); 
        fieldNamesMap.put("MeteringMode", "Metering");
        // Width and length share one label so the two raw values end up as a single "WxH" entry.
        fieldNamesMap.put("ExifImageWidth", "Image Size"); 
        fieldNamesMap.put("ExifImageLength", "Image Size"); 
    }

    /**
     * Creates a name / value pair string showing some metadata that is meaningful to photographers.
     * @param file the photo to get metadata for
     * @return the preformatted metadata string
     * @throws org.apache.commons.imaging.ImagingException from the getMetaDataItems method.
     * @throws java.io.IOException from the getMetaDataItems method.
     */
    public static String getMetaDataForGui(File file) throws ImagingException, IOException {
        // Converts bytes to mebibytes shown with up to two decimals and no trailing zeros, so
        // 1,572,864 bytes gives "1.5 MB" and 5,242,880 gives "5 MB".
        double sizeMb = file.length() / 1024.0 / 1024.0;
        String sizeStr = new DecimalFormat("##.##").format(sizeMb) + " MB";
        // Seeding every label in display order fixes the output order whatever order the metadata
        // items come in, and labels with no matching field print with an empty value.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("File", file.getPath());
        map.put("Size", sizeStr);
        map.put("Device", ""); 
        map.put("Lens", ""); 
        map.put("Image Size", ""); 
        map.put("Focal Length", ""); 
        map.put("Photo Shot Date", ""); 
        map.put("Time Zone", ""); 
        map.put("Image Quality", ""); 
        map.put("Aperture", ""); 
        map.put("Shutter Speed", ""); 
        map.put("Exposure Mode", ""); 
        map.put("ISO Sensitivity", ""); 
        map.put("Exposure Comp", ""); 
        map.put("Metering", "");
        // Holds width then length until both have been seen, since they arrive as separate items.
        String[] imageSize = new String[2];
        
        for (ImageMetadataItem item : getMetaDataItems(file)) {
            String itemStr = item.toString();
            // Splitting on every colon leaves parts[1] holding only the text up to the next colon,
            // which is why the date cases below rebuild the value from the whole item text.
            String[] parts = itemStr.split(":");
            String fieldName = "";
            if (parts.length > 0) {
                fieldName = parts[0];
            }

            if (fieldNamesMap.containsKey(fieldName)) {
                String displayName = fieldNamesMap.get(fieldName);
                String value = parts[1].trim();
                // Kept fields without a case here, such as PhotographicSensitivity, print the
                // trimmed text after the first colon.
                switch (fieldName) {
                    case "Model":
                        value = value.replaceAll("'", "").trim();
                        break;
                    case "LensModel":
                        // Keeps only the text before the first comma.
                        String[] lensParts = value.split(",");
                        if (lensParts.length > 0) {
                            value = lensParts[0].trim();
                        }
                        break;
                    case "FocalLength":
                        value =  value + "mm";
                        break;
                    case "DateTimeOriginal":
                        // With parts[1] alone, "DateTimeOriginal: '2023:06:24 17:07:51'" would
                        // give just "'2023"; removing the label from the full text keeps
                        // "2023:06:24 17:07:51".
                        value = itemStr.replace("DateTimeOriginal:", "").replaceAll("'", "").trim();
                        break;
                    case "Unknown Tag (0x9011)":
                        value = itemStr.replace("Unknown Tag (0x9011):", "").replaceAll("'", "").trim();
                        break;
                    case "ExifImageWidth":
                        imageSize[0] = value;
                        break;
                    case "ExifImageLength":
                        imageSize[1] = value;
                        break;
                    case "ExposureProgram":
                        // Code lookups, e.g. "3" under ExposureProgram becomes "Aperture-priority
                        // AE".
                        value = EXPOSURE_PROGRAM.get(value);
                        break;
                    case "MeteringMode":
                        value = METERING_MODES.get(value);
                        break;
                    case "Compression":
                        value = COMPRESSION.get(value);
                        break;
                    case "ExposureTime":
                        // A fraction keeps only its first space-separated token, so "1/250
                        // (0.004)" becomes "1/250s"; a value without "/" just gets the suffix.
                        if (value.contains("/")) {
                            value = value.split(" ")[0].trim();
                        }
                        value = value + "s";
                        break;
                    case "FNumber":
                        // Takes the bracketed decimal from the second token, so "28/10 (2.8)"
                        // becomes "f/2.8".
                        if (value.contains("(") && value.contains(")")) {
                            value = value.split(" ")[1].replace("(", "").replace(")", "").trim();
                        }
                        value = "f/" + value;
                        break;
                    case "ExposureCompensation":
                        // Same extraction as for FNumber, so "-1/3 (-0.333)" becomes "-0.333EV".
                        if (value.contains("(") && value.contains(")")) {
                            value = value.split(" ")[1].replace("(", "").replace(")", "").trim();
                        }
                        value = value + "EV";
                        break;
                }
                // The combined value is built only once both dimensions are known, e.g. "6000" and
                // "4000" give "6000x4000". Until then the first dimension seen is stored raw, and
                // the later item overwrites it.
                if (displayName.equals("Image Size") && Arrays.stream(imageSize).allMatch(element -> Objects.nonNull(element))) {
                    value = imageSize[0].trim() + "x" + imageSize[1].trim();
                }
                // Putting an existing key keeps its seeded position; if a field occurs more than
                // once, the last occurrence's value is the one printed.
                map.put(displayName, value);
            }
        }
        // Each label is right-aligned in 16 characters before " : ", so "Size" is preceded by
        // twelve spaces.
        return map.entrySet().stream()
                .map(entry -> String.format("%1$16s : %2$s", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining("\n"));
    }
}
