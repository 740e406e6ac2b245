/*
 * Holds one property listing's details as 32 String fields, including values that look numeric,
 * such as prices, coordinates and counts, so nothing here parses or checks them. Every field
 * starts as an empty string, so an instance made with the no-argument constructor returns "" from
 * every getter, never null. The full constructor takes all 32 values by position, in the same
 * order as the field declarations. Because every parameter is a String, two swapped arguments
 * still compile and quietly land in the wrong fields. There are no setters, so the values are
 * fixed once the object is built.
 */
package dfj.developers.inmo;

public class ObjDetalles {
    private String codigo = "";
    private String cpadre = "";
    private String user_creador = "";
    private String agente = "";
    private String agencia = "";
    private String nombre = "";
    private String diferencia = "";
    private String direccion = "";
    private String tipo_operacion = "";
    private String tipo_propiedad = "";
    private String subT_propiedad = "";
    private String habitaciones = "";
    private String banos = "";
    private String pisos = "";
    /**
     * precio and precio_dolar are separate texts; neither is derived from the other here.
     */
    private String precio = "";
    private String precio_dolar = "";
    private String estacionamiento = "";
    /**
     * Coordinates are kept as text, so a value such as "10.5" must be parsed before any map or
     * distance use, and "" means no value was given.
     */
    private String latitud = "";
    private String longitud = "";
    private String superficie = "";
    private String terreno = "";
    private String m2ha = "";
    private String desviacion = "";
    private String antiguedad = "";
    private String via_acceso = "";
    private String tipo_construccion = "";
    private String tipo_fundacion = "";
    private String tipo_zonificacion = "";
    private String documentos = "";
    private String caracteristicas = "";
    /**
     * imagenes is one String, not a collection; any split into several images has to happen
     * outside this class.
     */
    private String imagenes = "";
    private String status = "";

    /**
     * Leaves every field at its "" default, so getters on this instance never return null.
     */
    public ObjDetalles() {

    }

    /**
     * Arguments map one-to-one onto the fields in declaration order, for example the 15th argument
     * becomes precio. A null argument replaces the "" default, so getters on such an instance can
     * return null.
     */
    public ObjDetalles(String codigo, String cpadre, String user_creador, String agente, String agencia, String nombre, String diferencia, String direccion, String tipo_operacion, String tipo_propiedad, String subT_propiedad, String habitaciones, String banos, String pisos, String precio, String precio_dolar, String estacionamiento, String latitud, String longitud, String superficie, String terreno, String m2ha, String desviacion, String antiguedad, String via_acceso, String tipo_construccion, String tipo_fundacion, String tipo_zonificacion, String documentos, String caracteristicas, String imagenes, String status) {
        this.codigo = codigo;
        this.cpadre = cpadre;
        this.user_creador = user_creador;
        this.agente = agente;
        this.agencia = agencia;
        this.nombre = nombre;
        this.diferencia = diferencia;
        this.direccion = direccion;
        this.tipo_operacion = tipo_operacion;
        this.tipo_propiedad = tipo_propiedad;
        this.subT_propiedad = subT_propiedad;
        this.habitaciones = habitaciones;
        this.banos = banos;
        this.pisos = pisos;
        this.precio = precio;
        this.precio_dolar = precio_dolar;
        this.estacionamiento = estacionamiento;
        this.latitud = latitud;
        this.longitud = longitud;
        this.superficie = superficie;
        this.terreno = terreno;
        this.m2ha = m2ha;
        this.desviacion = desviacion;
        this.antiguedad = antiguedad;
        this.via_acceso = via_acceso;
        this.tipo_construccion = tipo_construccion;
        this.tipo_fundacion = tipo_fundacion;
        this.tipo_zonificacion = tipo_zonificacion;
        this.documentos = documentos;
        this.caracteristicas = caracteristicas;
        this.imagenes = imagenes;
        this.status = status;
    }

    /**
     * Getters return the stored reference as it is, with no trimming, parsing or null replacement;
     * the same holds for every getter below.
     */
    public String getCodigo() {
        return codigo;
    }

    public String getCpadre() {
        return cpadre;
    }

    public String getUser_creador() {
        return user_creador;
    }

    public String getAgente() {
        return agente;
    }

    public String getAgencia() {
        return agencia;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDiferencia() {
        return diferencia;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getTipo_operacion() {
        return tipo_operacion;
    }

    public String getTipo_propiedad() {
        return tipo_propiedad;
    }

    public String getSubT_propiedad() {
        return subT_propiedad;
    }

    public String getHabitaciones() {
        return habitaciones;
    }

    public String getBanos() {
        return banos;
    }

    public String getPisos() {
        return pisos;
    }

    public String getPrecio() {
        return precio;
    }

    public String getPrecio_dolar() {
        return precio_dolar;
    }

    public String getEstacionamiento() {
        return estacionamiento;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getSuperficie() {
        return superficie;
    }

    public String getTerreno() {
        return terreno;
    }

    public String getM2ha() {
        return m2ha;
    }

    public String getDesviacion() {
        return desviacion;
    }

    public String getAntiguedad() {
        return antiguedad;
    }

    public String getVia_acceso() {
        return via_acceso;
    }

    public String getTipo_construccion() {
        return tipo_construccion;
    }

    public String getTipo_fundacion() {
        return tipo_fundacion;
    }

    public String getTipo_zonificacion() {
        return tipo_zonificacion;
    }

    public String getDocumentos() {
        return documentos;
    }

    public String getCaracteristicas() {
        return caracteristicas;
    }

    public String getImagenes() {
        return imagenes;
    }

    /**
     * status is returned as stored; no allowed values are checked or mapped here.
     */
    public String getStatus() {
        return status;
    }
}
