/*
 * Holds one queue's settings as a serializable bean: each private field has a plain getter and
 * setter, with no validation or derived values, so whatever a caller stores is returned unchanged.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;
import java.util.HashMap;

public class QueueVO  implements Serializable {
    /**
     * Every String field stays null until its setter runs.
     */
    private String id;
    private String name;
    private String description;
    private String letter;
    private int auto;
    private String location;
    private int timeTransfer;
    /**
     * Left null until setQueuesCall is called, because nothing in this class creates a map.
     */
    private HashMap<String, String> queuesCall;
    private String branch;
    /**
     * These two start at 0 explicitly, the same value auto and timeTransfer get by default, so a
     * newly built object reports 0 for all four ints.
     */
    private int helpType = 0;
    private int maxTickets = 0;

    public int getHelpType() {
        return helpType;
    }

    public void setHelpType(int helpType) {
        this.helpType = helpType;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getTimeTransfer() {
        return timeTransfer;
    }

    public void setTimeTransfer(int timeTransfer) {
        this.timeTransfer = timeTransfer;
    }

    /**
     * Returns the stored map itself, so changes made through the result alter this object's state.
     */
    public HashMap<String, String> getQueuesCall() {
        return queuesCall;
    }

    /**
     * Keeps the caller's map by reference rather than copying it.
     */
    public void setQueuesCall(HashMap<String, String> queuesCall) {
        this.queuesCall = queuesCall;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public int getMaxTickets() {
        return maxTickets;
    }

    public void setMaxTickets(int maxTickets) {
        this.maxTickets = maxTickets;
    }
}
