/*
 * Lets JavaScript in a WebView open a native screen: showToast takes a JSON string from the page,
 * copies five listing fields into GlobalsVar through setDetalles, then starts Detalles.
 */
package dfj.developers.inmo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {
    Context mContext;
    GlobalsVar gv = GlobalsVar.getInstance();
    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Log.i("toast", "toast="+toast);
        // A malformed string or any missing key throws JSONException before setDetalles, so
        // nothing is stored, no screen opens and only the stack trace is printed.
        try {
            JSONObject json = new JSONObject(toast);
            String id = json.getString("id");
            String codigo = json.getString("Codigo");
            String Company_id = json.getString("Company_id");
            String Company_padre = json.getString("Company_padre");
            String picture_1 = json.getString("picture_1");
            gv.setDetalles(id,codigo,Company_id,Company_padre,picture_1);
            mContext.startActivity(new Intent(mContext,Detalles.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
