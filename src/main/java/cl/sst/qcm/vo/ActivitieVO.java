/*
 * Holds one activity's identifier, name, status and three integer figures as a mutable,
 * serializable bean whose accessors only read or store fields, with no validation or derived
 * values.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class ActivitieVO implements Serializable {
    private String id;
    private String name;
    /**
     * The int fields start at 0, so an unset status, count or average cannot be told apart from a
     * real zero.
     */
    private int status;
    private int count;
    private int avgWait;
    private int avgAtn;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAvgWait() {
        return avgWait;
    }

    public void setAvgWait(int avgWait) {
        this.avgWait = avgWait;
    }

    public void setAvgAtn(int avgAtn) {
        this.avgAtn = avgAtn;
    }
}
