/*
 * Collects a new client's data in a form and sends it to a server as a GET request built from a
 * URL template. On start, begin() downloads a JSON list of states, each carrying its
 * municipalities and their parishes, into list_estados. The state, municipality and parish
 * spinners are then filled from that list as the user picks, with estadosPIV, municipiosPIV and
 * parroquiasPIV holding the current picks. The save button checks the required fields and maps
 * spinner choices to codes. guardarCliente then fills the template and runs JsonTaskaddCli, whose
 * reply decides whether the screen closes.
 */
package dfj.developers.inmo;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCliente extends AppCompatActivity {

    /**
     * Free-text inputs; the first six are required by the save button, while et_urb and et_dir may
     * be left empty.
     */
    private EditText et_nom,et_ape,et_rif,et_mail,et_tel,et_des,et_urb,et_dir;
    private Spinner sp_estado,sp_muni,sp_parroquia,sp_tipo,sp_formaj,sp_rif;
    private Button btn_save;
    /**
     * Shared singleton whose current user supplies the user id and both company ids put into the
     * save URL.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();
    /**
     * States parsed from the zones download; every location spinner list is rebuilt from it, and
     * it stays empty if the download fails.
     */
    private List<Estados> list_estados =new ArrayList<Estados>();
    /**
     * Current state, municipality and parish names. Clearing the lower levels when a higher one
     * changes keeps them from matching a place under the previous choice.
     */
    private String estadosPIV = "";
    private String municipiosPIV = "";
    private String parroquiasPIV = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cliente);

        et_nom = (EditText) findViewById(R.id.et_addCli_nom);
        et_ape = (EditText) findViewById((R.id.et_addCli_ape));
        et_rif = (EditText) findViewById(R.id.et_addCli_rif);
        et_mail = (EditText) findViewById(R.id.et_addCli_email);
        et_tel = (EditText) findViewById(R.id.et_addCli_tel);
        et_des = (EditText) findViewById(R.id.et_addCli_des);
        et_urb = (EditText) findViewById(R.id.et_addCli_urb);
        et_dir = (EditText) findViewById(R.id.et_addCli_direccion);

        sp_tipo = (Spinner) findViewById(R.id.spinner_tipo_cliente);
        sp_estado = (Spinner) findViewById(R.id.spinner_estado);
        sp_muni = (Spinner) findViewById(R.id.spinner_municipio);
        sp_parroquia = (Spinner) findViewById(R.id.spinner_parroquia);
        sp_formaj = (Spinner) findViewById(R.id.spinner_forma_juridica);
        sp_rif = (Spinner) findViewById(R.id.spinner_add_cliente_rif);

        btn_save = (Button)findViewById(R.id.btn_addCli_save);




        // Saves only when the six required texts are non-empty; otherwise only a toast is shown
        // and no request is sent.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( et_nom.getText().toString().compareTo("") != 0 &&
                        et_ape.getText().toString().compareTo("") != 0 &&
                        et_rif.getText().toString().compareTo("") != 0 &&
                        et_mail.getText().toString().compareTo("") != 0 &&
                        et_tel.getText().toString().compareTo("") != 0 &&
                        et_des.getText().toString().compareTo("") != 0)
                {
                    String formaj = sp_formaj.getSelectedItem().toString();
                    // The placeholder entry is sent as the literal text "null", not as an empty
                    // value.
                    if (sp_formaj.getSelectedItem().toString().compareTo("Seleccionar") == 0)
                    {
                        formaj = "null";
                    }

                    // Starts as "P", so any type label other than "Comprador/Inquilino" is sent as
                    // "P".
                    String tipo = "P";
                    if (sp_tipo.getSelectedItem().toString().compareTo("Comprador/Inquilino") == 0)
                    {
                        tipo = "C";
                    }else if (sp_tipo.getSelectedItem().toString().compareTo("Propietario") == 0)
                    {
                        tipo = "P";
                    }

                    // The RIF sent is the prefix spinner's text joined to the typed digits, e.g.
                    // "X" and "123" give "X123". Location spinners with no entries contribute
                    // empty strings instead of failing.
                    guardarCliente(et_nom.getText().toString(),
                            et_ape.getText().toString(),
                            sp_rif.getSelectedItem().toString()+et_rif.getText().toString(),
                            et_mail.getText().toString(),
                            et_tel.getText().toString(),
                            et_des.getText().toString(),
                            sp_estado.getSelectedItem() == null ? "" : sp_estado.getSelectedItem().toString(),
                            sp_muni.getSelectedItem() == null ? "" : sp_muni.getSelectedItem().toString(),
                            sp_parroquia.getSelectedItem() == null ? "" : sp_parroquia.getSelectedItem().toString(),
                            et_urb.getText().toString(),
                            tipo,
                            formaj,
                            et_dir.getText().toString());
                }else {
                    print("* Campos Obligatorios");
                }
            }
        });

        // A new state resets the lower picks and rebuilds the municipality list for that state.
        sp_estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                estadosPIV = sp_estado.getSelectedItem().toString();
                municipiosPIV = "";
                parroquiasPIV = "";
                colocarMunicipios();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A new municipality resets the parish pick and rebuilds the parish list for the chosen
        // state and municipality.
        sp_muni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                municipiosPIV = sp_muni.getSelectedItem().toString();
                parroquiasPIV = "";
                colocarParroquias();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_parroquia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                parroquiasPIV = sp_parroquia.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after all listeners are registered, so selections caused by filling the spinners
        // after the download go through them.
        begin();
    }

    /**
     * Starts the zones download only when a network is connected. Otherwise the spinners stay
     * empty and no message is shown.
     */
    public void begin(){
        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {

            new JsonTaskZonas().execute(getResources().getString(R.string.link_zonas));
            Log.i("link","link="+getResources().getString(R.string.link_zonas));
        }
    }
    /**
     * Fills each VAR_ placeholder of the link_add_cliente template with its encoded value and
     * sends the result, again only when a network is connected. Encoding each value first keeps
     * characters such as & or = in user text from splitting the query.
     */
    public void guardarCliente(String nombre,String apellido,String rif,String mail, String tel, String des,String estado,String ciudad,String parroquia,String urb,String tipo,String formaj,String dir)
    {
        String mail2 = encodeQueryValue(mail).replace(".","%2E");
        // The final space replacement acts on the whole URL, including the template's own text,
        // because the encoded values already contain no spaces.
        String literal = getResources().getString(R.string.link_add_cliente).replace("VAR_NOMBRE",encodeQueryValue(nombre))
                .replace("VAR_APELLIDO",encodeQueryValue(apellido))
                .replace("VAR_RIF",encodeQueryValue(rif))
                .replace("VAR_MAIL",mail2)
                .replace("VAR_TELEFONO",encodeQueryValue(tel))
                .replace("VAR_DESCRIPCION",encodeQueryValue(des))
                .replace("VAR_ESTADO",encodeQueryValue(estado))
                .replace("VAR_CIUDAD",encodeQueryValue(ciudad))
                .replace("VAR_PARROQUIA",encodeQueryValue(parroquia))
                .replace("VAR_URBANIZACION",encodeQueryValue(urb))
                .replace("VAR_TIPO",encodeQueryValue(tipo))
                .replace("VAR_FORMAJ",encodeQueryValue(formaj))
                .replace("VAR_DIR",encodeQueryValue(dir))
                .replace("VAR_USER",encodeQueryValue(String.valueOf(gv.getUser().getId())))
                .replace("VAR_CP",encodeQueryValue(String.valueOf(gv.getUser().getCompany_padre())))
                .replace("VAR_CID",encodeQueryValue(String.valueOf(gv.getUser().getCompany_id())))
                .replace(" ","%20");

        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {

            new JsonTaskaddCli().execute(literal);
            Log.i("link","login="+literal);
        }
    }

    /**
     * Form-encodes a value as UTF-8 and turns the "+" used for spaces into %20. A literal plus was
     * already encoded as %2B, so only spaces change; e.g. "Ana María" becomes "Ana%20Mar%C3%ADa".
     * Java always supports UTF-8, so the catch only rethrows as an unchecked exception.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists the municipality names of the state whose edo equals estadosPIV. It does this by
     * parsing that state's municipios string as a JSON array of objects with a "municipio" field.
     * A parse error is logged and keeps whatever names were collected before it, and no matching
     * state yields an empty spinner.
     */
    public void colocarMunicipios(){
        List<String> spinnerArray =  new ArrayList<String>();
        for (int i = 0; i< list_estados.size(); i++)
        {
            if (estadosPIV.compareTo(list_estados.get(i).getEdo()) == 0){
                try {
                    JSONArray jsonArray = new JSONArray(list_estados.get(i).getMunicipios());
                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        JSONObject orden = jsonArray.getJSONObject(j);
                        String municipios = orden.getString("municipio");
                        String parroquias = orden.getString("parroquias");


                        spinnerArray.add(municipios);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_muni.setAdapter(adapter);

        // A fresh adapter selects position 0, so this reads the first municipality, if any.
        municipiosPIV = sp_muni.getSelectedItem() == null ? "" : sp_muni.getSelectedItem().toString();

    }

    /**
     * Finds the state matching estadosPIV, then the municipality matching municipiosPIV, and
     * parses its "parroquias" string as a JSON array of names for the parish spinner. If either
     * lookup fails, the spinner is left empty. This method does not set parroquiasPIV; that is
     * left to the parish listener.
     */
    public void colocarParroquias(){
        Log.i("estados","=================================================================");
        List<String> spinnerArray =  new ArrayList<String>();
        for (int i = 0; i< list_estados.size(); i++)
        {

            if (estadosPIV.compareTo(list_estados.get(i).getEdo()) == 0){
                Log.i("estados","entro en el IF*******************************************");
                try {
                    JSONArray jsonArray = new JSONArray(list_estados.get(i).getMunicipios());
                    Log.i("estados","jsonArray="+jsonArray.toString());
                    for (int j = 0; j < jsonArray.length(); j++)
                    {

                        JSONObject orden = jsonArray.getJSONObject(j);
                        String municipios = orden.getString("municipio");
                        String parroquias = orden.getString("parroquias");
                        Log.i("estados","municipios="+municipios);

                        if(municipiosPIV.compareTo(municipios) == 0)
                        {
                            Log.i("estados","ENTRO EN EL IF 2");
                            try {
                                // A bad parish list is logged and skipped without stopping the
                                // loop over municipalities.
                                JSONArray jsonArray2 = new JSONArray(parroquias);
                                for (int k = 0; k<jsonArray2.length(); k++)
                                {
                                    spinnerArray.add(jsonArray2.getString(k));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("estados","*********************************************************");
            }

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_parroquia.setAdapter(adapter);

    }
    /**
     * Shows a short toast; used for the validation message and the save results.
     */
    public void print(String m){
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the save URL on a background thread and collects every response line in listu.
     * onPostExecute reads listu on the UI thread after the request ends.
     */
    private class JsonTaskaddCli extends AsyncTask<String, String, String> {
        Dialog dialog;
        List<String> listu = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A title-less, full-screen, transparent dialog with the progress layout covers the
            // form while the request runs. The feature request has to come before setContentView.
            dialog = new Dialog(AddCliente.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

        /**
         * Any failure is logged and swallowed, so an unreachable server shows up only as an empty
         * listu. The returned value is always null and is not used.
         */
        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            BufferedReader r = null;
            try {
                URL url = new URL(params[0]);
                con = (HttpURLConnection) url.openConnection();
                InputStream is = con.getInputStream();
                r = new BufferedReader(new InputStreamReader(is));

                String line;
                while ((line = r.readLine()) != null)
                {
                    listu.add(line);
                }
                r.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (r != null) {
                        r.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Only a first line exactly equal to "TRUE" counts as saved and leaves the screen. Any
         * other first line gives NULL-102, and no lines at all, which includes a failed request,
         * gives NULL-103.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.cancel();
            if(listu.size() != 0) {

                if (listu.get(0).compareTo("TRUE") == 0)
                {
                    print("GUARDADO");
                    onBackPressed();
                }else
                    {
                        print("NULL-102");
                    }

            }else
                {
                    if (listu.size() == 0) {
                        print("NULL-103");
                    }
                }

        }
    }
    /**
     * Downloads the zones JSON, fills list_estados in the background, then loads the state names
     * into the state spinner on the UI thread.
     */
    private class JsonTaskZonas extends AsyncTask<String, String, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same covering progress dialog as the save task, removed in onPostExecute.
            dialog = new Dialog(AddCliente.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

        protected String doInBackground(String... params) {
            HttpURLConnection con =null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                con = (HttpURLConnection) url.openConnection();
                con.connect();

                //aqui recibe el json en stream
                InputStream stream = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Parsing is tried after every line. While the buffer holds only part of the
                // array, the parse throws, the exception is logged and ignored, and reading
                // continues. A parse that succeeds replaces the states read before, so lines after
                // the complete array add no state twice.
                while ((line = reader.readLine()) != null)

                {
                    buffer.append(line + "\n");

                    try {
                        JSONArray jsonArray = new JSONArray(buffer.toString());
                        list_estados.clear();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject orden = jsonArray.getJSONObject(i);
                            // Each entry needs an "edo" name and a "municipios" field kept as raw
                            // text for colocarMunicipios to parse later. A missing key throws and
                            // discards that attempt, and the next line retries.
                            String edo = orden.getString("edo");
                            String municipios = orden.getString("municipios");

                            list_estados.add(new Estados(edo, municipios));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Returns the raw text, but onPostExecute ignores it and reads list_estados
                // instead, so a failed download just leaves the state spinner empty.
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null)

                {
                    con.disconnect();
                }
                try {
                    if (reader != null)

                    {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.cancel();

            List<String> spinnerArray =  new ArrayList<String>();
            for (int i = 0; i< list_estados.size(); i++)
            {
                spinnerArray.add(list_estados.get(i).getEdo());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The new adapter selects the first state. estadosPIV is taken from it here so the
            // municipality lookup has a value even if the selection listener has not run yet.
            sp_estado.setAdapter(adapter);
            estadosPIV = sp_estado.getSelectedItem() == null ? "" : sp_estado.getSelectedItem().toString();


        }
    }
}
