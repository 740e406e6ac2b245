package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The HTML pages of the stand-in server (see {@link StandInServer}): the search map, the shared
 * technical sheet, the web and policy pages. Plain HTML/CSS/JS, no external scripts. Callers hold
 * the server's data lock.
 */
final class StandInPages {

    private StandInPages() {
    }

    // ------------------------------------------------------------------------------------------
    // /mapa?texto=...&filters

    /**
     * One marker per listing, placed from its latitude and longitude scaled into the page's box.
     * A click calls Android.showToast(JSON) with the keys WebAppInterface reads (id, Codigo,
     * Company_id, Company_padre, picture_1); the same JSON text is in the button's data-info.
     */
    static String mapa(StandInServer s, String texto, List<JSONObject> found) throws JSONException {
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (JSONObject p : found) {
            double lat = Double.parseDouble(p.getString("Latitude"));
            double lon = Double.parseDouble(p.getString("Longitude"));
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLon = Math.min(minLon, lon);
            maxLon = Math.max(maxLon, lon);
        }
        StringBuilder pins = new StringBuilder();
        int n = 0;
        for (JSONObject p : found) {
            double lat = Double.parseDouble(p.getString("Latitude"));
            double lon = Double.parseDouble(p.getString("Longitude"));
            double x = maxLon > minLon ? 15 + 70 * (lon - minLon) / (maxLon - minLon) : 50;
            double y = maxLat > minLat ? 18 + 74 * (maxLat - lat) / (maxLat - minLat) : 50;
            JSONObject info = new JSONObject();
            info.put("id", StandInServer.value(p, "id"));
            info.put("Codigo", StandInServer.value(p, "Codigo"));
            info.put("Company_id", StandInServer.value(p, "Company_id"));
            info.put("Company_padre", StandInServer.value(p, "Company_padre"));
            info.put("picture_1", StandInServer.value(p, "picture_1"));
            info.put("Nombre", StandInServer.value(p, "Nombre"));
            pins.append("<button class=\"pin\" id=\"pin-").append(esc(p.getString("Codigo")))
                    .append("\" style=\"left:").append(pct(x)).append(";top:").append(pct(y))
                    .append("\" title=\"").append(esc(p.getString("Nombre")))
                    .append("\" data-info=\"").append(esc(StandInServer.oneLineJson(info)))
                    .append("\" onclick=\"abrir(this)\">US$ ")
                    .append(esc(money(p.getString("Precio_dolar"), false)))
                    .append("<small>").append(esc(p.getString("Tipo_Propiedad"))).append(" · ")
                    .append(esc(p.getString("Municipio"))).append("</small></button>\n");
            n++;
        }
        String head = n == 0 ? "No se encontraron resultados"
                : n + (n == 1 ? " inmueble" : " inmuebles")
                + (texto.trim().isEmpty() ? "" : " para \u201c" + esc(texto.trim()) + "\u201d");
        String css = "html,body{margin:0;height:100%;font-family:sans-serif;background:#dfe8ee}"
                + "header{position:absolute;left:0;right:0;top:0;height:40px;line-height:40px;"
                + "padding:0 12px;background:#1b4f72;color:#fff;font-size:15px;overflow:hidden}"
                + "#mapa{position:absolute;left:0;right:0;top:40px;bottom:0;overflow:hidden;"
                + "background:linear-gradient(160deg,#bfe0f0 0%,#d7ecd2 55%,#e9e2c9 100%)}"
                + ".pin{position:absolute;transform:translate(-50%,-100%);border:0;"
                + "border-radius:12px 12px 12px 0;background:#c0392b;color:#fff;padding:5px 9px;"
                + "font-size:13px;line-height:1.2;box-shadow:0 2px 4px rgba(0,0,0,.35);cursor:pointer}"
                + ".pin small{display:block;font-size:10px;opacity:.85}"
                + ".pin:active{background:#7b241c}"
                + ".vacio{position:absolute;left:0;right:0;top:45%;text-align:center;color:#555}";
        String body = "<header>" + head + "</header>\n<div id=\"mapa\">\n" + pins
                + (n == 0 ? "<p class=\"vacio\">Pruebe con otro texto u otros filtros.</p>\n" : "")
                + "</div>\n<script>\nfunction abrir(b){var info=b.getAttribute('data-info');"
                + "if(window.Android&&window.Android.showToast){window.Android.showToast(info);}"
                + "else{alert(info);}}\n</script>";
        return page("Mapa de resultados", css, body);
    }

