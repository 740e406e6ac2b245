/*
 * Plain data holder for one property listing. Every attribute is kept as text with an empty-string
 * default, plus a selected flag that defaults to false, and nothing is parsed or checked. An
 * object is built either empty and then filled through setters, or in one call through the full
 * constructor. That constructor takes 25 text arguments and a final boolean, which must be passed
 * in the declared order.
 */
package dfj.developers.inmo;

public class Inmueble {
        //----------------------------------------------------------------------------------------------
        // Atributos del inmueble:
        //----------------------------------------------------------------------------------------------

    //Declaro todas las variables
        private String id ="";
        /**
         * codigo is stored separately from id, and nothing ties the two together.
         */
        private String codigo = "";
        /**
         * company_padre and company_id are independent text fields, and nothing checks that they
         * refer to each other.
         */
        private String company_padre = "";
        private String company_id = "";
        private String nombre = "";
        private String estado = "";
        private String municipio = "";
        private String parroquia = "";
        private String urbanizacion = "";
        /**
         * Operation and property types are free text with no fixed set of values.
         */
        private String tipo_operacion = "";
        private String tipo_propiedad = "" ;
        /**
         * Coordinates stay as strings, so a caller must parse them, and the empty default is not a
         * valid number.
         */
        private String latitude = "" ;
        private String longitude = "" ;
        private String habitaciones = "";
        private String banos = "";
        /**
         * precios and precio_dolar are separate text prices. GlobalsVar.formatBigDecimal takes a
         * BigDecimal, so a price must be converted before formatting.
         */
        private String precios = "";
        private String precio_dolar = "";
        private String estacionamiento = "";
        private String tipo_const = "";
        /**
         * superficie and terreno are separate text measurements with no unit attached.
         */
        private String superficie = "" ;
        private String terreno = "";
        private String caliente = "" ;
        private String caracteristicas = "" ;
        /**
         * picture_1 holds a single picture reference as text.
         */
        private String picture_1 = "" ;

        /**
         * status is free text, set only through the full constructor or setStatus.
         */
        private String status="";

        /**
         * selected is the only non-text field and changes through setSelected.
         */
        private boolean selected = false;

    /**
     * Leaves every field at its default, so getters on an unfilled object return "" rather than
     * null.
     */
    public Inmueble() {

    }

    //Constructor con valores de clase u objetos
    public Inmueble(String id, String codigo, String company_padre, String company_id, String nombre, String estado, String municipio,
                    String parroquia, String urbanizacion, String tipo_operacion, String tipo_propiedad, String latitude, String longitude,
                    String habitacion, String banos, String precios, String precio_dolar, String estacionamiento, String tipo_const, String superficie,
                    String terreno, String caliente, String caracteristicas, String picture_1, String status, boolean selected) {

        // Arguments are copied without checks, so a null argument makes the matching getter return
        // null instead of the empty default.
        this.id = id;
        this.codigo = codigo;
        this.company_padre = company_padre;
        this.company_id = company_id;
        this.nombre = nombre;
        this.estado = estado;
        this.municipio = municipio;
        this.parroquia = parroquia;
        this.urbanizacion = urbanizacion;
        this.tipo_operacion = tipo_operacion;
        this.tipo_propiedad = tipo_propiedad;
        this.latitude = latitude;
        this.longitude = longitude;
        // The parameter habitacion fills the field habitaciones.
        this.habitaciones = habitacion;
        this.banos = banos;
        this.precios = precios;
        this.precio_dolar = precio_dolar;
        this.estacionamiento = estacionamiento;
        this.tipo_const = tipo_const;
        this.superficie = superficie;
        this.terreno = terreno;
        this.caliente = caliente;
        this.caracteristicas = caracteristicas;
        this.picture_1 = picture_1;

        this.status = status;

        this.selected = selected;
    }
    //------------------------------------------------------------------------------------------
    // GETTERS Y SETTERS
    //------------------------------------------------------------------------------------------

        public String getId(){
            // Getters return the stored values as they are, with no formatting applied.
            return this.id;
        }

        public String getCodigo(){
            return this.codigo;
        }

