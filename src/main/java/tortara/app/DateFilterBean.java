package tortara.app;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

/**
 * A bean holding the date range used to filter files, and the message describing it. Each change fires a
 * PropertyChangeEvent named startDate, endDate or message.
 */
public class DateFilterBean {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private Date startDate;
    private Date endDate;
    private String message;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        Date old = this.startDate;
        this.startDate = startDate;
        support.firePropertyChange("startDate", old, startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        Date old = this.endDate;
        this.endDate = endDate;
        support.firePropertyChange("endDate", old, endDate);
    }

    public void setMessage(String message) {
        String old = this.message;
        this.message = message;
        support.firePropertyChange("message", old, message);
    }
}
