/*
 * Holds a state name and its municipalities text, set by the constructor and read through two
 * getters.
 */
package dfj.developers.inmo;

public class Estados {

    String edo;
    String municipios;

    public Estados(String edo, String municipios){
        this.edo =edo;
        this.municipios = municipios;
    }

    public String getEdo() {
        return edo;
    }

    public String getMunicipios() {
        return municipios;
    }
}
