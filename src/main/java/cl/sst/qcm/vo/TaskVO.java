/*
 * Serializable holder for five string fields; it has setters but no getters, so nothing in this
 * class reads the values back.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class TaskVO implements Serializable {
    private String cap;
    private String cod;
    private String name;
    private String tb;
    private String te;

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTb(String tb) {
        this.tb = tb;
    }

    public void setTe(String te) {
        this.te = te;
    }
}
