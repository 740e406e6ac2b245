package dfj.developers.inmo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

//Esta clase nos ayudara a definir valores globales que podremos acceder desde cualquier parte del programa

public class GlobalsVar {
    //atributo de clase clase GlobalVar
    private static GlobalsVar instance;

    //Atributos de la clase

    private static List<Inmueble> lista_inmuebles = new ArrayList<Inmueble>();

    /**
     * Null until setLogin is first called; after logout it holds an empty User.
     */
    private User user;

    private String busquedaTEXT = "";

    private String busqueda_link = "";

    private List<String> busqueda_filtro = new ArrayList<String>();

    /**
     * Until setDetalles runs, these hold their own field names as text.
     */
    private String deta_id = "id";
    private String deta_codigo = "codigo";
    private String deta_empresa = "empresa";
    private String deta_padre = "padre";
    private String deta_picture = "picture";

    private boolean logueado = false; //hace el login
    private int view_list = 0; //declara la busqueda de tipos de lista
    private int view_list_mispub = 0;
    private List<Inmueble> mispublicaciones = new ArrayList<Inmueble>(); // agrega mis publicaciones

    boolean selected_multiple = false;
    boolean selected_multiple_mispub = false;

    private ObjFiltros objFiltros = new ObjFiltros();

    //El constructor es privado, no permite que se genere un constructor por defecto
    //Se define um modificador de acceso el constructor como privado para que la clase no pueda ser instanciada
    private GlobalsVar(){

    }

    public void setBusquedaTEXT(String busqueda){
        this.busquedaTEXT = busqueda;
    }

    public String getBusquedaTEXT(){
        return this.busquedaTEXT;
    }

    public void setBusquedaLink(String busqueda){
        this.busqueda_link = busqueda;
    }

    public String getBusquedaLink(){
        return this.busqueda_link;
    }

    /**
     * Stores the caller's list by reference; later changes through either side are shared.
     */
    public void setBusqueda_filtro(List<String> busqueda_filtro){
        this.busqueda_filtro = busqueda_filtro;
    }

    public List<String> getBusqueda_filtro() {
        return busqueda_filtro;
    }

    public void setBusqueda(List<Inmueble> busqueda){
        // Writes the static list, so the value belongs to the class rather than to this instance.
        this.lista_inmuebles = busqueda;
    }

    public List<Inmueble> getBusqueda(){
        return this.lista_inmuebles;
    }

    public void setView_list(int view_list){
        this.view_list = view_list;
    }

    /**
     * Despite the "is" prefix this returns an int mode, not a boolean.
     */
    public int isView_list(){
        return this.view_list;
    }

    public void setSelected_multiple(boolean selected_multiple){
        this.selected_multiple = selected_multiple;
    }

    public boolean isSelected_multiple(){
        return this.selected_multiple;
    }

    public void setObjetFiltros(ObjFiltros objFiltros){
        this.objFiltros = objFiltros;
    }

    public ObjFiltros getObjetFiltros(){
        return this.objFiltros;
    }

    /**
     * Drops every filter choice by replacing the object, so references held elsewhere keep the old
     * values.
     */
    public void reiniciaObjetoFiltros(){
        this.objFiltros = new ObjFiltros();
    }



    /**
     * All five detail fields are replaced together; pass every value, not just the changed one.
     */
    public void setDetalles(String id, String codigo, String empresa, String padre, String picture ){
        this.deta_id = id;
        this.deta_codigo = codigo;
        this.deta_empresa = empresa;
        this.deta_padre = padre;
        this.deta_picture = picture;
    }

    public String getDeta_id(){
        return this.deta_id;
    }
    public String getDeta_codigo(){
        return this.deta_codigo;
    }
    public String getDeta_empresa(){
        return this.deta_empresa;
    }
    public String getDeta_padre(){
        return this.deta_padre;
    }
    public String getDeta_picture(){
        return this.deta_picture;
    }

    //Metodo para colocar la posición X
    private static int ejeX;

    /**
     * ejeX and ejeY are static and independent of the singleton instance.
     */
    public static void setEjeX(int ejex){
        ejeX=ejex;
    }

    public static int getEjeX(){
        return ejeX;
    }
    //MetodoS XY
    private static int ejeY;

    public static void setEjeY(int ejey){
        ejeY=ejey;
    }

    public static int getEjeY(){
        return ejeY;
    }


    //Aqui se coloca en Login. Objeto de clase user
    public void setLogin(boolean log, User user){
        this.logueado = log;
        this.user = user;
    }

    //Devuelve el login
    public boolean getLogueado(){
        return logueado;
    }

    //Devuelve el user
    public User getUser(){
        return user;
    }

    public void setMisPublicaciones(List<Inmueble> mispublicaciones){
        this.mispublicaciones = mispublicaciones;
    }

    public List<Inmueble> getMisPublicaciones(){
        return this.mispublicaciones;
    }

    public void setView_list_mispub(int view_list_mispub){
        this.view_list_mispub = view_list_mispub;
    }

    public int isView_list_mispub(){
        return this.view_list_mispub;
    }

    public void setSelected_multiple_mispub(boolean selected_multiple_mispub){
        this.selected_multiple_mispub = selected_multiple_mispub;
    }

    public boolean isSelected_multiple_mispub(){
        return this.selected_multiple_mispub;
    }

    /**
     * Always two decimals, comma as decimal mark, dot for thousands: 1234567.891 becomes
     * "1.234.567,89" and 5 becomes "5,00".
     */
    public String formatBigDecimal(BigDecimal number){
        DecimalFormat formatter = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        return formatter.format(number);
    }

    /**
     * Dot for thousands and comma as decimal mark, as in formatBigDecimal; fraction digits follow
     * the default pattern. 1500000 becomes "1.500.000".
     */
    public String formatBigDecimalNoDecimals(BigDecimal number){
        DecimalFormat formatter = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(number);
    }



    //Usamos el metodo getInstance()
    public static synchronized GlobalsVar getInstance(){

        // Created lazily on first call; synchronized so two threads cannot create two instances.
        if(instance == null){
            instance = new GlobalsVar();
        }
        return instance;
    }
}
