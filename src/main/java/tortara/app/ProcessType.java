package tortara.app;

/**
 * Processing options that application users may perform, for example, renaming or copying the source files.
 */
public enum ProcessType {RENAME, COPY}
