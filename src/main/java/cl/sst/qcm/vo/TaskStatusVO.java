/*
 * Holds one task's status for an attention as a serializable bean with plain accessors: a code and
 * name, two booleans efectuado and porHacer, and a related cap identifier, name and integer level.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class TaskStatusVO implements Serializable {
    private String cod;
    private String name;
    /**
     * The two flags are separate fields with no rule tying them, so both can be true or both
     * false; each starts false.
     */
    private boolean efectuado;
    private boolean porHacer;
    private String capId;
    private String capName;
    private int capLevel;

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEfectuado() {
        return efectuado;
    }

    public void setEfectuado(boolean efectuado) {
        this.efectuado = efectuado;
    }

    public boolean isPorHacer() {
        return porHacer;
    }

    public void setPorHacer(boolean porHacer) {
        this.porHacer = porHacer;
    }

    public String getCapId() {
        return capId;
    }

    public void setCapId(String capId) {
        this.capId = capId;
    }

    public String getCapName() {
        return capName;
    }

    public void setCapName(String capName) {
        this.capName = capName;
    }

    public int getCapLevel() {
        return capLevel;
    }

    public void setCapLevel(int capLevel) {
        this.capLevel = capLevel;
    }
}