    private static String pct(double v) {
        return String.format(Locale.ROOT, "%.2f%%", v);
    }

    // ------------------------------------------------------------------------------------------
    // /ficha/<company_padre>/<codigo>/<company_id>[?compartirpadre=&compartirid=]

    static StandInServer.Response ficha(StandInServer s, String pad, String cod, String cid,
            String compartirPadre, String compartirId) throws JSONException {
        JSONObject p = s.findListing(cod, cid, pad);
        if (p == null) {
            return StandInServer.html(404, notFound("No existe la ficha " + pad + "/" + cod + "/"
                    + cid));
        }
        JSONObject d = s.detalles(p);
        JSONObject agente = d.getJSONObject("Agente");
        JSONObject agencia = d.getJSONObject("Agencia");
        StringBuilder b = new StringBuilder();
        b.append("<header><h1>").append(esc(d.getString("Nombre"))).append("</h1><p>Ficha tecnica ")
                .append(esc(d.getString("Codigo"))).append(" · ")
                .append(esc(d.getString("Tipo_Propiedad"))).append(" en ")
                .append(esc(d.getString("Tipo_Operacion"))).append("</p></header>\n");
        if (!"Activo".equalsIgnoreCase(d.getString("Status"))) {
            b.append("<p class=\"aviso\">Esta publicacion no esta disponible (estatus: ")
                    .append(esc(d.getString("Status"))).append(").</p>\n");
        }
        JSONObject sharer = s.userById(compartirId);
        if (sharer != null) {
            JSONObject o = s.officeByLogin(sharer.getString("oficina"));
            if (o == null || !o.getString("company_padre").equals(compartirPadre)) {
                sharer = null;
            }
        }
        if (sharer != null) {
            b.append("<p class=\"compartido\">Compartido por <b>")
                    .append(esc(StandInServer.fullName(sharer))).append("</b> · ")
                    .append(esc(sharer.optString("tlf", ""))).append(" · ")
                    .append(esc(sharer.optString("email", ""))).append("</p>\n");
        }
        b.append("<div class=\"fotos\">");
        JSONArray pics = d.getJSONArray("pics");
        for (int i = 0; i < pics.length(); i++) {
            b.append("<img src=\"").append(esc(pics.getString(i))).append("\" alt=\"Foto ")
                    .append(i + 1).append("\">");
        }
        b.append("</div>\n<p class=\"precio\">Bs. ").append(esc(money(d.getString("Precio"), true)))
                .append(" <span>US$ ").append(esc(money(d.getString("Precio_dolar"), true)))
                .append("</span></p>\n<table>\n");
        Map<String, String> rows = new LinkedHashMap<String, String>();
        rows.put("Ubicacion", d.getString("Urbanizacion") + ", parroquia " + d.getString("Parroquia")
                + ", municipio " + d.getString("Municipio") + ", " + d.getString("Estado"));
        rows.put("Direccion", d.getString("Fiscal_Direccion1"));
        rows.put("Subtipo", d.getString("Subtipo_Propiedad"));
        rows.put("Habitaciones", d.getString("Habitaciones"));
        rows.put("Banos", d.getString("Banos"));
        rows.put("Estacionamientos", d.getString("Estacionamiento"));
        rows.put("Pisos", d.getString("Pisos"));
        rows.put("Construccion", d.getString("Construccion") + " m2");
        rows.put("Superficie", d.getString("Superficie") + " m2");
        rows.put("Terreno", d.getString("Terreno") + " m2");
        rows.put("Area (M2/Ha)", d.getString("M2Ha"));
        rows.put("Desviacion del precio por m2", d.getString("Desviacion"));
        rows.put("Antiguedad", d.getString("Antiguedad"));
        rows.put("Via de acceso", d.getString("Via_acceso"));
        rows.put("Tipo de construccion", d.getString("Tipo_Construccion"));
        rows.put("Tipo de fundacion", d.getString("Tipo_Fundacion"));
        rows.put("Zonificacion", d.getString("Tipo_Zonificacion"));
        rows.put("Documentos", d.getString("Documentos"));
        rows.put("Agua caliente", d.getString("Caliente"));
        rows.put("Acepta permuta", siNo(d.getBoolean("Permuta")));
        rows.put("Credito", siNo(d.getBoolean("Credito")));
        rows.put("Criptomoneda", siNo(d.getBoolean("Criptomoneda")));
        rows.put("Opcion a compra", siNo(d.getBoolean("Opcion_compra")));
        rows.put("Coordenadas", d.getString("Latitude") + ", " + d.getString("Longitude"));
        for (Map.Entry<String, String> e : rows.entrySet()) {
            b.append("<tr><th>").append(esc(e.getKey())).append("</th><td>")
                    .append(esc(e.getValue())).append("</td></tr>\n");
        }
        b.append("</table>\n<h2>Lo que la distingue</h2><p>").append(esc(d.getString("Diferencia")))
                .append("</p>\n<h2>Caracteristicas</h2><p>")
                .append(esc(d.getString("Caracteristicas"))).append("</p>\n");
        b.append("<h2>Contacto</h2><div class=\"contacto\"><img src=\"")
                .append(esc(agente.getString("Picture"))).append("\" alt=\"\"><p><b>")
                .append(esc(agente.getString("Nombre"))).append("</b><br>")
                .append(esc(agente.getString("Telef"))).append("<br>")
                .append(esc(agente.getString("Email"))).append("</p></div>\n");
        b.append("<div class=\"contacto\"><img src=\"")
                .append(esc(agencia.getString("Logo_corporacion"))).append("\" alt=\"\"><p><b>")
                .append(esc(agencia.getString("Company_name"))).append("</b><br>")
                .append(esc(agencia.getString("Corporacion"))).append("<br>")
                .append(esc(agencia.getString("Direccion1"))).append("</p></div>\n");
        b.append("<footer>").append(esc(s.plataforma().optString("nombre", "")))
                .append(" · servidor de prueba (stand-in), datos ficticios</footer>");
        String css = "body{margin:0;font-family:sans-serif;color:#222;background:#f4f6f8}"
                + "header{background:#1b4f72;color:#fff;padding:12px 16px}"
                + "header h1{margin:0;font-size:20px}header p{margin:4px 0 0;font-size:13px}"
                + ".aviso{background:#fdecea;color:#922;padding:8px 16px;margin:0}"
                + ".compartido{background:#eaf4ea;padding:8px 16px;margin:0}"
                + ".fotos{display:flex;overflow-x:auto;gap:6px;padding:8px}"
                + ".fotos img{height:150px;border-radius:4px}"
                + ".precio{font-size:20px;font-weight:bold;padding:0 16px}"
                + ".precio span{color:#1b4f72;margin-left:12px}"
                + "table{border-collapse:collapse;margin:0 16px;width:calc(100% - 32px);background:#fff}"
                + "th,td{text-align:left;padding:6px 8px;border-bottom:1px solid #e3e6ea;font-size:14px}"
                + "th{width:40%;color:#555;font-weight:normal}"
                + "h2{font-size:16px;margin:16px 16px 4px}p{margin:4px 16px}"
                + ".contacto{display:flex;align-items:center;margin:8px 16px;background:#fff;padding:8px}"
                + ".contacto img{width:56px;height:56px;border-radius:28px}"
                + "footer{margin:24px 16px;color:#777;font-size:12px}";
        return StandInServer.html(200, page(d.getString("Nombre") + " - ficha tecnica", css,
                b.toString()));
    }

