/*
 * Builds the profile menu screen: onCreateView inflates the layout, wires every menu row to a
 * click handler, then calls begin to fill in the user's name and avatar when GlobalsVar reports a
 * login. Rows for account features go through validarLog, which checks LogData's login flag and
 * either dispatches by a numeric code or opens the support sheet built by startFicha. The web,
 * policy, info and login rows open a browser intent, a full-screen dialog or the Login activity
 * directly. Login state is read from the GlobalsVar and LogData singletons, and nothing here
 * writes to them.
 */
package dfj.developers.inmo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Perfil extends Fragment {
    //vars
    private GlobalsVar gv = GlobalsVar.getInstance();
    /**
     * Menu rows are LinearLayouts used as buttons; each is bound in onCreateView before any
     * listener is attached to it.
     */
    private LinearLayout btn_pub, btn_add, btn_mje, btn_alert,btn_cal, btn_videos, btn_tareas, ll_login, btn_info, btn_web, btn_politicas;
    private TextView nombre;
    private CircleImageView civ;
    /**
     * LogData's flag gates validarLog, while begin reads a separate flag from GlobalsVar.
     */
    private LogData ld = LogData.getInstance();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_perfil, container, false);
        // Each id must exist in fragment_perfil, otherwise the matching setOnClickListener call
        // below throws a NullPointerException.
        ll_login = v.findViewById(R.id.ll_perfil_login);
        civ = v.findViewById(R.id.civ_perfil);
        nombre = v.findViewById(R.id.tv_perfil_nom);
        btn_pub = v.findViewById(R.id.llbtn_perfil_pub);
        btn_add = v.findViewById(R.id.llbtn_perfil_add_cli);
        btn_mje = v.findViewById(R.id.llbtn_perfil_mjes);
        btn_alert = v.findViewById(R.id.llbtn_perfil_alerta);
        btn_cal = v.findViewById(R.id.llbtn_perfil_calendario);
        btn_tareas = v.findViewById(R.id.llbtn_perfil_tareas);
        btn_videos = v.findViewById(R.id.llbtn_perfil_videos);
        btn_web = v.findViewById(R.id.llbtn_perfil_web);
        btn_info = v.findViewById(R.id.llbtn_perfil_info);
        btn_politicas = v.findViewById(R.id.llbtn_perfil_piliticas);
        //menu
        btn_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes passed to validarLog mean something only to its switch: 1 is the
                // publications list.
                validarLog(1);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 7 opens the add-client screen when the user is logged in.
                validarLog(7);
            }
        });
        btn_mje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarLog(2);
            }
        });
        btn_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarLog(3);
            }
        });
        btn_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarLog(4);
            }
        });
        btn_tareas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarLog(5);
            }
        });
        btn_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarLog(6);
            }
        });
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });


        btn_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from the link_web string resource and is opened by startWeb.
                startWeb(getResources().getString(R.string.link_web));
            }
        });

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInfo();
            }
        });

        btn_politicas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeb(getResources().getString(R.string.link_politicas));
            }
        });
        // begin runs last because it writes into nombre, ll_login and civ, which must already be
        // bound.
        begin(v);
        return v;
    }

    /**
     * When GlobalsVar reports a login, this shows the first name and surname on two lines, hides
     * the login row and has Picasso load the image URL into civ. Picasso loads it asynchronously
     * and sets it when ready. When there is no login, the layout's defaults stay, including the
     * visible login row.
     */
    public void begin(View v) {
        if (gv.getLogueado()) {
            nombre.setText(gv.getUser().getNombre()+"\n"+gv.getUser().getApellido());
            ll_login.setVisibility(View.GONE);
            Log.i("perfil","getimage="+gv.getUser().getImage());
            Picasso.get().load(gv.getUser().getImage()).into(civ);
        }
    }

    /**
     * Routes a menu code to its screen: 1 publications, 2 messages, 3 alerts, 4 calendar, 5 tasks,
     * 6 videos, 7 add client; any other code does nothing. The check runs first, so every code
     * leads to startFicha while LogData reports no login. For example, tapping the add-client row
     * while logged out shows the support sheet instead of AddCliente.
     */
    public void validarLog(int num){
        if (ld.isLogeado()){
            switch (num){
                case 1:
                    startPublicaciones();
                    break;
                case 2:
                    starMensajes();
                    break;
                case 3:
                    starAlertas();
                    break;
                case 4:
                    startCalendarios();
                    break;
                case 5:
                    starTareas();
                    break;
                case 6:
                    startVideos();
                    break;
                case 7:
                    startAdd();
                    break;
                default:

                    break;
            }
        }else {
            // Logged-out users get the support sheet explaining who may publish and how to get in
            // touch.
            startFicha();
        }

    }

    public void starMensajes(){

    }


    public void starTareas(){

    }

    public void startCalendarios(){

    }

    public void starAlertas(){

    }

    public void startVideos(){
    }

    /**
     * Starts MisPublicaciones from the host activity with no extras attached.
     */
    public void startPublicaciones() {
        Intent i = new Intent(getActivity(), MisPublicaciones.class);
        startActivity(i);
    }

    public void muestraMisPub(List<Inmueble> datos) {
    }

    /**
     * With comp true, rl slides up from 100 px below its place over 200 ms and is then made
     * VISIBLE; with comp false, it slides 100 px down and is then set GONE. Because setFillAfter
     * is false, the view jumps back to its layout position when the animation ends, so the
     * visibility change in onAnimationEnd is what leaves it shown or hidden.
     */
    public void starAnimScroll(boolean comp,final RelativeLayout rl){
        if(comp){
            // Arguments are fromX, toX, fromY, toY in pixels, so Y going from 100 to 0 means the
            // view starts 100 px lower and rises into place.
            Animation animation=new TranslateAnimation(0,0,100,0);
            animation.setDuration(200);
            animation.setFillAfter(false);
            rl.startAnimation(animation);
            animation.start();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else {
            // Y going from 0 to 100 moves the view 100 px downward before it is hidden.
            Animation animation=new TranslateAnimation(0,0,0,100);
            animation.setDuration(200);
            animation.setFillAfter(false);
            rl.startAnimation(animation);
            animation.start();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void startAdd(){
        Intent i = new Intent(getActivity(), AddCliente.class);
        startActivity(i);
    }

    /**
     * ACTION_VIEW with the parsed link lets the system pick whichever installed app handles that
     * URI.
     */
    public void startYoutube(String link){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
     */
    public void startWeb(String link){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        browserIntent.setData(uri);
        this.startActivity(browserIntent);
    }

    /**
     * Shows fragment_info in an untitled, full-screen dialog with a transparent window background,
     * sets the version label and wires its button to the support sheet.
     */
    public void startInfo(){
        final Dialog dialog = new Dialog(getContext());
        // requestFeature must be called before setContentView, or Android throws an exception.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_info);
        // A transparent window background means only the layout's own drawing shows, and
        // MATCH_PARENT in both directions makes the window fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button btn_cont = dialog.findViewById(R.id.btn_info);
        TextView tv_version = dialog.findViewById(R.id.tv_info_version);

        tv_version.setText("version : 1.1.4");
        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support sheet as a second dialog on top; the info dialog is not
                // dismissed.
                startFicha();
            }
        });
        dialog.show();
    }

    /**
     * Builds a dialog the same way as startInfo but with fragment_ficha, sets it to its logo
     * variant and fills in the publishing notice and contact text. One button places a call
     * through the host activity, the other opens an email chooser. The entry animations are
     * started just before show.
     */
    public void startFicha(){
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_ficha);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.rlmain_frag_ficha);

        final ImageView iv = (ImageView) dialog.findViewById(R.id.iv_frag_ficha);
        final CircleImageView fab1 = (CircleImageView) dialog.findViewById(R.id.cv_frag_ficha);
        final CircleImageView fabpiv = (CircleImageView) dialog.findViewById(R.id.cv_frag_ficha_piv);
        TextView title = (TextView) dialog.findViewById(R.id.tv_frag_ficha_1);
        TextView texto = (TextView) dialog.findViewById(R.id.tv_frag_ficha_2);
        TextView texto2 = (TextView) dialog.findViewById(R.id.tv_frag_ficha_3);
        // Hiding both circle images and showing iv switches the shared layout to the logo-only
        // variant.
        fab1.setVisibility(View.GONE);
        fabpiv.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.logo_4));
        title.setText("Hogarnet");
        texto.setText("Le informamos que en esta plataforma solo pueden publicar inmuebles " +
                "corredores inmobiliarios certificados por la Camara inmobiliaria de su " +
                "respectivo estado o en su defecto pertenecer a una oficina que si lo este." +
                "\n\n" +
                "Si Usted cumple con este requisito y necesita ampliar su información y soporte tecnico " +
                "de hogarnet puede contactarnos A través de:");

        // Centers the notice text both horizontally and vertically within its bounds.
        texto.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        texto2.setText("Telefono: (+58) 0414-000.00.00\nCorreo: soporte@hogarnet.example");
        Button btn_fragm_ficha_1 = (Button) dialog.findViewById(R.id.btn_fragm_ficha_1);
        Button btn_fragm_ficha_2 = (Button) dialog.findViewById(R.id.btn_fragm_ficha_2);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException when this button is tapped.
        btn_fragm_ficha_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).llamar("04140000000");
            }
        });
        btn_fragm_ficha_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message goes out with an empty subject and a body of a single space.
                escribir("soporte@hogarnet.example"," ");
            }
        });


        // The animations are attached before show, so they play as the dialog's views first draw.
        starAnim(rl,fab1);
        dialog.show();

    }

    /**
     * Applies fab1_show to the container and fab2_show to the circle image; loadAnimation throws
     * Resources.NotFoundException if either resource is missing.
     */
    public void starAnim(RelativeLayout rl,CircleImageView fab1) {
        Animation show_fab_1 = AnimationUtils.loadAnimation(getContext(), R.anim.fab1_show);
        Animation show_fab_0 = AnimationUtils.loadAnimation(getContext(), R.anim.fab2_show);
        rl.startAnimation(show_fab_1);
        fab1.startAnimation(show_fab_0);
    }

    /**
     * ACTION_SENDTO with a mailto: URI is offered only to apps that handle that scheme, and
     * createChooser makes the picker appear each time with "Hogarnet" as its title. correoTexto
     * becomes the message body.
     */
    public void escribir(String correo, String correoTexto) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + correo));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, correoTexto);
        startActivity(Intent.createChooser(intent, "Hogarnet"));
    }

    public void startLogin() {
        Intent i = new Intent(getActivity(), Login.class);
        startActivity(i);
    }

    /**
     * Shows text as a short toast using the fragment's context.
     */
    public void print(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
