/*
 * Builds the home tab: a search field plus two sideways lists filled from the server. On creation,
 * when a network is up, two JsonTaskLista runs fetch the agencies and the agents through leer and
 * install an adapter for each when they finish; later permission answers are passed on to those
 * adapters. A search from Enter or the icon runs JsonTaskBusqueda behind a full-screen progress
 * dialog. Only a non-empty result is written to the GlobalsVar singleton, and only then does
 * Busqueda open. Each request reads its body in doInBackground and touches views only in
 * onPostExecute.
 */
package dfj.developers.inmo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First tab of MainActivity: the search field, and the agencies and agents sent by the server.
 */
public class Home extends Fragment {

    /**
     * Shared singleton that carries a search's text, link, results and filters over to Busqueda.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();
    private EditText et;
    private RecyclerView rv_agencias, rv_agentes;
    /**
     * Null until the matching JsonTaskLista finishes; onRequestPermissionsResult checks for that.
     */
    private AgenciasAdapter agenciasAdapter;
    private AgentesAdapter agentesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        et = (EditText) view.findViewById(R.id.et_home_busqueda);
        ImageView iv_search = (ImageView) view.findViewById(R.id.iv_home_busqueda);
        rv_agencias = (RecyclerView) view.findViewById(R.id.rv_home_agencias);
        rv_agentes = (RecyclerView) view.findViewById(R.id.rv_home_agentes);
        // Both lists scroll sideways; a RecyclerView without a layout manager shows no rows.
        rv_agencias.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv_agentes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Enter and the icon send the same request as Busqueda's own search.
        et.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter searches, so one press sends one request;
                // returning true keeps Enter from reaching the field, and other keys fall through
                // with false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    buscar();
                    return true;
                }
                return false;
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscar();
            }
        });

        // With no active network neither list is requested, so both RecyclerViews stay without an
        // adapter.
        if (isConnected()) {
            new JsonTaskLista(true).execute(getResources().getString(R.string.link_agencias));
            new JsonTaskLista(false).execute(getResources().getString(R.string.link_agentes));
        }
        return view;
    }

    /**
     * The activity gets the CALL_PHONE answer; MainActivity hands it on here, and each adapter
     * dials the number it asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each adapter gets the answer whatever the request code; an adapter not created yet is
        // skipped, so it is not told of the answer.
        if (agenciasAdapter != null) agenciasAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (agentesAdapter != null) agentesAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isConnected() {
        // A null NetworkInfo means no active network, which counts as not connected.
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void buscar() {
        String texto = et.getText().toString();
        // The typed text is percent-encoded and appended to the link_busqueda base; for example,
        // casa en venta becomes casa%20en%20venta.
        String link = getResources().getString(R.string.link_busqueda) + Uri.encode(texto);
        if (isConnected()) {
            // The request goes to the link with any remaining spaces replaced by %20, while the
            // task keeps the unreplaced link to store for Busqueda.
            new JsonTaskBusqueda(texto, link).execute(link.replace(" ", "%20"));
            Log.i("link", "busqueda=" + link);
        }
    }

    /**
     * Returns the whole response body with a newline after each line, or null when connecting or
     * reading throws an IOException; two lines a and b come back as a, newline, b, newline. It is
     * static and uses no views, so the tasks can call it from doInBackground.
     */
    private static String leer(String link) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.connect();
            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // The finally block runs on both the return path and the error path, so the
                // connection and the reader are released either way.
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Shows a borderless, full-screen dialog with the fragment_pb layout over a transparent
     * background, and returns it so the caller can cancel it.
     */
    private Dialog showProgress() {
        Dialog dialog = new Dialog(getContext());
        // Android requires requestFeature to be called before setContentView adds any content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_pb);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        return dialog;
    }

    /**
     * Reads link_busqueda + text as Busqueda does; with results, Busqueda opens on them.
     */
    private class JsonTaskBusqueda extends AsyncTask<String, String, String> {

        /**
         * Set in onPreExecute on the main thread and cancelled in onPostExecute.
         */
        Dialog dialog;
        String texto, link;
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * returned.
         */
        List<Inmueble> list_inmuebles = new ArrayList<>();

        JsonTaskBusqueda(String texto, String link) {
            this.texto = texto;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            String body = leer(params[0]);
            try {
                // The results sit under a resultados array, and each object's keys come from the
                // TAG_ string resources. If parsing throws at any point, the catch ends the loop
                // and the rows added before the failure are kept.
                JSONArray ja = new JSONObject(body).getJSONArray("resultados");
                for (int x = 0; x < ja.length(); x++) {
                    JSONObject o = ja.getJSONObject(x);
                    list_inmuebles.add(new Inmueble(o.getString(getString(R.string.TAG_ID_PUBLICACION)), o.getString(getString(R.string.TAG_CODIGO)),
                            o.getString(getString(R.string.TAG_COMPANYPADRE)), o.getString(getString(R.string.TAG_ID)), o.getString(getString(R.string.TAG_NOMBRE)),
                            o.getString(getString(R.string.TAG_ESTADO)), o.getString(getString(R.string.TAG_MUNICIPIO)), o.getString(getString(R.string.TAG_PARROQUIA)),
                            o.getString(getString(R.string.TAG_URBANIZACION)), o.getString(getString(R.string.TAG_OPERACION)), o.getString(getString(R.string.TAG_PROPIEDA)),
                            o.getString(getString(R.string.TAG_LATITUDE)), o.getString(getString(R.string.TAG_LONGITUDE)), o.getString(getString(R.string.TAG_HABITACIONES)),
                            o.getString(getString(R.string.TAG_BANOS)), o.getString(getString(R.string.TAG_PRECIO)), o.getString(getString(R.string.TAG_PRECIO_DOLAR)),
                            o.getString(getString(R.string.TAG_ESTACIONAMIENTO)), o.getString(getString(R.string.TAG_CONST)), o.getString(getString(R.string.TAG_SUPERFICIE)),
                            o.getString(getString(R.string.TAG_TERRENO)), o.getString(getString(R.string.TAG_CALIENTE)), o.getString(getString(R.string.TAG_CARACTERISTICAS)),
                            o.getString(getString(R.string.TAG_PICTURE)), "true", false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The body is only handed on to onPostExecute; success is judged by list_inmuebles.
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.cancel();
            // The globals change only on a non-empty result, so a search that finds nothing leaves
            // the previous search and its results in GlobalsVar and shows a toast instead.
            if (list_inmuebles.size() > 0) {
                gv.setBusquedaTEXT(texto);
                gv.setBusquedaLink(link);
                gv.setBusqueda(list_inmuebles);
                // A fresh search starts with an empty filter list.
                gv.setBusqueda_filtro(new ArrayList<String>());
                startActivity(new Intent(getActivity(), Busqueda.class));
            } else {
                Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads link_agencias or link_agentes, a JSON array with the fields of Agencias or Agentes.
     */
    private class JsonTaskLista extends AsyncTask<String, String, String> {

        /**
         * Chooses which endpoint's fields are read and which RecyclerView gets the adapter.
         */
        boolean agencias;
        List<Agencias> list_agencias = new ArrayList<>();
        List<Agentes> list_agentes = new ArrayList<>();

        JsonTaskLista(boolean agencias) {
            this.agencias = agencias;
        }

        @Override
        protected String doInBackground(String... params) {
            String body = leer(params[0]);
            try {
                // Unlike the search answer, these bodies are a bare JSON array; as there, a parse
                // failure keeps the rows read so far.
                JSONArray ja = new JSONArray(body);
                for (int x = 0; x < ja.length(); x++) {
                    JSONObject o = ja.getJSONObject(x);
                    if (agencias) {
                        list_agencias.add(new Agencias(o.getString("company_padre"), o.getString("company_name"), o.getString("estado"),
                                o.getString("ciudad"), o.getString("direccion"), o.getString("corporacion"), o.getString("puntos"),
                                o.getString("estrellas"), o.getString("logoe"), o.getString("telefono"), o.getString("email")));
                    } else {
                        list_agentes.add(new Agentes(o.getString("nombre"), o.getString("telefono"), o.getString("email"),
                                o.getString("user_id"), o.getString("company_padre"), o.getString("estado"), o.getString("puntos"),
                                o.getString("publicaciones"), o.getString("picture"), o.getString("infos"), o.getString("agencia")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An adapter is installed even when the list is empty, for instance after a failed
            // read, and it replaces the field the permission handler uses.
            if (agencias) {
                agenciasAdapter = new AgenciasAdapter(list_agencias, getContext(), getActivity());
                rv_agencias.setAdapter(agenciasAdapter);
            } else {
                agentesAdapter = new AgentesAdapter(list_agentes, getContext(), getActivity());
                rv_agentes.setAdapter(agentesAdapter);
            }
        }
    }
}