    // ------------------------------------------------------------------------------------------
    // /web and /politicas

    static String web(StandInServer s) throws JSONException {
        JSONObject plat = s.plataforma();
        String nombre = plat.optString("nombre", "");
        Map<String, Integer> porEstado = new LinkedHashMap<String, Integer>();
        int activos = 0;
        JSONArray pubs = s.publicaciones();
        for (int i = 0; i < pubs.length(); i++) {
            JSONObject p = pubs.getJSONObject(i);
            if ("Activo".equalsIgnoreCase(p.getString("status"))) {
                activos++;
                String e = p.getString("Estado");
                porEstado.put(e, porEstado.containsKey(e) ? porEstado.get(e) + 1 : 1);
            }
        }
        StringBuilder b = new StringBuilder();
        b.append("<header><h1>").append(esc(nombre)).append("</h1><p>Inmuebles publicados por ")
                .append("corredores inmobiliarios certificados</p></header>\n");
        b.append("<p>Hay <b>").append(activos).append("</b> inmuebles activos.</p>\n<ul>\n");
        for (Map.Entry<String, Integer> e : porEstado.entrySet()) {
            b.append("<li>").append(esc(e.getKey())).append(": ").append(e.getValue())
                    .append("</li>\n");
        }
        b.append("</ul>\n<h2>Agencias</h2>\n<ul>\n");
        JSONArray offices = s.oficinas();
        for (int i = 0; i < offices.length(); i++) {
            JSONObject o = offices.getJSONObject(i);
            b.append("<li><b>").append(esc(o.getString("company_name"))).append("</b> (")
                    .append(esc(o.getString("corporacion"))).append("), ")
                    .append(esc(o.getString("ciudad"))).append(", ")
                    .append(esc(o.getString("estado"))).append(" · ")
                    .append(esc(o.getString("telefono"))).append("</li>\n");
        }
        b.append("</ul>\n<p>Soporte: ").append(esc(plat.optString("soporte_email", "")))
                .append(" · ").append(esc(plat.optString("soporte_telefono", "")))
                .append("</p>\n<p><a href=\"/politicas\">Politicas de privacidad</a></p>\n")
                .append("<footer>Servidor de prueba (stand-in) con datos ficticios.</footer>");
        return page(nombre, simpleCss(), b.toString());
    }

