/*
 * Holds a commune's code, name and region as a serializable bean with plain accessors.
 */
package cl.sst.qcm.vo;

import java.io.Serializable;

public class ComunasVO implements Serializable {
    private String codigo;
    private String nombre;
    private String region;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Yields just the name, so lists or concatenations that print the object show the name; an
     * unset name makes this return null.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
