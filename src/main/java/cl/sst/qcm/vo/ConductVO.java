/*
 * Stores a conduct's id, display name and organization identifier in a serializable bean whose
 * methods only read or assign these three String fields.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class ConductVO implements Serializable {
    private String id;
    private String name;
    private String organization;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
