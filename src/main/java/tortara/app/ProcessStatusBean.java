package tortara.app;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A bean holding the status of a processing run, shared by the GUI and the background task. Each change fires
 * a PropertyChangeEvent carrying the old and new ProcessStatus.
 */
public class ProcessStatusBean {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private ProcessStatus status;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void setStatus(ProcessStatus status) {
        ProcessStatus old = this.status;
        this.status = status;
        support.firePropertyChange("status", old, status);
    }
}
