/*
 * Collects the results of one processing run. The caller updates the public counters and
 * collections directly while processing. toString then prints a six-line summary built from them
 * and the source directories, option text and process name given to the constructor.
 */
package tortara.app;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A POJO used for storing processing results.
 */
public class ProcessStats {
    private File[] srceDirs;
    private String optionsStr;
    private String processTypeStr;
    public int notProcessedCount;
    public int processedFileCount;
    /**
     * A LinkedHashSet, so each target directory is listed once, in the order it was first added.
     */
    public Set<File> targetDirs = new LinkedHashSet<>();
    /**
     * toString leaves these entries out of the summary.
     */
    public List<String> details = new LinkedList<>();
    
    /**
     * Constructor.
     * @param srceDirs the source directories to process
     * @param optionsStr the processing options in effect
     * @param processTypeStr copy or rename
     */
    public ProcessStats(File[] srceDirs, String optionsStr, String processTypeStr) {
        this.srceDirs = srceDirs;
        this.optionsStr = optionsStr;
        this.processTypeStr = processTypeStr;
    }

    @Override
    public String toString() {
        return String.join("\n", list());
    }

    private List<String> list() {
        // Builds a new list on each call, so the summary always reflects the current counters and
        // target directories.
        return new LinkedList<>(List.of(
                "*** " + processTypeStr + " Summary ***",
                "SRCE DIRS: " + Arrays.toString(srceDirs),
                "PROCESS OPTIONS: " + optionsStr,
                "TARGET DIRS: " + targetDirs,
                "TOTAL FILES PROCESSED: " + Integer.toString(processedFileCount),
                "TOTAL FILES NOT PROCESSED (see Processing Details above): " + Integer.toString(notProcessedCount)));
    }
}
