/*
 * Associates a reason with a color and a tp value in a serializable bean; the methods only assign
 * fields or return tp.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class ReasonColorVO implements Serializable {
    private String reason;
    private String color;
    private String tp;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }
}
