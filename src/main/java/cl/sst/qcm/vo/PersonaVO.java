/*
 * Holds a person's contact and location details (type, phones, id, email, address, commune,
 * region, a date field and a user name) along with an expired flag, as a serializable bean. Every
 * String field starts as an empty string, so a freshly built object returns "" rather than null
 * from its getters; null comes back only if it is passed to a setter. The accessors do no checking
 * or formatting, so the date and phone values are kept exactly as given.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class PersonaVO implements Serializable {
    private String tipo = "";
    private String cel = "";
    private String tel = "";
    private String id = "";
    private String otro = "";
    private String mail = "";
    private String dir = "";
    private String num = "";
    private String comuna = "";
    private String region = "";
    private String fecha = "";
    private String usr_username = "";
    /**
     * Defaults to false, so a person counts as not expired until setExpirado(true) is called.
     */
    private boolean expirado;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCel() {
        return cel;
    }

    public void setCel(String cel) {
        this.cel = cel;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOtro() {
        return otro;
    }

    public void setOtro(String otro) {
        this.otro = otro;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getComuna() {
        return comuna;
    }

    public void setComuna(String comuna) {
        this.comuna = comuna;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setUsr_username(String usr_username) {
        this.usr_username = usr_username;
    }

    public boolean isExpirado() {
        return expirado;
    }

    public void setExpirado(boolean expirado) {
        this.expirado = expirado;
    }
}
