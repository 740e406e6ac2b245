/*
 * Hosts the bottom-tab main screen: the navigation bar swaps fragments into the conten_main
 * container, and posFragment remembers which tab is showing so actualiza can rebuild it. Startup
 * waits until the root layout has been measured. onCreate registers a one-shot layout listener
 * whose callback stores the measured width and height through setEjeX and setEjeY, then runs
 * begin, which shows Home and moves to the profile tab when the login flag is set. A phone call
 * passes through a confirmation dialog, a CALL_PHONE check and, if needed, a runtime request whose
 * answer returns through onRequestPermissionsResult, with the number kept in numPiv. The toolbar
 * menu item opens profile editing or the Login screen depending on the same login flag.
 */
package dfj.developers.inmo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView navigation;
    private MenuItem item_menu;
    private RelativeLayout rlmain;
    private GlobalsVar gv = GlobalsVar.getInstance();
    private LogData ld = LogData.getInstance();
    /**
     * Holds the number from the latest llamar call, because the permission callback arrives later
     * without it and must dial from here; it stays empty until llamar first runs.
     */
    private String numPiv = "";

    /**
     * 1 home
     * 2 panel
     * 3 perfil
     */
    private int posFragment = 1;

    /**
     * Each branch records the tab in posFragment before committing the fragment, so actualiza can
     * later rebuild the same tab. Returning true marks the item as selected; an unknown id returns
     * false and leaves the highlight where it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_home:
                    posFragment = 1;
                    getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new Home()).commit();
                    return true;
                case R.id.nav_cpanel:
                    posFragment = 2;
                    /**
                     * Interfaz 2 de validacion de login inicio
                     */
                    if (gv.getLogueado()) {
                        // posFragment is 2 in both branches, so a later actualiza checks the login
                        // flag again and switches between CPanel and MensajeLogin as the flag
                        // changes.
                        getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new CPanel()).commit();
                    }else{
                        getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new MensajeLogin()).commit();
                    }
                    /**
                     * Interfaz 2 de validacion de login final
                     */
                    return true;
                case R.id.nav_more:
                    posFragment = 3;
                    getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new Perfil()).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        // With an empty title only the logo shows; the white colours apply to any title or
        // subtitle set later.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setLogo(R.drawable.ic_logo_2);
        toolbar.setTitle("");
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        // Registering the toolbar as the action bar is what lets onCreateOptionsMenu put menu_main
        // into it.
        setSupportActionBar(toolbar);


        rlmain = (RelativeLayout) findViewById(R.id.rlmain);
        // No fragment is loaded in onCreate itself; begin runs only after the first layout pass,
        // once rlmain has real dimensions.
        obtenerResolucion();

    }

    /**
     * Home is always committed first. When logged in, a second transaction replaces it with
     * Perfil, and setSelectedItemId moves the bar's highlight to the profile tab so bar and
     * content agree.
     */
    public void begin() { /** Punto de inicio del programa**/
        getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new Home()).commit();


        if (gv.getLogueado()) {
            posFragment = 3;
            getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new Perfil()).commit();
            navigation.setSelectedItemId(R.id.nav_more);
        }
    }

    /**
     * Rebuilds the fragment for the tab stored in posFragment, using fresh instances. Position 2
     * checks the login flag again, so the panel or MensajeLogin matches the current state. A value
     * other than 1, 2 or 3 changes nothing.
     */
    public void actualiza() {
        switch (posFragment) {
            case 1:
                getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new Home()).commit();
                break;
            case 2:
                if (gv.getLogueado()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new CPanel()).commit();
                }else{
                    getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new MensajeLogin()).commit();
                }

                break;
            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.conten_main, new Perfil()).commit();
                break;
        }
    }

    /**
     * getWidth and getHeight return 0 before the first layout pass, so the sizes are read inside
     * onGlobalLayout rather than straight after setContentView.
     */
    public void obtenerResolucion() {
        rlmain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                init(rlmain);
                // Removing the listener on the first callback makes init, and so begin, run once;
                // without it every relayout would reload the fragments and reset the tab.
                rlmain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    //esto inicializa el tamano de la pantalla y prepar los widht y height
    protected void init(RelativeLayout rlmain) {
        // These are rlmain's measured sizes in pixels, with width stored as X and height as Y; for
        // example an area 1080 wide and 1704 high stores X=1080 and Y=1704.
        int height_global = rlmain.getHeight();
        int width_global = rlmain.getWidth();
        gv.setEjeX(width_global);
        gv.setEjeY(height_global);

        setTamano();

    }


    /**
     * Only forwards to begin; init reaches the first fragment through this call.
     */
    public void setTamano() {
        begin();
    }

    /**
     * Seccion para colocar llamadas
     */
    public void llamar(final String num) {
        // numPiv is set before the dialog appears, because onRequestPermissionsResult dials from
        // numPiv, not from this argument.
        numPiv = num;
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Llamar al número?");
        alertDialog.setMessage(num);

        // Accepting goes through permisoParaLlamar instead of dialling directly, so the CALL_PHONE
        // check always runs first.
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
     * Without the permission this returns silently. ACTION_CALL places the call at once without
     * stopping in the dialer, which is why it needs CALL_PHONE. The number is appended as given,
     * so 5551234 becomes tel:5551234.
     */
    public void llamando(final String num) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;

        Intent phonecall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
        startActivity(phonecall);

    }

    /**
     * Has three outcomes. If the permission is already granted it dials at once. If a rationale
     * should be shown, it opens a dialog that leads to the app's settings page. Otherwise, on API
     * 23 and up, it calls requestPermissions, whose answer arrives in onRequestPermissionsResult.
     */
    public void permisoParaLlamar(final String num) {
        /**
         * verifica el permiso
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            /**
             * si el permiso no fue aceptado
             */
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CALL_PHONE)) {
                // This dialog has only an accept button. It does not request the permission again
                // but opens this app's details page in system settings, so no call is made until
                // the user starts one again.
                AlertDialog alerta = new AlertDialog.Builder(MainActivity.this).create();
                alerta.setTitle("Solicitud de permiso");
                alerta.setMessage("Para realizar llamadas debe permitir (ALLOW) a " + getString(R.string.app_name) + " el acceso");
                alerta.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getApplicationContext().getPackageName();
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
                        startActivity(i);
                    }
                });
                alerta.show();
            } else {
                // Below API 23 the permission is granted at install time, so the check above
                // already passes and this branch is not reached on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }

        } else {
            llamando(num);
        }
    }

    /**
     * PERMISOS RUNTIME CALL
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 911;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On the Home tab the request came from an agency's or agent's card: Home's adapters dial.
        Fragment actual = getSupportFragmentManager().findFragmentById(R.id.conten_main);
        if (actual instanceof Home) {
            actual.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Outside Home, only the request code sent from permisoParaLlamar is handled. On a grant,
        // the number saved in numPiv is dialled.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    llamando(numPiv);

                } else {
                    // A denial is only logged; the user has to start the call again.
                    Log.i("rusia CALL_PHONE", "permission denied");
                }
                return;
            }
        }
    }
    /**
     * FIN PERMISOS LLAMADA
     */


/**
 * Seccion para el incono de perfil en el top bar
 **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { /** Menu de configuración**/
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // item_menu keeps the inflated menu_change item so its icon can follow the login flag
        // whenever the menu is built.
        item_menu = menu.findItem(R.id.menu_change);

        if (gv.getLogueado()) {
            item_menu.setIcon(getResources().getDrawable(R.drawable.ic_user_log_2));
        } else {
            item_menu.setIcon(getResources().getDrawable(R.drawable.ic_user_log_2));
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // One menu item serves as both login and profile entry: logged-in users go to
        // EditarPerfil, others to Login. Any other id falls through to the default handling.
        if (item.getItemId() == R.id.menu_change) {
            if (gv.getLogueado()) {
                startEditPerfil();
            } else {
                startActivity(new Intent(this, Login.class));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startEditPerfil() {
        startActivity(new Intent(MainActivity.this, EditarPerfil.class));
    }



    /**
     * Anular boton de regreso
     */
    @Override
    public void onBackPressed() {
        //instruccion invalida el uso del boton atras en el activity
        moveTaskToBack(true);
    }
    /**FIN SECCION BOTON REGRESO**/
}