    static String politicas(StandInServer s) throws JSONException {
        JSONObject plat = s.plataforma();
        String nombre = esc(plat.optString("nombre", ""));
        String mail = esc(plat.optString("soporte_email", ""));
        String body = "<header><h1>Politicas de privacidad de " + nombre + "</h1></header>\n"
                + "<h2>Datos que recogemos</h2><p>" + nombre + " guarda los datos de registro de "
                + "los corredores (nombre, correo, telefono, RIF) y los datos de los clientes que "
                + "ellos registran para gestionar sus solicitudes.</p>\n"
                + "<h2>Uso de los datos</h2><p>Los datos se usan solo para publicar inmuebles, "
                + "contactar a los interesados y elaborar estadisticas internas de la oficina.</p>\n"
                + "<h2>Comparticion</h2><p>Las fichas compartidas muestran el nombre, telefono y "
                + "correo del corredor que las comparte; no se venden datos a terceros.</p>\n"
                + "<h2>Sus derechos</h2><p>Puede pedir la consulta, correccion o eliminacion de sus "
                + "datos escribiendo a " + mail + ".</p>\n"
                + "<footer>Servidor de prueba (stand-in) con datos ficticios.</footer>";
        return page("Politicas de privacidad - " + plat.optString("nombre", ""), simpleCss(), body);
    }

    static String notFound(String message) {
        return page("No encontrado", simpleCss(), "<header><h1>404</h1></header><p>"
                + esc(message) + "</p>");
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private static String simpleCss() {
        return "body{margin:0;font-family:sans-serif;color:#222;background:#f4f6f8}"
                + "header{background:#1b4f72;color:#fff;padding:12px 16px}"
                + "header h1{margin:0;font-size:20px}header p{margin:4px 0 0;font-size:13px}"
                + "h2{font-size:16px;margin:16px 16px 4px}p,ul{margin:6px 16px}"
                + "footer{margin:24px 16px;color:#777;font-size:12px}";
    }

    private static String page(String title, String css, String body) {
        return "<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>\n<style>" + css + "</style></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    private static String siNo(boolean b) {
        return b ? "Si" : "No";
    }

    /** 1234567.5 -> "1.234.567,50" (with decimals) or "1.234.568" (without). */
    static String money(String plain, boolean decimals) {
        DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.ROOT);
        sym.setGroupingSeparator('.');
        sym.setDecimalSeparator(',');
        DecimalFormat f = new DecimalFormat(decimals ? "#,##0.00" : "#,##0", sym);
        try {
            return f.format(new BigDecimal(plain));
        } catch (NumberFormatException e) {
            return plain;
        }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
