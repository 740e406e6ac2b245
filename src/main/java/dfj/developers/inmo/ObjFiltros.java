/*
 * Holds one set of search filter choices: two price ranges, counts and option flags kept as text,
 * and three int selectors. The String fields default to empty and the ints to 0, except tipo_op,
 * which defaults to the resource id R.id.rb_filtros_todos. The operation choice is therefore
 * stored as a radio button's view id, not as a code of its own. There are no setters, so a new
 * instance is built whenever a filter changes.
 */
package dfj.developers.inmo;

public class ObjFiltros {
    private String min_precio = "";
    private String max_precio = "";
    private String min_precio_dolar = "";
    private String max_precio_dolar = "";
    private String habitaciones = "";
    private String banos = "";
    private String estacionamiento = "";

    private String permuta = "";
    private String credito = "";
    private String criptomoneda = "";
    private String op_compra = "";

    private int estado = 0;
    /**
     * Resource ids are generated at build time, so this value should be compared only with R.id
     * constants and not stored across app builds.
     */
    private int tipo_op = R.id.rb_filtros_todos;
    private int tipo_pro = 0;

    public ObjFiltros() {

    }

    /**
     * The parameter order differs from the field declarations: the three ints come first, then the
     * eleven Strings in the order their fields are declared.
     */
    public ObjFiltros(int estado, int tipo_op, int tipo_pro, String min_precio, String max_precio, String min_precio_dolar, String max_precio_dolar, String habitaciones, String banos, String estacionamiento, String permuta, String credito, String criptomoneda, String op_compra) {
        this.estado = estado;
        this.tipo_op = tipo_op;
        this.tipo_pro = tipo_pro;

        this.min_precio = min_precio;
        this.max_precio = max_precio;
        this.min_precio_dolar = min_precio_dolar;
        this.max_precio_dolar = max_precio_dolar;
        this.habitaciones = habitaciones;
        this.banos = banos;
        this.estacionamiento = estacionamiento;
        this.permuta = permuta;
        this.credito = credito;
        this.criptomoneda = criptomoneda;
        this.op_compra = op_compra;
    }

    public int getEstado() {
        return estado;
    }

    public int getTipo_op() {
        return tipo_op;
    }

    public int getTipo_pro() {
        return tipo_pro;
    }

    public String getMin_precio() {
        return min_precio;
    }

    public String getMax_precio() {
        return max_precio;
    }

    public String getMin_precio_dolar() {
        return min_precio_dolar;
    }

    public String getMax_precio_dolar() {
        return max_precio_dolar;
    }

    public String getHabitaciones() {
        return habitaciones;
    }

    public String getBanos() {
        return banos;
    }

    public String getEstacionamiento() {
        return estacionamiento;
    }

    public String getPermuta() {
        return permuta;
    }

    public String getCredito() {
        return credito;
    }

    public String getCriptomoneda() {
        return criptomoneda;
    }

    public String getOp_compra() {
        return op_compra;
    }
}
