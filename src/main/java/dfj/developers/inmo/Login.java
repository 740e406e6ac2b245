/*
 * Runs the login screen: it reads an office, user and password, fills them into a URL template
 * from string resources and fetches a JSON reply on a background task, and a parsed user sets the
 * shared login state and opens MainActivity. A register link opens a fullscreen info dialog whose
 * buttons start an email or a phone call. The call path asks for CALL_PHONE at runtime; the number
 * is kept in numPiv so the permission callback can still dial it after the request.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Shared singleton that receives the logged-in user on success; LogData below gets the
     * logged-in flag at the same time.
     */
    private GlobalsVar globals = GlobalsVar.getInstance();
    private EditText et_ofi, et_nom, et_pass;
    private Button btnsend;
    private TextView tv_register;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 911;
    /**
     * Number chosen in llamar, kept here because the permission result callback does not receive
     * it.
     */
    private String numPiv="";
    private LogData logData = LogData.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_ofi = (EditText) findViewById(R.id.et_login_ofi);
        et_nom = (EditText) findViewById(R.id.et_login_nom);
        et_pass = (EditText) findViewById(R.id.et_login_pass);
        btnsend = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_login_regiter);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar_login);
        tb.setLogo(R.drawable.ic_logo_2);
        tb.setTitle("");
        tb.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        tb.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(tb);

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three fields must be non-empty before a request is sent; if any is empty the
                // click does nothing and shows no message. A value of only spaces passes here but
                // becomes empty once callphp strips spaces.
                if (et_ofi.getText().toString().compareTo("") != 0 &&
                        et_nom.getText().toString().compareTo("") != 0 &&
                        et_pass.getText().toString().compareTo("") != 0){
                    callphp(et_ofi.getText().toString(), et_nom.getText().toString(),et_pass.getText().toString());
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFicha();
            }
        });
        begin();
    }

    public void begin(){


    }

    /**
     * Builds the login URL and starts JsonTaskLogin only when a network is connected. When offline
     * it returns with no request and no message.
     */
    public void callphp(String cmp,String user,String pass){
        // Only the space character is removed, so "Mi Oficina" becomes "MiOficina"; tabs and other
        // whitespace stay.
        cmp = cmp.replace(" ", "");
        user = user.replace(" ", "");
        pass = pass.replace(" ", "");

        // Template holding the placeholders VAR_OFICINA, VAR_USER and VAR_PASS; replace swaps
        // every occurrence of each.
        String linkLogin = getResources().getString(R.string.link_login);

        // Values are URI-encoded before insertion, so a user "a&b" goes in as "a%26b" and cannot
        // break the query into extra parameters.
        String link = linkLogin.replace("VAR_OFICINA",Uri.encode(cmp));
        link = link.replace("VAR_USER",Uri.encode(user));
        link = link.replace("VAR_PASS",Uri.encode(pass));

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if(networkInfo!=null && networkInfo.isConnected())
        {
            new JsonTaskLogin().execute(link);
            // the password is kept out of the log
            Log.i("link","login="+linkLogin.replace("VAR_OFICINA",cmp).replace("VAR_USER",user));
        }

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The worker hands its outcome to the UI thread through the userObjetct field, not through the
     * returned string.
     */
    private class JsonTaskLogin extends AsyncTask<String, String, String> {

        /**
         * Stays null when the connection fails or no accumulated text ever parses into an object
         * with all twelve keys.
         */
        User userObjetct=null;
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fullscreen transparent dialog showing the fragment_pb layout, kept open for the
            // whole request and cancelled in onPostExecute.
            dialog = new Dialog(Login.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

        /**
         * Reads the whole reply line by line from the URL in params[0]. It returns the text, or
         * null when opening or reading fails.
         */
        @Override
        protected String doInBackground(String... params) {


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

                // After each line, all text read so far is parsed again. A JSON object split
                // across lines fails to parse until its closing line arrives, and those failures
                // are only printed.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line+"\n");

                    try {

                        JSONObject jsonObj = new JSONObject(buffer.toString());

                        // getString throws when a key is missing, so a reply lacking any of these
                        // keys leaves userObjetct unchanged.
                        String id = jsonObj.getString("id");
                        String email = jsonObj.getString("email");
                        String tlf = jsonObj.getString("tlf");
                        String user = jsonObj.getString("user");
                        String nombre = jsonObj.getString("nombre");
                        String apellido = jsonObj.getString("apellido");
                        String rif = jsonObj.getString("rif");
                        String tipo = jsonObj.getString("tipo");
                        String descripcion = jsonObj.getString("descripcion");
                        String image = jsonObj.getString("image");
                        String company_padre = jsonObj.getString("company_padre");
                        String company_id = jsonObj.getString("company_id");

                        // Constructor order must match User's parameter order; every value is
                        // passed as a string.
                        userObjetct = new User(id,email,tlf,user,nombre,apellido,rif,tipo,descripcion,image,company_padre,company_id);

                        // The password is not among the logged fields; this text only goes to the
                        // log.
                        String texto = "id=" + jsonObj.getString("id") +
                                        "\nemail=" + jsonObj.getString("email") +
                                        "\nuser=" + jsonObj.getString("user") +
                                        "\nnombre=" + jsonObj.getString("nombre") +
                                        "\napellido=" + jsonObj.getString("apellido") +
                                        "\nrif=" + jsonObj.getString("rif") +
                                        "\ntipo=" + jsonObj.getString("tipo") +
                                        "\ndescripcion=" + jsonObj.getString("descripcion") +
                                        "\nimage=" + jsonObj.get("image");

                        Log.i("login", "text=" + texto);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // onPostExecute does not read this string; it decides by userObjetct alone.
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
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
            // Reached only after a MalformedURLException or IOException is caught above.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is closed first, whatever the outcome.
            dialog.cancel();

            // Three outcomes. A parsed user whose id is not the text "null" logs in. A parsed user
            // with id "null" means not found. No parsed user at all is shown as a host error.
            if(userObjetct!=null ){
                if(userObjetct.getId().compareTo("null")!=0){
                    print("Bienvenido "+userObjetct.getNombre());
                    globals.setLogin(true,userObjetct);
                    logData.setLogeado(true);
                    // Default back handling leaves the login screen before MainActivity is
                    // started.
                    onBackPressed();
                    Intent toMainAtivity = new Intent(Login.this, MainActivity.class);
                    startActivity(toMainAtivity);

                }else {
                    print("Usuario No Encontrado");
                }
            }else {
                print("Error Host");
            }

        }
    }

    /**
     * Short toast on this activity, used for every login outcome.
     */
    public void print(String text){

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens the registration info as a fullscreen transparent dialog built from fragment_ficha. It
     * hides both circle images, shows the logo image and fills the three text views. The two
     * buttons lead to llamar and escribir, and the dialog is shown only after the entry animation
     * is started.
     */
    public void startFicha(){
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_ficha);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final RelativeLayout rlmain_frag_ficha = (RelativeLayout) dialog.findViewById(R.id.rlmain_frag_ficha);
        final ImageView iv_frag_ficha = (ImageView) dialog.findViewById(R.id.iv_frag_ficha);
        final CircleImageView cv_frag_ficha = (CircleImageView) dialog.findViewById(R.id.cv_frag_ficha);
        final CircleImageView cv_frag_ficha_piv = (CircleImageView) dialog.findViewById(R.id.cv_frag_ficha_piv);

        final TextView tv_frag_ficha_1 = (TextView) dialog.findViewById(R.id.tv_frag_ficha_1);
        final TextView tv_frag_ficha_2 = (TextView) dialog.findViewById(R.id.tv_frag_ficha_2);
        final TextView tv_frag_ficha_3 = (TextView) dialog.findViewById(R.id.tv_frag_ficha_3);

        // The layout holds both circle images; here only the plain logo image is wanted.
        cv_frag_ficha.setVisibility(View.GONE);
        cv_frag_ficha_piv.setVisibility(View.GONE);
        iv_frag_ficha.setVisibility(View.VISIBLE);

        iv_frag_ficha.setImageDrawable(getResources().getDrawable(R.drawable.logo_4));
        tv_frag_ficha_1.setText("Hogarnet");
        tv_frag_ficha_2.setText("Le informamos que en esta plataforma solo pueden publicar inmuebles corredores inmobiliarios certificados por la Camara inmobiliaria de su respectivo estado o en su defecto pertenecer a una oficina que si lo este.\n\nSi Usted cumple con este requisito y necesita ampliar su información y soporte tecnico de hogarnet puede contactarnos A través de:");
        tv_frag_ficha_2.setGravity((Gravity.CENTER));
        tv_frag_ficha_3.setText("Telefono: (+58) 0400-000.00.00" + "\n" +
                                "Correo: soporte@hogarnet.example");

        final Button btn_fragm_ficha_1 = (Button) dialog.findViewById(R.id.btn_fragm_ficha_1);
        btn_fragm_ficha_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llamar("04000000000");
            }
        });

        final Button btn_fragm_ficha_2 = (Button) dialog.findViewById(R.id.btn_fragm_ficha_2);
        btn_fragm_ficha_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                escribir("soporte@hogarnet.example", " ");
            }
        });

        //ejecuto la animacion antes
        starAnim(rlmain_frag_ficha, cv_frag_ficha);

        dialog.show();
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choices to email apps. The subject is empty and
     * msj becomes the body.
     */
    public void escribir(String email, String msj) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        mailIntent.putExtra(Intent.EXTRA_TEXT, msj);
        startActivity(Intent.createChooser(mailIntent, "Hogarnet"));
    }

    /**
     * Starts fab1_show on the dialog's root layout and fab2_show on the circle image. The second
     * runs on a view that startFicha has already hidden.
     */
    public void starAnim(RelativeLayout rlmain_frag_ficha, CircleImageView cv_frag_ficha) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fab1_show);
        rlmain_frag_ficha.startAnimation(animation);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.fab2_show);
        cv_frag_ficha.startAnimation(animation2);
    }

    /**
     * Asks the user to confirm the number before any call, and saves it to numPiv first so a later
     * permission grant can still dial it.
     */
    public void llamar(String num) {

        numPiv = num;

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Llamar al número?");
        alertDialog.setMessage(num);
        alertDialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Confirming only starts the permission flow; the call itself happens in llamando.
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
     * Calls the number directly with ACTION_CALL, without the dialer's own confirmation. It
     * returns silently when CALL_PHONE is not granted.
     */
    public void llamando(String num) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
        startActivity(in);

    }

    /**
     * Takes one of three paths. With the permission granted it dials at once. After an earlier
     * denial it explains and offers the app's settings page. Otherwise it requests the permission,
     * and the answer arrives in onRequestPermissionsResult.
     */
    public void permisoParaLlamar(final String num){

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before. Returning from the settings
            // page does not dial automatically.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE)) {
                //Si el usuario ya rechazo antes esto se ejecutara
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Solicitud de permiso");
                dialog.setMessage("Para realizar llamadas debe permitir (ALLOW) a " + getString(R.string.app_name) + " el acceso");
                // Opens this app's details page in system settings, where the user can grant the
                // permission by hand.
                dialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = Login.this.getApplicationContext().getPackageName();

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));

                        startActivity(intent);
                    }
                });
                dialog.show();
            } else {
                // The runtime request exists only from API 23 on; on older versions this branch
                // does nothing.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)//añadir desde API 23
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            llamando(num);
        }
    }

    /**
     * Finishes the call flow started in permisoParaLlamar once the user answers the permission
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    llamando(numPiv);
                } else {
                    // permission denied
                    Log.i("rusia CALL_PHONE","permission denied");
                }
                return;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * The cancel item leaves this screen through the default back handling. Any other item falls
     * through to the superclass.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if(id == R.id.menu_login_cancel){

            // Calls the superclass directly, so this activity's own back handling is not used.
            super.onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