        public String getCompany_padre(){

            return this.company_padre;
        }

        public String getCompany_id(){
            return this.company_id;
        }

        public String getNombre(){
            return this.nombre;
        }

        public String getEstado(){
            return this.estado;
        }

        public String getMunicipio(){
            return this.municipio;
        }

        public String getParroquia(){
            return this.parroquia;
        }

        public String getUrbanizacion(){
            return this.urbanizacion;
        }

        public String getTipo_operacion(){
            return this.tipo_operacion;
        }

        public String getTipo_propiedad(){
            return this.tipo_propiedad;
        }

        public String getLatitude(){
            return this.latitude;
        }

        public String getLongitude(){
            return this.longitude;
        }

        public String getHabitaciones(){
            return this.habitaciones;
        }

        /**
         * The getter and setter for banos are spelled getbanos and setbanos with a lowercase b,
         * and callers must use them exactly so.
         */
        public String getbanos(){
            return this.banos;
        }

        public String getPrecios(){
            return this.precios;
        }

        public String getPrecio_dolar() {
            return this.precio_dolar;
        }

        public String getEstacionamiento(){
            return this.estacionamiento;
        }

        public String getTipo_const() {
            return this.tipo_const;
        }
        public String getSuperficie(){
            return this.superficie;
        }

        public String getTerreno(){
            return this.terreno;
        }

        public String getCaliente(){
            return this.caliente;
        }

        /**
         * caracteristicas is one text value, not a list.
         */
        public String getCaracteristicas() {
            return this.caracteristicas;
        }

    public String getPicture_1() {
        return this.picture_1;
    }

        public String getStatus(){
            return this.status;
        }

        /**
         * The boolean getter is named getSelected, not isSelected.
         */
        public boolean getSelected(){
            return this.selected;
        }

        /**
         * Setters overwrite without validation and accept null and empty values alike.
         */
        public void setId(String id){
            this.id = id;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setCompany_padre(String company_padre) {
            this.company_padre = company_padre;
        }

        public void setCompany_id(String company_id){
            this.company_id = company_id;
        }

        public void setNombre(String nombre){
            this.nombre = nombre;
        }

        public void setEstado(String estado){
            this.estado = estado;
        }

        public void setMunicipio(String municipio){
            this.municipio = municipio;
        }

        public void setParroquia(String parroquia){
            this.parroquia = parroquia;
        }

        public void setUrbanizacion(String urbanizacion){
            this.urbanizacion = urbanizacion;
        }

        public void setTipo_operacion(String tipo_operacion){
            this.tipo_operacion = tipo_operacion;
        }

        public void setTipo_propiedad(String tipo_propiedad){
            this.tipo_propiedad = tipo_propiedad;
        }

        public void setLatitude(String latitude){
            this.latitude = latitude;
        }

        public void setLongitude(String longitude){
            this.longitude = longitude;
        }

        public void setHabitaciones(String habitaciones){
            this.habitaciones = habitaciones;
        }

        public void setbanos(String banos){
            this.banos = banos;
        }

        public void setPrecios(String precios){
            this.precios = precios;
        }

        public void setPrecio_dolar(String precio_dolar) { this.precio_dolar = precio_dolar; }

        public void setEstacionamiento(String estacionamiento){
            this.estacionamiento = estacionamiento;
        }

        public void setTipo_const(String tipo_const) {
            this.tipo_const = tipo_const;
        }

        public void setSuperficie(String superficie) {
            this.superficie = superficie;
        }

        public void setTerreno(String terreno) {
            this.terreno = terreno;
        }

        public void setCaliente(String caliente) {
            this.caliente = caliente;
        }

        public void setCaracteristicas(String caracteristicas) {
            this.caracteristicas = caracteristicas;
        }

        public void setPicture_1(String picture_1){
            this.picture_1 = picture_1;
        }

        public void setStatus(String status){
            this.status = status;
        }

        /**
         * The object is changed in place. An Inmueble held in a list such as the one
         * GlobalsVar.getBusqueda returns shows the new flag to every holder of that list.
         */
        public void setSelected(boolean selected){
            this.selected = selected;
        }

}
