package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The HTML pages of the stand-in server (see {@link StandInServer}): the search map, the shared
 * technical sheet, the web and policy pages, plain and short. Callers hold the server's data lock.
 */
final class StandInPages {

    private StandInPages() {
    }

    /**
     * /mapa?texto=...&filters: one marker per listing; a click calls Android.showToast(JSON) with
     * the keys WebAppInterface reads.
     */
    static String mapa(List<JSONObject> found) throws JSONException {
        StringBuilder b = new StringBuilder();
        for (JSONObject p : found) {
            JSONObject info = new JSONObject();
            for (String k : new String[] {"id", "Codigo", "Company_id", "Company_padre", "picture_1"}) {
                info.put(k, StandInServer.value(p, k));
            }
            b.append("<button value=\"").append(esc(info.toString()))
                    .append("\" onclick=\"Android.showToast(this.value)\">")
                    .append(esc(p.getString("Nombre"))).append("</button>\n");
        }
        return page("Mapa", b.toString());
    }

    /** /ficha/<company_padre>/<codigo>/<company_id>: title, prices, pictures, office and contact. */
    static String ficha(StandInServer s, JSONObject p) throws JSONException {
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(p.getString("Nombre"))).append("</h1>\n<p>Bs. ")
                .append(esc(p.getString("Precio"))).append(" / US$ ")
                .append(esc(p.getString("Precio_dolar"))).append("</p>\n");
        JSONArray pics = p.getJSONArray("pics");
        for (int i = 0; i < pics.length(); i++) {
            b.append("<img src=\"").append(esc(pics.getString(i))).append("\">\n");
        }
        b.append("<p>").append(contacto(s.officeOf(p.getString("Company_padre"),
                p.getString("Company_id")))).append("</p>");
        return page(p.getString("Nombre"), b.toString());
    }

    /** /web: the platform and its offices. */
    static String web(StandInServer s) throws JSONException {
        String nombre = s.plataforma().getString("nombre");
        StringBuilder b = new StringBuilder("<h1>" + esc(nombre) + "</h1>\n<ul>\n");
        JSONArray offices = s.oficinas();
        for (int i = 0; i < offices.length(); i++) {
            b.append("<li>").append(contacto(offices.getJSONObject(i))).append("</li>\n");
        }
        return page(nombre, b.append("</ul>").toString());
    }

    /** /politicas: the platform's name and contact. */
    static String politicas(StandInServer s) throws JSONException {
        JSONObject plat = s.plataforma();
        return page("Politicas de privacidad", "<h1>Politicas de privacidad de "
                + esc(plat.getString("nombre")) + "</h1>\n<p>Contacto: "
                + esc(plat.getString("soporte_email")) + "</p>");
    }

    private static String contacto(JSONObject office) throws JSONException {
        return esc(office.getString("company_name") + " · " + office.getString("telefono") + " · "
                + office.getString("email"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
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
