package tortara.app;

/**
 * Possible statuses of a processing run.
 */
public enum ProcessStatus {NONE, ABORT, DONE}
