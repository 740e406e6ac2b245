/*
 * Holds one agency's details as eleven strings, each starting as an empty string. Values are set
 * only through the full constructor and read through getters; the class has no setters.
 */
package dfj.developers.inmo;

public class Agencias {

    private String company_padre = "";
    private String company_name = "";
    private String estado = "";
    private String ciudad = "";
    private String direccion = "";
    private String corporacion = "";
    private String puntos = "";
    private String estrellas = "";
    private String logoe = "";
    private String telefono = "";
    private String email = "";

    /**
     * Leaves every field as an empty string, so getters never return null for an instance built
     * this way.
     */
    public Agencias() {

    }

    /**
     * Stores each argument exactly as given: a null argument stays null, and number-like values
     * such as puntos and estrellas stay text.
     */
    public Agencias(String company_padre, String company_name, String estado, String ciudad, String direccion, String corporacion, String puntos, String estrellas, String logoe, String telefono, String email) {
        this.company_padre = company_padre;
        this.company_name = company_name;
        this.estado = estado;
        this.ciudad = ciudad;
        this.direccion = direccion;
        this.corporacion = corporacion;
        this.puntos = puntos;
        this.estrellas = estrellas;
        this.logoe = logoe;
        this.telefono = telefono;
        this.email = email;
    }

    public String getCompany_padre() {
        return company_padre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCorporacion() {
        return corporacion;
    }

    public String getPuntos() {
        return puntos;
    }

    public String getEstrellas() {
        return estrellas;
    }

    public String getLogoe() {
        return logoe;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getEstado() {
        return estado;
    }

    public String getCiudad() {
        return ciudad;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }
}
