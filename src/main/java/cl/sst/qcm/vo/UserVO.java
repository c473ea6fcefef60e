/*
 * Serializable bean describing a user account: organisation, contact details, allocation counts,
 * login and server timestamps, and a public map of privileges. Its fields are plain state filled
 * and read through setters and getters. Several have setters only, so this class never hands them
 * back: security question and answer, password, status, expiration and administrative system.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class UserVO implements Serializable {
    /**
     * Public and created empty with the object, so callers can add entries directly without a null
     * check unless they reassign the field; String keys map to FunctionVO entries.
     */
    public HashMap<String, FunctionVO> Privileges = new HashMap<>();
    private String admSystem;
    private String answer;
    private String ask;
    /**
     * Numeric fields start at 0 and valid at false until set, and these primitives cannot hold
     * null.
     */
    private short executive;
    private int allocation;
    private int allocationOrg;
    private Calendar expiration;
    private Calendar lastConnection;
    private String mail;
    /**
     * name and username default to the empty string, so their getters return "" rather than null
     * until a setter stores null.
     */
    private String name = "";
    private String ognId;
    private String ognName;
    /**
     * Stored as given with no transformation, and only settable; this class never returns it.
     */
    private String password;
    private String phone;
    private String preferenceLan;
    private short status;
    private String username = "";
    private boolean valid;
    private String codeLoginModule;
    private Calendar dateServer;

    public void setAdmSystem(String admSystem) {
        this.admSystem = admSystem;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public short getExecutive() {
        return executive;
    }

    public void setExecutive(short executive) {
        this.executive = executive;
    }

    public int getAllocation() {
        return allocation;
    }

    public void setAllocation(int allocation) {
        this.allocation = allocation;
    }

    public int getAllocationOrg() {
        return allocationOrg;
    }

    public void setAllocationOrg(int allocationOrg) {
        this.allocationOrg = allocationOrg;
    }

    public void setExpiration(Calendar expiration) {
        this.expiration = expiration;
    }

    /**
     * Calendar getters return the stored instance itself, so a caller that modifies it changes
     * this object's state.
     */
    public Calendar getLastConnection() {
        return lastConnection;
    }

    public void setLastConnection(Calendar lastConnection) {
        this.lastConnection = lastConnection;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOgnId() {
        return ognId;
    }

    public void setOgnId(String ognId) {
        this.ognId = ognId;
    }

    public String getOgnName() {
        return ognName;
    }

    public void setOgnName(String ognName) {
        this.ognName = ognName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPreferenceLan() {
        return preferenceLan;
    }

    public void setPreferenceLan(String preferenceLan) {
        this.preferenceLan = preferenceLan;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getCodeLoginModule() {
        return codeLoginModule;
    }

    public void setCodeLoginModule(String codeLoginModule) {
        this.codeLoginModule = codeLoginModule;
    }

    public Calendar getDateServer() {
        return dateServer;
    }

    public void setDateServer(Calendar dateServer) {
        this.dateServer = dateServer;
    }
}
