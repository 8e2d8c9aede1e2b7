package tortara.app;

/**
 * Where the processed files go. SOURCE means the final "targets" will be the same directories as the "sources".
 * SPECIFIED means all the files go to one chosen directory regardless of their source directories.
 */
public enum TargetType {SOURCE, SPECIFIED}
