/*
 * Carries one attention record as a serializable bean: branch, organization, queue, kiosk, client
 * and user identifiers with their display names, plus timestamps, durations, visit reasons and
 * task lists. Every accessor just reads or stores a field, and nothing here checks values or
 * computes one field from another. Callers must therefore keep the identifier and name pairs, and
 * the time and duration fields, consistent themselves. The two list fields are created empty with
 * the object and handed out by reference, while the reasons map stays null until a caller sets it.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionVO implements Serializable {
    private String branch;
    private String branchName;
    private String clientId;
    private String clientName;
    private String clientInfo;
    private String commentaries;
    private String conduct;
    private String conductName;
    private String kiosk;
    private String kioskName;
    private String organization;
    private String organizationName;
    private String queue;
    private String queueName;
    private String segApproach;
    private String segAttention;
    private String segPostAttention;
    /**
     * The seg fields and the time fields are all Strings, so any arithmetic on them, such as
     * comparing a wait with a total, requires the caller to parse them first; an unset one is
     * null, not zero.
     */
    private String segTotal;
    private String segWait;
    private String ticket;
    private String timeAttention;
    private String timeCall;
    private String timeFinish;
    private String timePostAttention;
    private String timeTicket;
    private String typeClient;
    private String typeClientName;
    private String username;
    private String validation;
    private String status;
    private String usernameName;
    /**
     * Starts null, so a caller that reads it before setReasonsVisit must handle null. The String
     * keys are chosen by whoever fills the map, and HashMap keeps no order, so iterating it does
     * not reproduce insertion order.
     */
    private HashMap<String, ReasonAttentionVO> reasonsVisit;
    /**
     * Both task lists are created with each instance and have no setter, so they are never null on
     * a fresh object and the only way to fill them is to add through the getters.
     */
    private List<TaskVO> tareas = new ArrayList<>();
    private List<TaskStatusVO> estadoTareas = new ArrayList<>();

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setCommentaries(String commentaries) {
        this.commentaries = commentaries;
    }

    public String getConduct() {
        return conduct;
    }

    public void setConduct(String conduct) {
        this.conduct = conduct;
    }

    public void setConductName(String conductName) {
        this.conductName = conductName;
    }

    public void setKiosk(String kiosk) {
        this.kiosk = kiosk;
    }

    public void setKioskName(String kioskName) {
        this.kioskName = kioskName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getSegApproach() {
        return segApproach;
    }

    public void setSegApproach(String segApproach) {
        this.segApproach = segApproach;
    }

    public String getSegAttention() {
        return segAttention;
    }

    public void setSegAttention(String segAttention) {
        this.segAttention = segAttention;
    }

    public String getSegPostAttention() {
        return segPostAttention;
    }

    public void setSegPostAttention(String segPostAttention) {
        this.segPostAttention = segPostAttention;
    }

    public String getSegTotal() {
        return segTotal;
    }

    public void setSegTotal(String segTotal) {
        this.segTotal = segTotal;
    }

    public String getSegWait() {
        return segWait;
    }

    public void setSegWait(String segWait) {
        this.segWait = segWait;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTimeAttention() {
        return timeAttention;
    }

    public void setTimeAttention(String timeAttention) {
        this.timeAttention = timeAttention;
    }

    public String getTimeCall() {
        return timeCall;
    }

    public void setTimeCall(String timeCall) {
        this.timeCall = timeCall;
    }

    public String getTimeFinish() {
        return timeFinish;
    }

    public void setTimeFinish(String timeFinish) {
        this.timeFinish = timeFinish;
    }

    public String getTimePostAttention() {
        return timePostAttention;
    }

    public void setTimePostAttention(String timePostAttention) {
        this.timePostAttention = timePostAttention;
    }

    public String getTimeTicket() {
        return timeTicket;
    }

    public void setTimeTicket(String timeTicket) {
        this.timeTicket = timeTicket;
    }

    public void setTypeClient(String typeClient) {
        this.typeClient = typeClient;
    }

    public void setTypeClientName(String typeClientName) {
        this.typeClientName = typeClientName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUsernameName() {
        return usernameName;
    }

    public void setUsernameName(String usernameName) {
        this.usernameName = usernameName;
    }

    /**
     * Returns the stored map itself, so puts or removes on the result change this record.
     */
    public HashMap<String, ReasonAttentionVO> getReasonsVisit() {
        return reasonsVisit;
    }

    /**
     * Keeps the caller's map reference instead of copying it, so later edits the caller makes to
     * that map show up here too.
     */
    public void setReasonsVisit(HashMap<String, ReasonAttentionVO> reasonsVisit) {
        this.reasonsVisit = reasonsVisit;
    }

    /**
     * Returns the live list, so callers append TaskVO entries directly; an empty list means no
     * tasks were added.
     */
    public List<TaskVO> getTareas() {
        return tareas;
    }

    /**
     * Like getTareas, the returned list is this object's own, so additions and clears act on the
     * record.
     */
    public List<TaskStatusVO> getEstadoTareas() {
        return estadoTareas;
    }
}
