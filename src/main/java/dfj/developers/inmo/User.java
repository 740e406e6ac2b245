/*
 * Holds one account's profile values as strings, set only through the twelve-argument constructor
 * and read back through getters, since there are no setters. The no-argument constructor leaves
 * every field null. Perfil reads the first name, surname and image path through GlobalsVar.
 */
package dfj.developers.inmo;

public class User {
    private String id, email,telf,user,nombre,apellido,rif,tipo,descripcion,image,company_padre,company_id;

    public User(){

    }

    /**
     * All parameters are Strings in the same order as the fields, so arguments passed in the wrong
     * order still compile and end up in the wrong fields.
     */
    public User(String id, String email, String telf, String user, String nombre, String apellido, String rif, String tipo, String descripcion, String image, String company_padre, String company_id) {
        this.id = id;
        this.email = email;
        this.telf = telf;
        this.user = user;
        this.nombre = nombre;
        this.apellido = apellido;
        this.rif = rif;
        this.tipo = tipo;
        this.descripcion = descripcion;
        this.image = image;
        this.company_padre = company_padre;
        this.company_id = company_id;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getTelf() {
        return telf;
    }

    public String getUser() {
        return user;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getRif() {
        return rif;
    }

    public String getTipo() {
        return tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImage() {
        return image;
    }

    public String getCompany_padre() {
        return company_padre;
    }

    public String getCompany_id() {
        return company_id;
    }
}
