/*
 * Describes one function by name, description, type and an integer level in a serializable bean;
 * the methods only read or assign fields, and level defaults to 0 when never set.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class FunctionVO implements Serializable {
    private String name;
    private String description;
    private String type;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
