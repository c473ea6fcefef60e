/*
 * Records one reason within an attention as a serializable bean with plain accessors: its text,
 * start and end Calendars, a total in a long field and free comments.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;
import java.util.Calendar;

public class ReasonAttentionVO implements Serializable {
    private String reason;
    private Calendar timeBegin;
    private Calendar timeEnd;
    /**
     * Not computed from timeBegin and timeEnd; it holds whatever setSegTotal received, or 0 if it
     * was never set.
     */
    private long segTotal;
    private String commentaries;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns the stored Calendar itself, so changing it through the result changes this object's
     * start time.
     */
    public Calendar getTimeBegin() {
        return timeBegin;
    }

    public void setTimeBegin(Calendar timeBegin) {
        this.timeBegin = timeBegin;
    }

    public Calendar getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Calendar timeEnd) {
        this.timeEnd = timeEnd;
    }

    public long getSegTotal() {
        return segTotal;
    }

    public void setSegTotal(long segTotal) {
        this.segTotal = segTotal;
    }

    public String getCommentaries() {
        return commentaries;
    }

    public void setCommentaries(String commentaries) {
        this.commentaries = commentaries;
    }
}
