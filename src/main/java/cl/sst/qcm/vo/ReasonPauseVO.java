/*
 * Describes a pause reason by id, organization and reason text in a serializable bean whose
 * methods only store or return these Strings.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class ReasonPauseVO implements Serializable {
    private String id;
    private String organization;
    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
