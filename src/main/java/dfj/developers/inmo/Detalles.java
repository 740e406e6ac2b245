/*
 * Shows the detail screen for one property listing, using the listing codes held in the shared
 * GlobalsVar instance. onCreate binds the views and calls begin, which sizes the image area,
 * starts the JSON request and shows the listing image. When the request finishes, JsonTaskDetalles
 * fills every view and wires the image pager, map, agent, agency and contact clicks. Agent and
 * agency clicks open a card dialog; its call button goes through llamar, permisoParaLlamar and
 * llamando, with the number kept in numPiv for the permission callback. The menu either shares a
 * link to the listing or opens that link in a WebView dialog.
 */
package dfj.developers.inmo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reads its input from the GlobalsVar singleton rather than from its Intent, so the
 * listing code, company, parent company, id and picture must already be set there before it
 * starts.
 */
public class Detalles extends AppCompatActivity {
    private ImageView img;
    private TextView tvtitulo, tvmonto, tvubi, tvhab, tvba, tvest, tvcara, tvmonto_dolar;
    private RelativeLayout rlimg;
    /**
     * Shared singleton holding the selected listing's codes, the screen height, the logged-in user
     * and the number formatter used for prices.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();


    private ViewPager viewPager;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two must stay equal for the call to go ahead after the user grants the permission.
     */
    private  static final int MY_PERMISSIONS_REQUEST_CALL_PHONE=911;
    /**
     * Phone number waiting for a call, set by llamar, because onRequestPermissionsResult receives
     * only the request code and must take the number from here.
     */
    private String numPiv="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles);
        viewPager=(ViewPager)findViewById(R.id.vp_detalles);
        rlimg = (RelativeLayout) findViewById(R.id.rl_detalles_img);
        tvtitulo = (TextView) findViewById(R.id.tv_detalles_titulo);
        tvmonto = (TextView) findViewById(R.id.tv_detalles_monto);
        tvmonto_dolar = (TextView) findViewById(R.id.tv_detalles_precio_dolar);
        tvubi = (TextView) findViewById(R.id.tv_detalles_ubicacion);
        tvhab = (TextView) findViewById(R.id.tv_detalles_hab);
        tvba = (TextView) findViewById(R.id.tv_detalles_ban);
        tvest = (TextView) findViewById(R.id.tv_detalles_esta);
        tvcara = (TextView) findViewById(R.id.tv_detalles_caract);
        img = (ImageView) findViewById(R.id.iv_detalles_img);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detalles);
        toolbar.setLogo(R.drawable.ic_logo_2);
        toolbar.setTitle("");
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        // begin runs last, after every field view is bound and the toolbar is installed, because
        // it resizes rlimg and sets img straight away.
        begin();
    }

    public void begin(){
        // The image area's height is set before anything loads, so the pager and image already
        // have their final size when content arrives.
        setTam();
        callDetallesPhp(gv.getDeta_codigo(), gv.getDeta_empresa(), gv.getDeta_padre());
        // The bitmap that DownloadImageTask.getImageBitmap returns for the listing id is shown at
        // once; the download task below then receives the same id and view.
        Bitmap image = DownloadImageTask.getImageBitmap(Detalles.this,getResources().getString(R.string.TAG_IMAGENES),gv.getDeta_id());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),image);
        img.setImageDrawable(bitmapDrawable);
        new DownloadImageTask(Detalles.this,gv.getDeta_id(),img).execute(gv.getDeta_picture());
    }

    /**
     * Fills the placeholders in the detail URL template and starts the request, but only while a
     * network is connected; with no connection, no task or progress dialog is created and the
     * views keep their layout text.
     */
    public void callDetallesPhp(String codigo,String empresa,String padre) {
        String link_detalles = getResources().getString(R.string.link_detalles);
        // Each placeholder token is replaced in turn, so a template holding VAR_COD, VAR_EMP and
        // VAR_PAD with codigo "15" gets "15" wherever VAR_COD was.
        link_detalles=link_detalles.replace("VAR_COD",codigo).replace("VAR_EMP",empresa).replace("VAR_PAD",padre);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new JsonTaskDetalles().execute(link_detalles);
            Log.i("link","detalles="+link_detalles);
        }
    }
    /**
     * Downloads the listing JSON off the main thread, turns it into an ObjDetalles and fills the
     * screen in onPostExecute; the progress dialog covers the screen for the whole request.
     */
    private class JsonTaskDetalles extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread. It stays null when no complete object with every key
         * was read.
         */
        private ObjDetalles objDetalles = null;
        /**
         * Created and shown in onPreExecute and cancelled in onPostExecute, so it is only touched
         * on the main thread.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(Detalles.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the full response text, or null after a malformed URL or any read error; the
            // caller uses only objDetalles, not this return value.
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Each line is added back with a newline, so the buffer keeps the response's line
                // structure while it is parsed again and again.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line+"\n");
                    // the text read so far is parsed after every line; the last successful parse is kept
                    try {
                        JSONObject json = new JSONObject(buffer.toString());
                        // getString throws when any of the listed keys is missing, so the object
                        // is built only once the buffer holds a complete JSON object with every
                        // key. For a three-line response "{", a line of fields and "}", parsing
                        // fails after lines one and two and succeeds after line three.
                        objDetalles = new ObjDetalles(json.getString("Codigo"),json.getString("Company_padre"),json.getString("User_creador"),
                                json.getString("Agente"),json.getString("Agencia"),json.getString("Nombre"),json.getString("Diferencia"), json.getString("Fiscal_Direccion1"),
                                json.getString("Tipo_Operacion"), json.getString("Tipo_Propiedad"), json.getString("Subtipo_Propiedad"),json.getString("Habitaciones"),
                                json.getString("Banos"), json.getString("Pisos"), json.getString("Precio"),json.getString("Precio_dolar"), json.getString("Estacionamiento"),
                                json.getString("Latitude"), json.getString("Longitude"), json.getString("Superficie"),json.getString("Terreno"), json.getString("M2Ha"),
                                json.getString("Desviacion"), json.getString("Antiguedad"), json.getString("Via_acceso"), json.getString("Tipo_Construccion"),
                                json.getString("Tipo_Fundacion"), json.getString("Tipo_Zonificacion"), json.getString("Documentos"), json.getString("Caracteristicas"),
                                json.getString("pics"), json.getString("Status"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both the success and the failure path, so the connection is released and
                // the reader closed even when readLine throws.
                if (connection != null) {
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
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog closes whatever the outcome; when objDetalles is null the views keep
            // their layout defaults and no click handlers are attached.
            dialog.cancel();
            if (objDetalles != null){
                // Both prices are kept as strings in ObjDetalles and pass through BigDecimal so
                // gv.formatBigDecimal can format them before the "Bs. " and "$ " prefixes are
                // added.
                BigDecimal precio = new BigDecimal(objDetalles.getPrecio());
                BigDecimal precio_dolar = new BigDecimal(objDetalles.getPrecio_dolar());
                tvtitulo.setText(objDetalles.getNombre());
                tvmonto.setText("Bs. "+gv.formatBigDecimal(precio));
                tvmonto_dolar.setText("$ "+gv.formatBigDecimal(precio_dolar));
                tvubi.setText(objDetalles.getDireccion());
                tvhab.setText(objDetalles.getHabitaciones());
                tvba.setText(objDetalles.getBanos());
                tvest.setText(objDetalles.getEstacionamiento());
                tvcara.setText(objDetalles.getCaracteristicas());
                TextView tvcantimg_selected = (TextView)findViewById(R.id.tv_detalles_cantimg_selected);
                TextView tvcantimg_max = (TextView)findViewById(R.id.tv_detalles_cantimg_max);
                TextView tvt_op = (TextView)findViewById(R.id.tv_detalles_t_op);
                TextView tvpisos = (TextView)findViewById(R.id.tv_detalles_pisos);
                TextView tvsuperf = (TextView)findViewById(R.id.tv_detalles_superf);
                TextView tvterreno = (TextView)findViewById(R.id.tv_detalles_terreno);
                TextView tvm2ha = (TextView)findViewById(R.id.tv_detalles_m2ha);
                TextView tvdesv = (TextView)findViewById(R.id.tv_detalles_desv);
                TextView tvantig = (TextView)findViewById(R.id.tv_detalles_antig);
                TextView tvvia = (TextView)findViewById(R.id.tv_detalles_via);
                TextView tvcontru = (TextView)findViewById(R.id.tv_detalles_contru);
                TextView tvfunda = (TextView)findViewById(R.id.tv_detalles_funda);
                TextView tvzoni = (TextView)findViewById(R.id.tv_detalles_zoni);
                TextView tvdoc = (TextView)findViewById(R.id.tv_detalles_doc);
                TextView tvagente = (TextView)findViewById(R.id.tv_detalles_vendedor);
                final CircleImageView civagente = (CircleImageView)findViewById(R.id.civ_detalles_vendedor);
                final CircleImageView civagencia = (CircleImageView)findViewById(R.id.civ_detalles_empresa);
                // Fills the main pager and the image counters, and returns the URL list that the
                // pager's click handler later passes to the full-screen gallery.
                final List<String> list_imagenes = getImages(objDetalles.getImagenes(),tvcantimg_selected,tvcantimg_max,objDetalles.getNombre());

                // The listener captures list_imagenes and objDetalles, so the gallery shows the
                // images from this response.
                viewPager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(Detalles.this,"click",Toast.LENGTH_SHORT).show();
                        mostrarImagenes(list_imagenes,objDetalles.getNombre());
                    }
                });
                // These detail rows go through setTextValidate, which keeps the label already in
                // each view and appends the value; the type of operation above replaces the view's
                // text instead.
                setTextValidate(tvpisos,objDetalles.getPisos());
                setTextValidate(tvsuperf,objDetalles.getSuperficie());
                setTextValidate(tvterreno,objDetalles.getTerreno());
                setTextValidate(tvm2ha,objDetalles.getM2ha());
                setTextValidate(tvdesv,objDetalles.getDesviacion());
                setTextValidate(tvantig,objDetalles.getAntiguedad());
                setTextValidate(tvvia,objDetalles.getVia_acceso());
                setTextValidate(tvcontru,objDetalles.getTipo_construccion());
                setTextValidate(tvfunda,objDetalles.getTipo_fundacion());
                setTextValidate(tvzoni,objDetalles.getTipo_zonificacion());
                setTextValidate(tvdoc,objDetalles.getDocumentos());
                tvt_op.setText(objDetalles.getTipo_operacion());
                // Sets the agent name and both round images before their click listeners are
                // attached, parsing the agent and agency JSON strings held in ObjDetalles.
                setDataVendedor(tvagente,civagente,civagencia,objDetalles.getAgente(),objDetalles.getAgencia());
                // Opens the agent card in contact mode, with phone and email as the two values, so
                // its call and mail buttons stay visible.
                civagente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject(objDetalles.getAgente());
                            setFicha(true,jsonObject.getString("Nombre"),jsonObject.getString("Telef"),jsonObject.getString("Email"),jsonObject.getString("Picture"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Opens the agency card with contactar false, which hides the buttons; its second
                // and third values are the address and corporation, not a phone and an email.
                civagencia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject(objDetalles.getAgencia());
                            setFicha(false,jsonObject.getString("Company_name"),jsonObject.getString("Direccion1"),jsonObject.getString("Corporacion"),jsonObject.getString("Logo_corporacion"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ImageView btnmap = (ImageView) findViewById(R.id.btn_detalles_map);
                btnmap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins latitude and longitude with a comma, giving a destination such as
                        // "10.5,-66.9" for maps.
                        maps(objDetalles.getLatitud()+","+objDetalles.getLongitud());
                    }
                });
                // Does the same as tapping the agent image: it opens the agent card in contact
                // mode.
                TextView tvcontactar = (TextView) findViewById(R.id.tv_detalles_contactar);
                tvcontactar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject(objDetalles.getAgente());
                            setFicha(true,jsonObject.getString("Nombre"),jsonObject.getString("Telef"),jsonObject.getString("Email"),jsonObject.getString("Picture"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Log.i("imagenes","objDetalles.gePcs()="+objDetalles.getImagenes());

            }

        }
    }
    /**
     * Parses a JSON array of image URLs into a list, shows the count in cant_max and installs the
     * pager adapter. If the string is not a JSON array, it returns an empty list and leaves the
     * pager and counter as they were.
     */
    public List<String> getImages(String jsonimages, final TextView cant_selected, TextView cant_max, String nombre){
        List<String> list_imagenes = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonimages);
            for (int i=0;i<jsonArray.length();i++){
                list_imagenes.add(jsonArray.getString(i));
                Log.i("bolivia","jsonarray="+jsonArray.get(i));
            }
            // The maximum is set once from the array length; for three images the counter reads
            // "3".
            cant_max.setText(Integer.toString(jsonArray.length()));
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(Detalles.this,list_imagenes,nombre);
            viewPager.setAdapter(imagePagerAdapter);
            // Only onPageSelected does any work; the other two callbacks are required by the
            // interface and left empty.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
                @Override
                public void onPageSelected(int position) {
                    // Pager positions start at 0, so the first page shows "1" and the third shows
                    // "3", which match the "of n" count.
                    cant_selected.setText(Integer.toString((position+1)));
                }
                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list_imagenes;
    }
    /**
     * Opens a full-width dialog with its own pager over the same URL list and title. It is
     * separate from the main pager, so swiping here does not change the main pager's counter.
     */
    public void mostrarImagenes(List<String> list_imagenes, String nombre){
        Dialog dialog = new Dialog(Detalles.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_images);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width fills the screen and height wraps the content, unlike the other dialogs here,
        // which fill both dimensions.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_title = (TextView)dialog.findViewById(R.id.tv_images);
        tv_title.setText(nombre);
        ViewPager viewPager_dialog=(ViewPager)dialog.findViewById(R.id.vp_images);
        ImagePagerAdapter imagePagerAdapter_dialog = new ImagePagerAdapter(Detalles.this,list_imagenes,nombre);
        viewPager_dialog.setAdapter(imagePagerAdapter_dialog);
        dialog.show();
    }
    /**
     * Appends rather than replaces, so a view whose layout text is "Pisos" shows "Pisos: 2" when
     * dato is "2".
     */
    public void setTextValidate(TextView tv, String dato){
        tv.setText(tv.getText().toString()+": "+dato);
    }
    /**
     * Both people are handled the same way. The file id is "id" plus the name with every space
     * removed, so "Casa Azul" becomes "idCasaAzul"; the stored image for that id is shown first,
     * then DownloadImageTask2 downloads the new image, shows it and saves it under that id.
     */
    public void setDataVendedor(TextView tv, CircleImageView civ, CircleImageView civ_agencia, String jsonAgente, String jsonAgencia){
        try {
            JSONObject jsonAgenteb= new JSONObject(jsonAgente);
            tv.setText(jsonAgenteb.getString("Nombre"));
            // The id depends only on the name, so two agents with the same name read and overwrite
            // the same stored image.
            String id_agente = "id"+jsonAgenteb.getString("Nombre").replace(" ","");
            Bitmap imagenv = DownloadImageTask.getImageBitmap(Detalles.this,getResources().getString(R.string.TAG_IMAGENES),id_agente);
            BitmapDrawable bitmapDrawablev = new BitmapDrawable(getResources(),imagenv);
            civ.setImageDrawable(bitmapDrawablev);
            new DownloadImageTask2(Detalles.this,id_agente,civ).execute(jsonAgenteb.getString("Picture"));

            // Shares the try block with the agent part, so a JSON error in the agent data means
            // the agency image and logo are never loaded.
            JSONObject jsonAgenciab = new JSONObject(jsonAgencia);
            String id_agencia = "id"+jsonAgenciab.getString("Company_name").replace(" ","");
            Bitmap imagenc = DownloadImageTask.getImageBitmap(Detalles.this,getResources().getString(R.string.TAG_IMAGENES),id_agencia);
            BitmapDrawable bitmapDrawablec = new BitmapDrawable(getResources(),imagenc);
            civ_agencia.setImageDrawable(bitmapDrawablec);
            new DownloadImageTask2(Detalles.this,id_agencia,civ_agencia).execute(jsonAgenciab.getString("Logo_corporacion") );



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a directions view from the device's current location to the given "lat,lng" pair; the
     * system picks which app handles the URL.
     */
    public void maps(String latlng){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+"My+Location"+"&daddr="+latlng)));
    }
    /**
     * Shows a full-screen card with an image and three text rows. When contactar is true, the
     * first button calls dato1 through llamar and the second starts an email to dato2 through
     * escribir.
     */
    public void setFicha(boolean contactar, String nombre, String dato1, String dato2, String image){
        Dialog dialog = new Dialog(Detalles.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_ficha);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final RelativeLayout rl_main = (RelativeLayout)dialog.findViewById(R.id.rlmain_frag_ficha);
        CircleImageView cv_ficha = (CircleImageView)dialog.findViewById(R.id.cv_frag_ficha);
        TextView tv_dato1 = (TextView)dialog.findViewById(R.id.tv_frag_ficha_1);
        TextView tv_dato2 = (TextView)dialog.findViewById(R.id.tv_frag_ficha_2);
        TextView tv_dato3 = (TextView)dialog.findViewById(R.id.tv_frag_ficha_3);
        Button btn_dato1 = (Button)dialog.findViewById(R.id.btn_fragm_ficha_1);
        Button btn_dato2 = (Button)dialog.findViewById(R.id.btn_fragm_ficha_2);
        // Without this, the agency card's buttons would pass an address to the dialer and a
        // corporation name to the mail app.
        if (!contactar){
            btn_dato1.setVisibility(View.GONE);
            btn_dato2.setVisibility(View.GONE);
        }
        // Picasso loads the image on its own thread and sets it on cv_ficha later, so the card can
        // appear before its picture does.
        Picasso.get()
                .load(image)
                .into(cv_ficha);
        tv_dato1.setText(nombre);
        tv_dato2.setText(dato1);
        tv_dato3.setText(dato2);
        btn_dato1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llamar(dato1);
            }
        });
        btn_dato2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                escribir(dato2,"");
            }
        });
        // The animations start before show, so they run as the dialog first appears.
        starAnim(rl_main,cv_ficha);
        dialog.show();
    }
    public void starAnim(RelativeLayout rl_main, CircleImageView cv_ficha){
        rl_main.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab1_show));
        cv_ficha.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab2_show));
    }
    /**
     * Sets the image area to half the height stored in GlobalsVar using integer division, so 1920
     * gives 960 and 1081 gives 540. The params type must match rlimg's parent layout.
     */
    public void setTam(){
        int ejey = gv.getEjeY()/2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ejey);
        rlimg.setLayoutParams(layoutParams);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detalles, menu);
        return true;
    }

    /**
     * Share builds a message and hands it to the system chooser, returning true; the technical
     * sheet item falls through to super, and so does any other item.
     */
    @Override@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_deta_share) {
            String str="Inmoclicks:";
            // Logged-in users add a line naming themselves as the sender; guests get just the
            // header line.
            if (gv.getLogueado()){
                str+="\n"+gv.getUser().getNombre()+" "+gv.getUser().getApellido()+" Te ha compartido los siguientes Inmuebles:";
            }
            str+="\n\n";
            String link_share = getResources().getString(R.string.link_share);
            // The tokens are replaced in order, and each later replace also searches the values
            // already inserted, so a value that contains "codigo" or "company_id" would be changed
            // again.
            link_share=link_share.replace("company_padre",gv.getDeta_padre()).replace("codigo",gv.getDeta_codigo()).replace("company_id",gv.getDeta_empresa());
            if (gv.getLogueado()){
                // Appends the sharing user's parent company and id as query parameters, the same
                // ones startFichaTecnica adds to its WebView URL.
                link_share+="?compartirpadre="+gv.getUser().getCompany_padre()+"&compartirid="+gv.getUser().getId();
            }
            str+=link_share+"\n\n\nDescarga nuestra aplicación desde:\nhttps://play.google.com/store/apps/details?id=dfj.developers.inmo";
            sharePub(str);
            return true;
        }
        if (id == R.id.menu_deta_ficha) {
            startFichaTecnica();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends plain text through a chooser, so the user picks the app and no handler needs to be set
     * as default.
     */
    public  void sharePub(String msg){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT,msg);
        startActivity(Intent.createChooser(i, "Compartir"));
    }
    /**
     * Loads the listing's share URL inside a full-screen WebView dialog, with the logged-in user's
     * name as the toolbar subtitle and the same sharing parameters as the share action.
     */
    public void startFichaTecnica(){
        Dialog dialog = new Dialog(Detalles.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_ficha_tecnica);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Toolbar toolbar_web = (Toolbar)dialog.findViewById(R.id.toolbar_ficha_tec);
        toolbar_web.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        final ProgressBar pb = (ProgressBar)dialog.findViewById(R.id.pb_ficha_tec);
        // Holds the user's name for the subtitle first and then the query string; for a guest it
        // stays empty, so the URL gets no parameters.
        String str_compartir="";
        if (gv.getLogueado()){
            str_compartir+=gv.getUser().getNombre()+" "+gv.getUser().getApellido();
            toolbar_web.setSubtitle(str_compartir);
            str_compartir="?compartirpadre="+gv.getUser().getCompany_padre()+"&compartirid="+gv.getUser().getId();
        }
        String url = getResources().getString(R.string.link_share);
        url=url.replace("company_padre",gv.getDeta_padre()).replace("codigo",gv.getDeta_codigo()).replace("company_id",gv.getDeta_empresa());
        url+=str_compartir;
        WebView wb = (WebView)dialog.findViewById(R.id.wb_ficha_tec);
        // JavaScript is enabled because the page is loaded inside the app rather than in a
        // browser.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.loadUrl(url);
        wb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress){
                Log.i("nuevo","progress="+Integer.toString(progress));
                // The progress bar is hidden once loading passes 80 percent rather than at 100, so
                // it can disappear while the page is still finishing.
                if (progress>=80){
                    pb.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();

    }
    /**
     * Keeps navigation inside the WebView: every link is loaded into the same view and true tells
     * WebView not to hand the URL to another app.
     */
    public class myWebClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view,url,favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            view.loadUrl(url);
            return true;
        }
    }
    /**
     * Confirms the number before dialing and stores it in numPiv first, because if the permission
     * prompt is shown the number comes back only through that field.
     */
    public void llamar(final String num){
        numPiv=num;
        final AlertDialog alertDialog = new AlertDialog.Builder(Detalles.this).create();

        alertDialog.setTitle("Llamar al número?");
        alertDialog.setMessage(num);
        alertDialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            permisoParaLlamar(num);
            }
        });
        alertDialog.setButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }
    /**
     * Rechecks the permission before dialing because ACTION_CALL places the call directly; without
     * the permission it returns and no call is placed.
     */
    public void llamando(String num){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+num));
        startActivity(intent);
    }
    /**
     * Downloads one image for a round view, shows it and stores it in the app's private files
     * under tag.id, which begin and setDataVendedor read back on the next visit.
     */
    public class DownloadImageTask2 extends AsyncTask<String, Void, Bitmap> {
        CircleImageView imageView;
        Context context;
        String idimg;

        public DownloadImageTask2(Context context,String idimg, CircleImageView imageView){
            this.idimg=idimg;
            this.context=context;
            this.imageView=imageView;
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap entirphoto = null;
            // Any error, bad URL, network failure or undecodable data, leaves the result null and
            // is only logged.
            try {
                InputStream inputStream = new URL(urlDisplay).openStream();
                entirphoto = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } return entirphoto;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // After a failed download, result is null. The view gets an empty drawable, and the
            // stored copy is kept.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),result);
            imageView.setImageDrawable(bitmapDrawable);
            if (result != null) {
                saveImage(result,context.getResources().getString(R.string.TAG_IMAGENES),idimg);
            }
        } public void saveImage(Bitmap bmp, String tag, String id) {
            // Writes JPEG at quality 90 in private mode, replacing any earlier file with the same
            // name, so the newest download wins.
            String name = tag+"."+id;
            try {
                FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Reads the file written by saveImage under the same tag.id name; a missing or unreadable
         * file returns null without logging.
         */
        public Bitmap getImageBitmap(Context context, String tag, String id) {
            Bitmap bitmap = null;
            String name=tag+"."+id;
            try {
                FileInputStream fileInputStream = context.openFileInput(name);
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
            } catch (Exception e) {
            } return bitmap;
        }
    }
    /**
     * Three outcomes: with the permission it dials at once; after an earlier refusal it offers a
     * dialog that opens the app's settings page; otherwise it asks the system, whose answer
     * arrives in onRequestPermissionsResult.
     */
    public void permisoParaLlamar(String num){
        if (ContextCompat.checkSelfPermission(Detalles.this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            // True when the user has already refused once, so the dialog sends them to the app's
            // settings instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Detalles.this,Manifest.permission.CALL_PHONE)){
                final AlertDialog alertDialog = new AlertDialog.Builder(Detalles.this).create();
                alertDialog.setTitle("Solicitud de permiso");
                alertDialog.setMessage("Para realizar llamadas debe permitir (ALLOW) a "+getString(R.string.app_name)+" el acceso");
                alertDialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getApplicationContext().getPackageName();
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
                    }
                });
                alertDialog.show();
            }else{
                // The runtime request exists from API 23 on; below that this branch does nothing.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }
        }else{
            llamando(num);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // An empty grantResults means the request was interrupted and is handled as a
                // refusal, so the call is placed only for an explicit grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    llamando(numPiv);
                } else {
                    Log.i("rusia CALL_PHONE","permission denied");
                }
                return;
            }
        }
    }
    /**
     * Uses SENDTO with a mailto URI so only email apps handle it; the subject is empty and the
     * body is ref, which setFicha passes as an empty string.
     */
    public void escribir(String correo, String ref){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+correo));
        intent.putExtra(Intent.EXTRA_SUBJECT,"");
        intent.putExtra(Intent.EXTRA_TEXT,ref);
        startActivity(Intent.createChooser(intent,"Inmoclicks"));
    }

}
