/*
 * Plain holder for one agent's details, all stored as strings and read through getters. It has no
 * setters, so values are fixed once it is constructed. AgentesAdapter reads entries by position to
 * fill its rows and its contact card.
 */
package dfj.developers.inmo;

public class Agentes {

    /**
     * Each field starts as an empty string, so the no-argument constructor yields empty values
     * rather than nulls.
     */
    private String nombre="";
    private String telefono="";
    private String email="";
    private String user_id="";
    private String company_padre="";
    private String estado="";
    private String puntos="";
    private String publicaciones="";
    private String picture="";
    private String infos="";
    private String agencia="";

    public Agentes() {
    }

    /**
     * Stores the arguments as given, in parameter order; a null argument stays null, unlike the
     * empty-string defaults.
     */
    public Agentes(String nombre, String telefono, String email, String user_id, String company_padre, String estado, String puntos, String publicaciones, String picture, String infos, String agencia) {
        this.nombre = nombre;
        this.telefono = telefono;
        this.email = email;
        this.user_id = user_id;
        this.company_padre = company_padre;
        this.estado = estado;
        this.puntos = puntos;
        this.publicaciones = publicaciones;
        this.picture = picture;
        this.infos = infos;
        this.agencia = agencia;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCompany_padre() {
        return company_padre;
    }

    public String getEstado() {
        return estado;
    }

    public String getPuntos() {
        return puntos;
    }

    public String getPublicaciones() {
        return publicaciones;
    }

    public String getPicture() {
        return picture;
    }

    public String getInfos() {
        return infos;
    }

    public String getAgencia() {
        return agencia;
    }
}
