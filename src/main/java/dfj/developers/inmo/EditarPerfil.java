/*
 * Profile screen that fills name, phone, type, email, description and photo from the user held in
 * GlobalsVar, then plays entry animations. Tapping the edit icon opens a full-screen dialog.
 * Logout clears both the GlobalsVar user and the LogData flag before opening MainActivity and
 * finishing, so the two singletons agree on the logged-out state.
 */
package dfj.developers.inmo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditarPerfil extends AppCompatActivity {

    private LogData ld = LogData.getInstance();
    GlobalsVar gv = GlobalsVar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_editar_perfil);

        RelativeLayout rl_01 = (RelativeLayout) findViewById(R.id.rl_editp_1);
        RelativeLayout rl_02 = (RelativeLayout) findViewById(R.id.rl_editp_2);
        CircleImageView imgp = (CircleImageView) findViewById(R.id.cv_editp);
        TextView nombre = (TextView) findViewById(R.id.tv_editp_nombre);
        TextView telefono = (TextView) findViewById(R.id.tv_editp_telefono);
        TextView tipo = (TextView) findViewById(R.id.tv_editp_tipo);
        TextView email = (TextView) findViewById(R.id.tv_editp_email);
        TextView desc = (TextView) findViewById(R.id.tv_editp_des);
        LinearLayout logout = (LinearLayout) findViewById(R.id.ll_btn_editp_logut);

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.ll_editp_ll1);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.ll_editp_ll2);
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.ll_editp_ll3);
        LinearLayout layout4 = (LinearLayout) findViewById(R.id.ll_editp_ll4);

        ImageView iv_edit = (ImageView) findViewById(R.id.iv_edit);

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap of the edit icon.
                final Dialog ventana = new Dialog(EditarPerfil.this);

                // requestFeature has to come before setContentView, because Android rejects window
                // features requested after content is set.
                ventana.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                ventana.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                ventana.setContentView(R.layout.fragment_editar_perfil_real);

                // The transparent background and the MATCH_PARENT size let the dialog's own layout
                // cover the whole screen instead of a default dialog box.
                ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ventana.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                ImageView image = (ImageView) ventana.findViewById(R.id.img_editPerfil);

                // The image inside the dialog acts as its close button.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ventana.cancel();
                    }
                });

                ventana.show();
            }
        });

        // Without a user, the text views keep their layout text and logout gets no listener. The
        // animations below run either way.
        if(gv.getUser() != null){
            // Name and surname are shown on two lines.
            nombre.setText(gv.getUser().getNombre()+"\n"+gv.getUser().getApellido());
            telefono.setText(gv.getUser().getTelf());
            tipo.setText(gv.getUser().getTipo());
            email.setText(gv.getUser().getEmail());
            desc.setText(gv.getUser().getDescripcion());
            Picasso.get().load(gv.getUser().getImage()).into(imgp);

            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is replaced by an empty User, not null, so later getUser() calls
                    // still return an object.
                    gv.setLogin(false, new User());
                    ld.setLogeado(false);
                    Intent in = new Intent(EditarPerfil.this, MainActivity.class);
                    // With NO_HISTORY, the new MainActivity leaves the back stack once the user
                    // navigates away from it, and finish() removes this screen as well.
                    in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(in);
                    finish();
                }
            });

        }

        startAnimEP(rl_01, rl_02, imgp, layout1, layout2, layout3, layout4);

    }

    /**
     * The top block slides down from 1000 px above and the bottom block slides up from 1000 px
     * below, each over 500 ms. The photo uses the fab2_show animation resource.
     */
    public void startAnimEP(RelativeLayout rl_01,
                            RelativeLayout rl_02, CircleImageView civ_img,
                            LinearLayout ll_1, LinearLayout ll_2, LinearLayout ll_3,
                            LinearLayout ll_4) {
        long time = 500;

        Animation animationUp = new TranslateAnimation(0, 0, -1000, 0);
        animationUp.setDuration(time);
        // Fill-after is off, which changes nothing visible here because every translation ends at
        // offset 0, the views' laid-out position.
        animationUp.setFillAfter(false);
        rl_01.startAnimation(animationUp);
        animationUp.start();

        Animation animationDown = new TranslateAnimation(0, 0, 1000, 0);
        animationDown.setDuration(time);
        animationDown.setFillAfter(false);
        rl_02.startAnimation(animationDown);
        animationDown.start();

        Animation animationcontet = AnimationUtils.loadAnimation(EditarPerfil.this, R.anim.fab2_show);

        civ_img.startAnimation(animationcontet);



        LinearLayout[] mListLL = { ll_1, ll_2, ll_3, ll_4};

        int control = 0;

        // control grows by 100 before each use, so the four rows take 600, 700, 800 and 900 ms.
        // They all start together, so each row lands 100 ms after the previous one in the array.
        for (int i=0; i < mListLL.length; i++) {
            animationUp = new TranslateAnimation(-1000, 0, 0, 0);
            control+=100;
            animationUp.setDuration(time+control);
            animationUp.setFillAfter(false);
            mListLL[i].startAnimation(animationUp);
            animationUp.start();
        }



        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
