/*
 * Describes a visit reason as a serializable bean: its id, message, organization, parent id,
 * reason text, a longer fullReason, a row number and two short-valued flags. The methods only
 * store or return fields.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class ReasonVisitVO implements Serializable {
    /**
     * client and visible are shorts that stay 0 until set.
     */
    private short client;
    private String id;
    private String msg;
    private String organization;
    private String parent;
    private String reason;
    private short visible;
    /**
     * Kept separately from reason; nothing here builds it from reason or parent, so the caller
     * sets both.
     */
    private String fullReason;
    private long row;

    public void setClient(short client) {
        this.client = client;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setVisible(short visible) {
        this.visible = visible;
    }

    public String getFullReason() {
        return fullReason;
    }

    public void setFullReason(String fullReason) {
        this.fullReason = fullReason;
    }

    public long getRow() {
        return row;
    }

    public void setRow(long row) {
        this.row = row;
    }
}
