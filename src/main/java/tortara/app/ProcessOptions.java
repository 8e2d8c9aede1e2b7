/*
 * Bundles the user's processing choices, which the constructor sets once and getters read back.
 * The constructor normalises the date format so that an empty string means no date in the name,
 * and getValidateMsg and toString both rely on that. getValidateMsg reports the first missing
 * mandatory choice, and toString renders the active choices on one line.
 */
package tortara.app;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A POJO holding the selected processing options.
 */
public class ProcessOptions {
    private File[] srceDirs;
    private List<FileType> fileTypes;
    private String dateFormat;
    private String customText;
    private boolean inclFilename;
    private boolean inclDirname;
    private TargetType targetType;
    private File moveDir;
    private boolean dateDirOption;
    private String dateFilter;
    private String dateDirFormatStr;
    
    public ProcessOptions(File[] srceDirs, List<FileType> fileTypes, String dateFormatStr, boolean inclFilename,
            boolean inclDirname, String customText, TargetType targetType, File moveDir, boolean dateDirOption, 
            String dateFilter, String dateDirFormatStr) {
        this.srceDirs = srceDirs;
        this.fileTypes = fileTypes;
        // "None" becomes an empty format, which the "T" quoting below leaves empty. dateFormatStr
        // must be non-null, since equals is called on it.
        this.dateFormat = dateFormatStr.equals("None") ? "" : dateFormatStr;
        this.inclFilename = inclFilename;
        this.inclDirname = inclDirname;
        this.customText = customText;
        this.targetType = targetType;
        this.moveDir = moveDir;
        this.dateDirOption = dateDirOption;
        this.dateFilter = dateFilter;
        this.dateDirFormatStr = dateDirFormatStr;
        // Quote the "T" of ISO date-times such as 2023-06-24T17:07:51 so the pattern treats it as a literal.
        this.dateFormat = dateFormat.replace("T", "'T'");
    }

    public File[] getSrceDirs() {
        return srceDirs;
    }

    public List<FileType> getFileTypes() {
        return fileTypes;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean getInclFilename() {
        return inclFilename;
    }

    public boolean getInclDirname() {
        return inclDirname;
    }

    public String getCustomText() {
        return customText;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public File getMoveDir() {
        return moveDir;
    }

    public boolean getDateDirOption() {
        return dateDirOption;
    }

    public String getDateFilter() {
        return dateFilter;
    }

    public String getDateDirFormatStr() {
        return dateDirFormatStr;
    }

    /**
     * Check the selected options to validate we have all mandatory selections.
     * 
     * @return the validation message or an empty string if no issues found
     */
    public String getValidateMsg() {
        String msg;
        // Checks run in a fixed order and only the first failing message is returned. srceDirs,
        // fileTypes and customText must be non-null here.
        if (srceDirs.length == 0) {
            msg = "No source directories selected!";
        } else if (fileTypes.isEmpty()) {
            msg = "Select at least one file extension!";
        } else if (dateFormat.isEmpty()
                && !inclFilename
                && !inclDirname
                && customText.isEmpty()) {
            msg = "Select at least one file name option!";
        } else if (targetType == TargetType.SPECIFIED && Objects.isNull(moveDir)) {
            msg = "A target directory must be selected for this option!";
        } else {
            msg = "";
        }
        return msg;
    }

    @Override
    public String toString() {
        // Parts are joined with " | ". The file types and the target option always appear,
        // optional parts appear only when set, and the date filter is always last even when empty.
        List<String> list = new LinkedList<>();
        list.add(fileTypes.toString());
        if (!dateFormat.isEmpty()) {
            list.add(dateFormat);
        }
        if (inclDirname) {
            list.add("Includes directory name");
        }
        if (inclFilename) {
            list.add("Includes file name");
        }
        if (!customText.isEmpty()) {
            list.add("Custom text is " + customText);
        }
        list.add("Target directory option is " + targetType.toString() + (Objects.nonNull(moveDir) ? " " + moveDir.toString() : ""));
        if (dateDirOption) {
            list.add("Create sub-directories by date " + dateDirFormatStr);
        }
        list.add(dateFilter);
        return String.join(" | ", list);
    }
}
