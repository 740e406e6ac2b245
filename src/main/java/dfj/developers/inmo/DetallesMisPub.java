/*
 * Shows the full details of one of the user's own property listings and lets the user edit and
 * save it. begin sizes the photo area, shows a cached cover image and starts JsonTaskDetalles.
 * That task's onPostExecute fills every text view and wires all click handlers, so nothing is
 * interactive until the reply has been parsed into an ObjDetalles. The listing keys (code,
 * company, parent) are read from the shared GlobalsVar singleton. Edits are turned into a query
 * link in startEditar and sent through guardarCambios and StatusTask, and a "TRUE" reply leaves
 * the screen; calls to the agent go through a confirm dialog and the runtime CALL_PHONE permission
 * flow.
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
import android.graphics.drawable.Drawable;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

public class DetallesMisPub extends AppCompatActivity {
    /**
     * Shared singleton. Its getDeta_* values identify the listing to load, and getLogueado and
     * getUser decide the sharing text, so they must be set before this activity starts.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();
    private ViewPager viewPager;
    private RelativeLayout rlimg;
    private TextView tvtitulo,tvmonto,tvubi,tvhab,tvba,tvest,tvcara,tvmonto_dolar;
    private ImageView img;
    /**
     * Number waiting to be dialled. llamar stores it here because the permission answer arrives
     * later in onRequestPermissionsResult, which gets no number of its own.
     */
    private String numPiv = "";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE =911;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_mis_pub);
        // All view fields are bound here, after setContentView, because begin and setTam use rlimg
        // and img right away.
        viewPager = (ViewPager) findViewById(R.id.vp_detalles2);
        rlimg = (RelativeLayout) findViewById(R.id.rl_detalles2_img);
        tvtitulo = (TextView) findViewById(R.id.tv_detalles2_titulo);
        tvmonto = (TextView) findViewById(R.id.tv_detalles2_monto);
        tvmonto_dolar = (TextView) findViewById(R.id.tv_detalles2_precio_dolar);
        tvubi = (TextView) findViewById(R.id.tv_detalles2_ubicacion);
        tvhab = (TextView) findViewById(R.id.tv_detalles2_hab);
        tvba = (TextView) findViewById(R.id.tv_detalles2_ban);
        tvest = (TextView) findViewById(R.id.tv_detalles2_esta);
        tvcara = (TextView) findViewById(R.id.tv_detalles2_caract);
        img = (ImageView) findViewById(R.id.iv_detalles2_img);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detalles2);
        toolbar.setLogo(R.drawable.ic_logo_2);
        // Empty title so only the logo shows in the bar.
        toolbar.setTitle("");
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        // Making this toolbar the action bar is what lets onCreateOptionsMenu place the share item
        // in it.
        setSupportActionBar(toolbar);
        // begin runs last because it needs every view bound above.
        begin();
    }
    /**
     * Starts the loading sequence. The photo area is sized first and then the detail request is
     * sent. Next, a cached bitmap stored under the listing id is shown at once, and a fresh copy
     * is downloaded from the listing's picture URL to replace it.
     */
    public void begin(){
        setTam();
        callDetallesPhp(gv.getDeta_codigo(),gv.getDeta_empresa(),gv.getDeta_padre());//llamada a server detalles
        //load img
        Bitmap tempImg = DownloadImageTask.getImageBitmap(this,getResources().getString(R.string.TAG_IMAGENES),gv.getDeta_id());
        Drawable dTempImg = new BitmapDrawable(getResources(), tempImg);
        img.setImageDrawable(dTempImg);
        new DownloadImageTask(this,gv.getDeta_id(),img).execute(gv.getDeta_picture());
    }
    /**
     * Fills the detail URL template by replacing the VAR_COD, VAR_EMP and VAR_PAD placeholders
     * with the listing code, company id and parent. The request is sent only when an active
     * connected network is reported. When offline nothing happens: no loading dialog appears and
     * the detail fields keep their layout values.
     */
    public void callDetallesPhp(String codigo, String company_id, String padre) {
        String link = getResources().getString(R.string.link_detalles);
        link = link.replace("VAR_COD",codigo);
        link = link.replace("VAR_EMP",company_id);
        link = link.replace("VAR_PAD",padre);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new JsonTaskDetalles().execute(link);
            Log.i("link","detalles="+link);
        }
    }

    /**
     * Parses jsonString as a JSON array of image URLs, writes the count into maxImg and installs
     * an ImagePagerAdapter on the main pager. If parsing fails partway, the list holds only the
     * entries read before the error, maxImg keeps its old text and no adapter is set. The list,
     * possibly empty, is still returned so the gallery click handler can use it.
     */
    public List<String> getImages(String jsonString, final TextView selecImg, TextView maxImg, String resumen) {
        final List<String> imglist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i=0; i<jsonArray.length(); i++){
                // getString turns each entry into text, so non-string entries still end up in the
                // list as strings.
                imglist.add(jsonArray.getString(i));
                Log.i("bolivia","jsonarray="+jsonArray.get(i));
            }
            // For example, an array of 4 URLs sets maxImg to "4".
            maxImg.setText(Integer.toString(jsonArray.length()));
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(DetallesMisPub.this, imglist,resumen);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is zero based; adding one makes the counter run from 1 to the
                    // maximum, so the third page shows "3".
                    selecImg.setText(Integer.toString(position + 1));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
            catch (JSONException e){
            e.printStackTrace();
        }
        return imglist;
    }

    /**
     * Opens a full-screen, untitled, transparent dialog with its own pager over the same image
     * list, with resumen as its title.
     */
    public void mostrarImagenes(final List<String> imglist, String resumen) {
        final Dialog dialogImg = new Dialog(this);
        // requestFeature has to come before setContentView, because a window feature cannot be
        // requested once content has been added.
        dialogImg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogImg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogImg.setContentView(R.layout.fragment_images);
        dialogImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set to MATCH_PARENT after the content so the dialog covers the whole
        // screen.
        dialogImg.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView tvTitulo = (TextView) dialogImg.findViewById(R.id.tv_images);
        tvTitulo.setText(resumen);
        ViewPager viewPagerImg = (ViewPager) dialogImg.findViewById(R.id.vp_images);
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(DetallesMisPub.this, imglist,resumen);
        viewPagerImg.setAdapter(imagePagerAdapter);
        dialogImg.show();
    }
    /**
     * Appends ": " and the value to whatever label text the view already holds. For example, a
     * label "Pisos" with the value "3" becomes "Pisos: 3". A second call on the same view appends
     * again.
     */
    public void setTextValidate(TextView tvDatos, String datos){
        tvDatos.setText(tvDatos.getText().toString()+": "+datos);
    }
    /**
     * agente and agencia are JSON object strings. For each one, a cache key is built from "id"
     * plus the name with spaces removed, so "A B" gives "idAB". The cached bitmap under that key
     * is shown at once. DownloadImageTask2 then fetches the Picture or Logo_corporacion URL and
     * saves the result under the same key. Both parts share one try block, so a JSON error in the
     * agent part also skips the agency part.
     */
    public void setDataVendedor(TextView tvven, CircleImageView agentimg,CircleImageView compimg,String agente,String agencia){

        try {//vendedor json
            JSONObject jsonObject = new JSONObject(agente);
            tvven.setText(jsonObject.getString("Nombre"));
            // Only spaces are removed; any other character of the name stays in the key.
            String idimg = "id"+jsonObject.getString("Nombre").replace(" ","");
            Bitmap Img = DownloadImageTask.getImageBitmap(this,getResources().getString(R.string.TAG_IMAGENES),idimg);
            Drawable d = new BitmapDrawable(getResources(), Img);
            agentimg.setImageDrawable(d);
            new DownloadImageTask2(this,idimg,agentimg).execute(jsonObject.getString("Picture"));
            JSONObject jsonObject2 = new JSONObject(agencia);
            String idimg2 = "id"+jsonObject2.getString("Company_name").replace(" ","");
            Bitmap Img2 = DownloadImageTask.getImageBitmap(this,getResources().getString(R.string.TAG_IMAGENES),idimg2);
            Drawable d2 = new BitmapDrawable(getResources(), Img2);
            compimg.setImageDrawable(d2);
            new DownloadImageTask2(this,idimg2,compimg).execute(jsonObject2.getString("Logo_corporacion"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * geo is "latitude,longitude" as built by the map click handler. It is passed as the
     * destination with the current location as the start, and the system picks whichever app
     * handles the VIEW intent.
     */
    public void maps(String geo){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr=My+Location&daddr="+geo ));
        startActivity(intent);
    }
    /**
     * Shows a contact card dialog with three text lines and a round picture loaded from img. With
     * bcall false both action buttons are hidden; the agency card uses this, since it shows an
     * address and a corporation where the agent card shows phone and email. With bcall true, the
     * first button starts llamar with call and the second opens an email to email.
     */
    public void setFicha(boolean bcall,String nombre,String call,String email,String img){
        final Dialog dialogImg = new Dialog(this);
        dialogImg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogImg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogImg.setContentView(R.layout.fragment_ficha);
        dialogImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogImg.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rltam = (RelativeLayout) dialogImg.findViewById(R.id.rlmain_frag_ficha);
        CircleImageView civ = (CircleImageView)dialogImg.findViewById(R.id.cv_frag_ficha);

        TextView tv1 = (TextView) dialogImg.findViewById(R.id.tv_frag_ficha_1);
        tv1.setText(nombre);
        TextView tv2 = (TextView) dialogImg.findViewById(R.id.tv_frag_ficha_2);
        tv2.setText(call);
        TextView tv3 = (TextView) dialogImg.findViewById(R.id.tv_frag_ficha_3);
        tv3.setText(email);
        Button b1 = (Button) dialogImg.findViewById(R.id.btn_fragm_ficha_1);
        Button b2 = (Button) dialogImg.findViewById(R.id.btn_fragm_ficha_2);
        if (!bcall){
            b1.setVisibility(View.GONE);
            b2.setVisibility(View.GONE);
        }
        // Picasso loads asynchronously, so the dialog can open before the picture appears.
        Picasso.get().load(img).into(civ);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llamar(call);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escribir(email,"");
            }
        });
        // The animations start just before show, so the card and the picture animate in as the
        // dialog appears.
        starAnim(rltam,civ);
        dialogImg.show();
    }
    /**
     * Runs fab1_show on the card layout and fab2_show on the picture at the same moment.
     */
    public void starAnim(RelativeLayout rl, CircleImageView civ){
        rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab1_show));
        civ.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab2_show));
    }
    /**
     * Gives the photo area full width and a height of half of GlobalsVar.getEjeY(), using integer
     * division. For example, 1920 gives 960, and 1921 also gives 960.
     */
    public void setTam(){
        int tam = GlobalsVar.getEjeY()/2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                tam
        );
        rlimg.setLayoutParams(params);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detalles, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Only the share item is handled here; any other item goes to the superclass. The share text
     * is built in this order: a fixed header, the user's name when logged in, the listing link
     * from the link_share template, and a download line.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if(id == R.id.menu_deta_share){
            String share = "Inmoclicks:";
            if (gv.getLogueado()) {
                share+="\n"+gv.getUser().getNombre()+" "+gv.getUser().getApellido()+" Te ha compartido los siguientes Inmuebles:";
            }
            // The template's placeholders are the literal words company_padre, codigo and
            // company_id. Each is replaced with the listing's parent, code or company id from
            // GlobalsVar.
            String linkShare = getResources().getString(R.string.link_share)
                    .replace("company_padre", gv.getDeta_padre())
                    .replace("codigo", gv.getDeta_codigo())
                    .replace("company_id", gv.getDeta_empresa());
            if(gv.getLogueado()){
                // Logged-in users get their company parent and id appended as compartirpadre and
                // compartirid, so the shared link carries who shared it.
                linkShare+="?compartirpadre="+gv.getUser().getCompany_padre()+"&compartirid="+gv.getUser().getId();
            }
            share+="\n\n"+linkShare;
            share+="\n\n\nDescarga nuestra aplicación desde:\n";
            share+="https://play.google.com/store/apps/details?id=dfj.developers.inmo" ;
            sharePub(share);
            // Returning true marks the event as consumed.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends data as plain text through a chooser titled "Compartir", so the user picks the target
     * app each time.
     */
    public void sharePub(String data){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, data);
        startActivity(Intent.createChooser(sendIntent, "Compartir"));
    }
    /**
     * Asks for confirmation before dialling. The accept button goes on to permisoParaLlamar and
     * the cancel button closes the dialog. numPiv is set first so the call can still be placed if
     * the permission is granted later.
     */
    public void llamar(final String num) {
        numPiv = num;
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Llamar al número?");
        alertDialog.setMessage(num);
        alertDialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permisoParaLlamar(num);
            }
        });
        alertDialog.setButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }
    /**
     * Places the call directly with ACTION_CALL, which needs CALL_PHONE. The check at the top
     * returns silently when the permission is missing, so callers must obtain it first.
     */
    public void llamando(String num){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The number is appended raw to "tel:"; for example, "123" gives "tel:123".
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+num));
        startActivity(i);
    }
    /**
     * There are three outcomes. If the permission is already held, the call is placed now. If the
     * system says a rationale should be shown, a dialog explains it and its accept button opens
     * this app's settings page instead of asking again. Otherwise the permission is requested and
     * the answer arrives in onRequestPermissionsResult.
     */
    public void permisoParaLlamar(final String num){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Solicitud de permiso");
                alertDialog.setMessage("Para realizar llamadas debe permitir (ALLOW) a "+getString(R.string.app_name)+" el acceso");
                alertDialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name builds the "package:" URI that the app details settings
                        // screen expects.
                        Context context = getApplicationContext();
                        String packageName = context.getPackageName();

                        Intent myAppSettings = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + packageName));
                        startActivity(myAppSettings);
                    }
                });
                alertDialog.show();
            } else {
                // Activity.requestPermissions exists only from API 23, so below that this branch
                // makes no request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }
        } else {
            llamando(num);
        }
    }
    /**
     * Handles only MY_PERMISSIONS_REQUEST_CALL_PHONE. An empty grantResults, which happens when
     * the request was interrupted, counts as denied. On a grant the call uses numPiv, since the
     * result does not carry the number.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //peticion aceptada
                    llamando(numPiv);
                } else {
                    // permission denied
                    Log.i("rusia CALL_PHONE", "permission denied");
                }
                break;
        }
    }
    /**
     * Opens an email draft to email through a chooser, with an empty subject and message as the
     * body; setFicha passes "" for the body.
     */
    public void escribir(String email, String message) {

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Inmoclicks"));
    }
    /**
     * Builds the edit dialog. Current values are set as hints rather than text, so every field
     * starts empty and the save handler can spot untouched fields by their empty text. The two
     * price fields get watchers that regroup the digits while the user types. Save builds the
     * status link from codigo and companyId, adds the typed fields and the spinner's status, hands
     * the link to guardarCambios and closes the dialog.
     */
    public void startEditar(final String codigo,final String companyId, String statusTxt,
                            final String tit, final String prec,final String hab,final String ban,
                            final String esta,final String caract, final String precioDolar){
        final Dialog dialogImg = new Dialog(this);
        dialogImg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogImg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogImg.setContentView(R.layout.fragment_editar_detalles);
        dialogImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogImg.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The title is emptied and the colors set to white; this toolbar is not made the action
        // bar.
        Toolbar toolbar = (Toolbar) dialogImg.findViewById(R.id.toolbar_editar_detalles);
        toolbar.setTitle("");
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        final EditText et_titulo = (EditText) dialogImg.findViewById(R.id.et_editpub_titulo);
        final EditText et_precio = (EditText) dialogImg.findViewById(R.id.et_editpub_precio);
        final EditText et_hab = (EditText) dialogImg.findViewById(R.id.et_editpub_hab);
        final EditText et_ban = (EditText) dialogImg.findViewById(R.id.eet_editpub_ban);
        final EditText et_esta = (EditText) dialogImg.findViewById(R.id.et_editpub_parking);
        final EditText et_cara = (EditText) dialogImg.findViewById(R.id.et_editpub_carac);
        final EditText et_dolar = (EditText) dialogImg.findViewById(R.id.et_editpub_dolar);
        et_precio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself before setText, because setText would otherwise call
                // afterTextChanged again and loop. Existing dots are stripped and the digits are
                // formatted again. For example, typing a digit after "1.500" gives "1.5000", which
                // is stripped to "15000" and then reformatted.
                et_precio.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString();
                    if (originalString.contains(".")) {
                        originalString = originalString.replace(".", "");
                    }

                    // Empty or non-numeric text makes new BigDecimal throw NumberFormatException.
                    // It is caught below, so setText is skipped and the field keeps what was
                    // typed.
                    et_precio.setText(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)));
                    // The cursor goes to the end because setText moves it to the start.
                    et_precio.setSelection(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)).length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                // The watcher is reattached even after a parse failure, so formatting resumes on
                // the next keystroke.
                et_precio.addTextChangedListener(this);
            }
        });
        et_dolar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the local price watcher: detach, strip dots, reformat, move the
                // cursor to the end and reattach. Text that BigDecimal rejects, including empty
                // text, stays as typed.
                et_dolar.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString();
                    if (originalString.contains(".")) {
                        originalString = originalString.replace(".", "");
                    }

                    et_dolar.setText(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)));
                    et_dolar.setSelection(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)).length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                et_dolar.addTextChangedListener(this);
            }
        });
        final TextView tv_status = (TextView) dialogImg.findViewById(R.id.tv_status_detalles);
        final Spinner spinner = (Spinner) dialogImg.findViewById(R.id.spinner_status_detalles);
        // statusTxt is appended to the label's layout text, so the current status shows next to
        // it.
        tv_status.setText(tv_status.getText().toString()+statusTxt);
        et_titulo.setHint(tit);
        et_precio.setHint(prec);
        et_hab.setHint(hab);
        et_ban.setHint(ban);
        et_esta.setHint(esta);
        et_cara.setHint(caract);
        et_dolar.setHint(precioDolar);
        Button b1 = (Button) dialogImg.findViewById(R.id.btn_editarPub_save);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The template's VAR_CODIGO and VAR_CID are replaced with the listing code and
                // company id; each parameter below is then appended with "&".
                String linkFinal = getResources().getString(R.string.link_status)
                        .replace("VAR_CODIGO", codigo)
                        .replace("VAR_CID", companyId);
                // Fields are added only when the user typed in them. Dots added by the price
                // watchers are removed, so "1.500.000" is sent as 1500000. Leaving a field empty
                // keeps the server's current value out of the link.
                if (et_precio.getText().toString().compareTo("") != 0) {
                    linkFinal += "&precioBs=" + et_precio.getText().toString().replace(".","");
                }
                if (et_dolar.getText().toString().compareTo("") != 0){
                    linkFinal += "&precioDolar="+et_dolar.getText().toString().replace(".","");
                }
                if (et_titulo.getText().toString().compareTo("") != 0) {
                    // Text fields go through Uri.encode, so spaces, ampersands and accents are
                    // percent-encoded and do not split the query. The price fields above are
                    // appended with only their dots removed.
                    linkFinal += "&titulo=" + Uri.encode(et_titulo.getText().toString());
                }
                if (et_hab.getText().toString().compareTo("") != 0) {
                    linkFinal += "&habitaciones=" + Uri.encode(et_hab.getText().toString());
                }
                if (et_ban.getText().toString().compareTo("") != 0) {
                    linkFinal += "&banos=" + Uri.encode(et_ban.getText().toString());
                }
                if (et_esta.getText().toString().compareTo("") != 0) {
                    linkFinal += "&estacionamiento=" + Uri.encode(et_esta.getText().toString());
                }
                if (et_cara.getText().toString().compareTo("") != 0) {
                    linkFinal += "&caracteristicas=" + Uri.encode(et_cara.getText().toString());
                }
                // Status is always sent, even when nothing else was typed. Only spaces are escaped
                // here, so "A B" becomes "A%20B"; other characters go in as they are.
                linkFinal += "&status=" + spinner.getSelectedItem().toString().replace(" ", "%20");
                guardarCambios(linkFinal);
                // The dialog closes at once; the outcome is reported later by StatusTask's toast.
                dialogImg.cancel();
            }
        });
        ImageView imgRestore = (ImageView) dialogImg.findViewById(R.id.img_editPub_restore);
        // Clearing every field means a later save sends only the status. Clearing also fires the
        // price watchers, whose BigDecimal fails on the empty text and leaves those fields empty.
        imgRestore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                et_titulo.setText("");
                et_precio.setText("");
                et_hab.setText("");
                et_ban.setText("");
                et_esta.setText("");
                et_cara.setText("");
                et_dolar.setText("");
            }
        });
        dialogImg.show();
    }
    /**
     * Same connectivity check as callDetallesPhp: when offline, nothing is sent and no message is
     * shown.
     */
    public void guardarCambios(String link){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new StatusTask().execute(link);
            Log.i("link","link="+link);
        }
    }

    //jsontask detalles
    private class JsonTaskDetalles extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible there. The field stays null unless a complete object with every expected
         * key was parsed.
         */
        private ObjDetalles objDetalles = null;
        Dialog dialog;

        /**
         * Runs on the UI thread before the request. A full-screen transparent dialog with the
         * fragment_pb layout covers the screen until onPostExecute cancels it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(DetallesMisPub.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

        /**
         * Reads the reply line by line into buffer, keeping the line breaks. After each line it
         * tries to parse the whole buffer as one JSON object. So a reply spread over three lines
         * fails on the first two tries, whose exceptions are caught and printed, and builds
         * ObjDetalles on the third. A missing key also throws from getString and leaves
         * objDetalles unchanged. The raw text is returned, or null when the connection fails.
         */
        protected String doInBackground(String... params) {
            String respuesta=null;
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
                while ((line = reader.readLine()) != null) {
                    buffer.append(line+"\n");
                    try {
                        JSONObject jsonObject = new JSONObject(buffer.toString());
                        objDetalles = new ObjDetalles(
                                jsonObject.getString("Codigo")
                                ,jsonObject.getString("Company_padre")
                                ,jsonObject.getString("User_creador")
                                ,jsonObject.getString("Agente")
                                ,jsonObject.getString("Agencia")
                                ,jsonObject.getString("Nombre")
                                ,jsonObject.getString("Diferencia")
                                ,jsonObject.getString("Fiscal_Direccion1")
                                ,jsonObject.getString("Tipo_Operacion")
                                ,jsonObject.getString("Tipo_Propiedad")
                                ,jsonObject.getString("Subtipo_Propiedad")
                                ,jsonObject.getString("Habitaciones")
                                ,jsonObject.getString("Banos")
                                ,jsonObject.getString("Pisos")
                                ,jsonObject.getString("Precio")
                                ,jsonObject.getString("Precio_dolar")
                                ,jsonObject.getString("Estacionamiento")
                                ,jsonObject.getString("Latitude")
                                ,jsonObject.getString("Longitude")
                                ,jsonObject.getString("Superficie")
                                ,jsonObject.getString("Terreno")
                                ,jsonObject.getString("M2Ha")
                                ,jsonObject.getString("Desviacion")
                                ,jsonObject.getString("Antiguedad")
                                ,jsonObject.getString("Via_acceso")
                                ,jsonObject.getString("Tipo_Construccion")
                                ,jsonObject.getString("Tipo_Fundacion")
                                ,jsonObject.getString("Tipo_Zonificacion")
                                ,jsonObject.getString("Documentos")
                                ,jsonObject.getString("Caracteristicas")
                                ,jsonObject.getString("pics")
                                ,jsonObject.getString("Status")
                        );
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                respuesta = buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection and reader are closed in finally, so they are released on failure
                // as well.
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
            return respuesta;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.cancel();
            if(objDetalles!=null){
                // Precio and Precio_dolar must be plain decimal strings such as "150000", since
                // new BigDecimal throws on anything else.
                BigDecimal bdPrecio = new BigDecimal(objDetalles.getPrecio());
                BigDecimal bdPrecioDolar = new BigDecimal(objDetalles.getPrecio_dolar());
                tvtitulo.setText(objDetalles.getNombre());
                tvmonto.setText("Bs. " + gv.formatBigDecimal(bdPrecio));
                tvmonto_dolar.setText("$ " + gv.formatBigDecimal(bdPrecioDolar));
                tvubi.setText(objDetalles.getDireccion());
                tvhab.setText(objDetalles.getHabitaciones());
                tvba.setText(objDetalles.getBanos());
                tvest.setText(objDetalles.getEstacionamiento());
                tvcara.setText(objDetalles.getCaracteristicas());
                final TextView cantImg = (TextView) findViewById(R.id.tv_detalles2_cantimg_selected);
                TextView cantImgMax = (TextView) findViewById(R.id.tv_detalles2_cantimg_max);
                TextView tipoOp = (TextView) findViewById(R.id.tv_detalles2_t_op);
                TextView pisos = (TextView) findViewById(R.id.tv_detalles2_pisos);
                TextView superficie = (TextView) findViewById(R.id.tv_detalles2_superf);
                TextView terreno = (TextView) findViewById(R.id.tv_detalles2_terreno);
                TextView m2ha = (TextView) findViewById(R.id.tv_detalles2_m2ha);
                TextView desviacion = (TextView) findViewById(R.id.tv_detalles2_desv);
                TextView antiguetad = (TextView) findViewById(R.id.tv_detalles2_antig);
                TextView viaacceso = (TextView) findViewById(R.id.tv_detalles2_via);
                TextView tipoconstr = (TextView) findViewById(R.id.tv_detalles2_contru);
                TextView tipofundacion = (TextView) findViewById(R.id.tv_detalles2_funda);
                TextView tipozonificacion = (TextView) findViewById(R.id.tv_detalles2_zoni);
                TextView documentos = (TextView) findViewById(R.id.tv_detalles2_doc);
                TextView vendedor = (TextView) findViewById(R.id.tv_detalles2_vendedor);
                CircleImageView vendedorimg = (CircleImageView) findViewById(R.id.civ_detalles2_vendedor);
                CircleImageView compimg = (CircleImageView) findViewById(R.id.civ_detalles2_empresa);
                // The list returned by getImages is captured by the click handler below, so the
                // full-screen gallery shows the same images as the main pager.
                final List<String> imglist = getImages(objDetalles.getImagenes(),cantImg,cantImgMax,objDetalles.getNombre());
                viewPager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getApplicationContext(),"click",Toast.LENGTH_SHORT).show();
                        mostrarImagenes(imglist,objDetalles.getNombre());
                    }
                });
                // Each of these labels gets ": value" appended; this runs once per successful
                // load.
                setTextValidate(pisos,objDetalles.getPisos());
                setTextValidate(superficie,objDetalles.getSuperficie());
                setTextValidate(terreno,objDetalles.getTerreno());
                setTextValidate(m2ha,objDetalles.getM2ha());
                setTextValidate(desviacion,objDetalles.getDesviacion());
                setTextValidate(antiguetad,objDetalles.getAntiguedad());
                setTextValidate(viaacceso,objDetalles.getVia_acceso());
                setTextValidate(tipoconstr,objDetalles.getTipo_construccion());
                setTextValidate(tipofundacion,objDetalles.getTipo_fundacion());
                setTextValidate(tipozonificacion,objDetalles.getTipo_zonificacion());
                setTextValidate(documentos,objDetalles.getDocumentos());
                tipoOp.setText(objDetalles.getTipo_operacion());
                setDataVendedor(vendedor,vendedorimg,compimg,objDetalles.getAgente(),objDetalles.getAgencia());
                // Tapping the agent picture parses the agent JSON again and opens a card with call
                // and email buttons, filled from Nombre, Telef, Email and Picture.
                vendedorimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject jsonObject = new JSONObject(objDetalles.getAgente());
                            setFicha(true,jsonObject.getString("Nombre"),jsonObject.getString("Telef"),jsonObject.getString("Email"),jsonObject.getString("Picture"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The agency card passes false, so its buttons are hidden. Direccion1 and
                // Corporacion fill the two lines that hold phone and email on the agent card.
                compimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject jsonObject = new JSONObject(objDetalles.getAgencia());
                            setFicha(false,jsonObject.getString("Company_name"),jsonObject.getString("Direccion1"),jsonObject.getString("Corporacion"),jsonObject.getString("Logo_corporacion"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ImageView imgmap = (ImageView) findViewById(R.id.btn_detalles2_map);
                imgmap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Latitude and longitude are joined with a comma; for example, "10.5" and
                        // "-66.9" become "10.5,-66.9", the destination passed to maps.
                        maps(objDetalles.getLatitud()+","+objDetalles.getLongitud());
                    }
                });
                TextView tvEditar = (TextView) findViewById(R.id.tv_detalles2_editar);
                tvEditar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the editor with the listing's current values as hints; the company
                        // id comes from GlobalsVar rather than from the parsed object.
                        startEditar(objDetalles.getCodigo(),gv.getDeta_empresa(),objDetalles.getStatus(),objDetalles.getNombre(),
                                objDetalles.getPrecio(),objDetalles.getHabitaciones(),objDetalles.getBanos(),objDetalles.getEstacionamiento(),
                                objDetalles.getCaracteristicas(),objDetalles.getPrecio_dolar());
                    }
                });
                Log.i("imagenes","objDetalles.gePcs()="+objDetalles.getImagenes());
            }
        }
    }

    /**
     * Sends the edit link and collects every line of the reply. Only the first line is judged, and
     * only an exact "TRUE" counts as saved.
     */
    private class StatusTask extends AsyncTask<String, String, String> {
        Dialog dialog;
        /**
         * Filled on the background thread and read in onPostExecute; the result travels through
         * this list, not through the return value.
         */
        List<String> datosGuardado = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(DetallesMisPub.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                InputStream inputStream = conn.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    datosGuardado.add(line);
                }
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.cancel();
            if (datosGuardado.size()!=0) {
                if(datosGuardado.get(0).compareTo("TRUE")==0) {
                    print("GUARDADO");
                    onBackPressed();
                }else{
                    print("ERROR AL GUARDAR E-02");
                }
            }else if (datosGuardado.size()==0){
                print("ERROR AL GUARDAR E-03");
            }
        }
    }
    /**
     * Short toast helper used for the save results.
     */
    public void print(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Downloads one picture into a CircleImageView and caches it as a private JPEG file named tag,
     * ".", name, so the next load can show it before the network answers. setDataVendedor creates
     * one instance for the agent and one for the agency.
     */
    public class DownloadImageTask2 extends AsyncTask<String, Void, Bitmap> {
        CircleImageView mImageView;
        String idimg;
        Context context;
        public DownloadImageTask2(Context context, String name, CircleImageView imageView) {
            this.idimg = name;
            this.context = context;
            mImageView = imageView;
        }
        /**
         * Only urls[0] is used. Any failure, including a malformed URL, is logged and yields a
         * null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urlDisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }
        protected void onPostExecute(Bitmap result) {
            Drawable d = new BitmapDrawable(context.getResources(), result);
            mImageView.setImageDrawable(d);
            // Only a successful download is written to the cache, so a failed one leaves any
            // earlier cached file in place.
            if (result != null) {
                saveImage(result, context.getResources().getString(R.string.TAG_IMAGENES),idimg);
            }
        }
        /**
         * Writes bitmap as a JPEG at quality 90 to app-private storage, replacing any earlier file
         * of the same name. For example, tag "T" and name "idAB" give "T.idAB". Errors are printed
         * and no file is written.
         */
        public void saveImage(Bitmap bitmap, String tag, String name) {
            String filename = tag + "." + name;
            FileOutputStream outputStream = null;
            try {
                outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Reads the file that saveImage wrote under the same tag and name. Returns null when the
         * file is missing or cannot be read.
         */
        public Bitmap getImageBitmap(Context context, String tag, String name) {
            String filename = tag + "." + name;
            FileInputStream fileInputStream = null;
            Bitmap bitmap = null;
            try {
                fileInputStream = context.openFileInput(filename);
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
