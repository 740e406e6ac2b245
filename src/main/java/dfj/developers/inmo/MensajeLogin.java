/*
 * Shown in the panel tab when no one is logged in. It offers three ways forward: a button that
 * opens the Login activity, a button that opens a contact card dialog, and a text link that opens
 * an information dialog whose own button leads to the same contact card. From the contact card the
 * user can place a call through the hosting MainActivity, which handles the confirmation and the
 * CALL_PHONE permission, or open an email chooser. Both dialogs are built new on each click as
 * full-screen windows with a transparent background, drawn from layouts inflated by id.
 */
package dfj.developers.inmo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class MensajeLogin extends Fragment {
    private Button btn_login, btn_contacto;
    private TextView tv_info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View view = inflater.inflate(R.layout.fragment_mje_login, container, false);

        btn_login = (Button) view.findViewById(R.id.btn_mje_login);
        btn_contacto = (Button) view.findViewById(R.id.btn_mje_login_contact);

        tv_info = (TextView) view.findViewById(R.id.tv_mje_login_masinfo);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Login.class));
            }
        });
        btn_contacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFicha();
            }
        });

        tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInfo();
            }
        });

        return view;
    }

    public void begin(View v) {
    }

    public void startFicha() {
        final Dialog m = new Dialog(getContext()); //to have access to the context and not only the activity
        // requestFeature has to come before setContentView, or the platform throws. Together, no
        // title, the fullscreen flag, the transparent background and MATCH_PARENT sizing let the
        // layout draw its own card across the whole screen.
        m.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        m.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m.setContentView(R.layout.fragment_ficha);
        m.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        // The layout holds both round and plain image slots. Here both round ones are hidden and
        // the plain one shows the logo, which makes the card a support contact sheet.
        final RelativeLayout rlmain = (RelativeLayout) m.findViewById(R.id.rlmain_frag_ficha);
        ImageView iv_frag_ficha = (ImageView) m.findViewById(R.id.iv_frag_ficha);
        CircleImageView cv_frag_ficha = (CircleImageView) m.findViewById(R.id.cv_frag_ficha);
        CircleImageView cv_frag_ficha_piv = (CircleImageView) m.findViewById(R.id.cv_frag_ficha_piv);
        TextView tv_frag_ficha_1 = (TextView) m.findViewById(R.id.tv_frag_ficha_1);
        TextView tv_frag_ficha_2 = (TextView) m.findViewById(R.id.tv_frag_ficha_2);
        TextView tv_frag_ficha_3 = (TextView) m.findViewById(R.id.tv_frag_ficha_3);

        /**
         * Elementos
         */
        cv_frag_ficha.setVisibility(View.GONE);
        cv_frag_ficha_piv.setVisibility(View.GONE);
        iv_frag_ficha.setVisibility(View.VISIBLE);
        iv_frag_ficha.setImageDrawable(getResources().getDrawable(R.drawable.logo_4));
        tv_frag_ficha_1.setText("Portal Demo");
        tv_frag_ficha_2.setText("Le informamos que en esta plataforma solo pueden publicar inmuebles corredores inmobiliarios certificados por la Camara inmobiliaria de su respectivo estado o en su defecto pertenecer a una oficina que si lo este.\n\nSi Usted cumple con este requisito y necesita ampliar su información y soporte tecnico de Portal Demo puede contactarnos A través de:");

        // Centring is set in code, so it applies only to this long explanatory paragraph.
        tv_frag_ficha_2.setGravity(Gravity.CENTER);
        tv_frag_ficha_3.setText("Telefono: (+58) 0000-000.00.00\nCorreo: soporte@portal.example");



        ((Button) m.findViewById(R.id.btn_fragm_ficha_1)).setOnClickListener(new View.OnClickListener() {
            // The call goes through MainActivity.llamar, so this cast assumes the fragment is
            // attached to MainActivity; any other host would throw ClassCastException on click.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).llamar("00000000000");
            }
        });
        ((Button) m.findViewById(R.id.btn_fragm_ficha_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support address becomes the mailto recipient, and a single space is sent as
                // the body text.
                escribir("soporte@portal.example", " ");
            }
        });


        // starAnim runs before m.show(), so both entry animations are already set when the dialog
        // first draws.
        starAnim(rlmain, cv_frag_ficha);

        m.show();
    }

    /**
     * Built the same way as startFicha. Its only wired control opens the contact card on top and
     * leaves this dialog open underneath.
     */
    public void startInfo() {
        final Dialog m = new Dialog(getContext()); //to have access to the context and not only the activity
        m.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        m.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m.setContentView(R.layout.fragment_info);
        m.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        /**
         * Elementos
         */

        Button btn_info = (Button) m.findViewById(R.id.btn_info);


        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFicha();
            }
        });


        m.show();
    }


    public void escribir(String soporte, String message) {
        //metodo para madar mensaje via email
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + soporte));
        // ACTION_SENDTO with a mailto URI limits the matches to email apps. The subject is empty,
        // and createChooser makes the picker appear each time under the given title instead of
        // using a default app.
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Portal Demo"));
    }

    /**
     * ANIMACIONES
     */

    public void starAnim(RelativeLayout rlmain, CircleImageView cv_frag_ficha) {
        // Both animations are loaded from resources on each call: a1 plays on the card container
        // and a2 on the round avatar.
        final Animation a1 = AnimationUtils.loadAnimation(getContext(), R.anim.fab1_show);
        final Animation a2 = AnimationUtils.loadAnimation(getContext(), R.anim.fab2_show);
        rlmain.startAnimation(a1);
        cv_frag_ficha.startAnimation(a2);
    }


}
