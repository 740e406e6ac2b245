/*
 * Lists agencies in a RecyclerView and, when a row is tapped, opens a full-screen card from which
 * the user can phone or email the agency. onBindViewHolder fills each row and hooks the tap to
 * setFicha, which builds the card dialog. The card's call button runs llamar, then
 * permisoParaLlamar, then llamando, while its email button hands a mailto address to escribir. The
 * only mutable state, numPiv, is written by llamar and read by onRequestPermissionsResult. That
 * method is not an override, so it runs only when the hosting activity forwards its permission
 * callback here.
 */
package dfj.developers.inmo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AgenciasAdapter extends RecyclerView.Adapter<AgenciasAdapter.ViewHolder> {

    /**
     * Held as the same list object the constructor received, not a copy; every bind indexes it by
     * position and getItemCount reports its size.
     */
    private List<Agencias> userModelList;
    private Context context;
    /**
     * The card Dialog and the permission request both need an Activity; the plain context serves
     * alerts, strings, animations and startActivity.
     */
    private Activity activity;
    /**
     * Sent with the CALL_PHONE request and matched again in onRequestPermissionsResult;
     * AgentesAdapter uses the same value.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 911;
    private GlobalsVar gv = GlobalsVar.getInstance();
    /**
     * Copy of the last number given to llamar with separators removed, so "(555) 010-0000" becomes
     * "5550100000"; it stays empty until llamar runs, and it is what gets dialled after a grant.
     */
    private String numPiv = "";

    public AgenciasAdapter(List<Agencias> userModelList, Context context, Activity activity) {
        this.userModelList = userModelList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public AgenciasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; ViewHolder then
        // looks up its views in this layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ficha_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AgenciasAdapter.ViewHolder holder, int position) {
        // Each field is copied into a final local so the tap listener below keeps this row's
        // values; when the holder is recycled, its next bind installs a new listener that replaces
        // this one.
        final String company_padre = userModelList.get(position).getCompany_padre();
        final String company_name = userModelList.get(position).getCompany_name();
        final String estado = userModelList.get(position).getEstado();
        final String ciudad = userModelList.get(position).getCiudad();
        final String direccion = userModelList.get(position).getDireccion();
        final String corporacion = userModelList.get(position).getCorporacion();
        final String puntos = userModelList.get(position).getPuntos();
        final String estrellas = userModelList.get(position).getEstrellas();
        final String img = userModelList.get(position).getLogoe();
        final String tel = userModelList.get(position).getTelefono();
        final String email = userModelList.get(position).getEmail();

        holder.tv1.setText(corporacion);
        holder.tv2.setText(company_name);
        // Phone and state share the third text line, separated by a newline.
        holder.tv3.setText(tel+"\n"+estado);

        // The logo loads asynchronously into the holder's image view, so a later bind of the same
        // holder can replace a load that is still pending.
        Picasso.get().load(img).into(holder.civ);

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State, city and address are joined with hyphens, so "A", "B" and "C" become
                // "A-B-C". Passing true keeps both contact buttons visible on the card.
                setFicha(true,company_padre,company_name,
                        estado+"-"+ciudad+"-"+direccion,
                        corporacion,
                        puntos,estrellas,img,tel,email);
            }
        });

    }

    @Override
    public int getItemCount() {
        return userModelList.size();
    }

    public void setFicha(boolean isAlreadyAllowed,String company_padre,String nombre,String direccion,String corporacion,String puntos,String estrellas,String foto,String tel,String email){

        // Built on the Activity rather than the adapter context, because a Dialog needs an
        // Activity's window.
        final Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, because Android throws if
        // a window feature is requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_ficha);
        // A transparent window background and a MATCH_PARENT size let fragment_ficha draw over the
        // whole screen on its own.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        RelativeLayout rlmain = dialog.findViewById(R.id.rlmain_frag_ficha);
        final CircleImageView circleImageView = dialog.findViewById(R.id.cv_frag_ficha);
        final TextView tv1 = dialog.findViewById(R.id.tv_frag_ficha_1);
        tv1.setText(nombre);
        final TextView tv2 = dialog.findViewById(R.id.tv_frag_ficha_2);
        tv2.setText(tel);
        final TextView tv3 = dialog.findViewById(R.id.tv_frag_ficha_3);
        tv3.setText(email);
        LinearLayout llh_ficha_piv = dialog.findViewById(R.id.llh_ficha_piv);
        // This card forces the llh_ficha_piv row visible, whatever the layout sets.
        llh_ficha_piv.setVisibility(View.VISIBLE);

        final ImageView iv1 = dialog.findViewById(R.id.iv_star_1);
        final ImageView iv2 = dialog.findViewById(R.id.iv_star_2);
        final ImageView iv3 = dialog.findViewById(R.id.iv_star_3);
        final ImageView iv4 = dialog.findViewById(R.id.iv_star_4);
        final ImageView iv5 = dialog.findViewById(R.id.iv_star_5);
        final ImageView iv6 = dialog.findViewById(R.id.iv_star_6);
        final ImageView iv7 = dialog.findViewById(R.id.iv_star_7);
        final ImageView iv8 = dialog.findViewById(R.id.iv_star_8);
        final ImageView iv9 = dialog.findViewById(R.id.iv_star_9);
        final ImageView iv10 = dialog.findViewById(R.id.iv_star_10);

        // The star views are kept in display order, so the loop below can fill the first N by
        // index.
        final List<ImageView> listaivs = new ArrayList<>();
        listaivs.add(iv1); listaivs.add(iv2); listaivs.add(iv3); listaivs.add(iv4); listaivs.add(iv5);
        listaivs.add(iv6); listaivs.add(iv7); listaivs.add(iv8); listaivs.add(iv9); listaivs.add(iv10);
        // The number of filled stars is half the parsed value, rounded down: "7" gives 3, "20"
        // gives 10. A non-numeric value throws NumberFormatException. A value above 21 asks for
        // more than ten stars and throws IndexOutOfBoundsException. Zero or a negative value fills
        // none.
        int num_estrellas= Integer.parseInt(estrellas) /2  ;
        for(int i=0;i <num_estrellas;i++)
            listaivs.get(i).setImageResource(R.drawable.ic_star_2);

        final Button btn1 = dialog.findViewById(R.id.btn_fragm_ficha_1);
        final Button btn2 = dialog.findViewById(R.id.btn_fragm_ficha_2);

        // False hides both contact buttons; the row tap passes true, so they stay visible.
        if (!isAlreadyAllowed){
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }

        Picasso.get().load(foto).into(circleImageView);

        // The listeners capture this call's tel and email, so each card phones and mails its own
        // agency.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llamar(tel);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escribir(email,"");
            }
        });

        // The root layout and the logo get separate entrance animations before the dialog is
        // shown.
        starAnim(rlmain,circleImageView);

        dialog.show();
    }
    //anim
    public void starAnim(RelativeLayout rl, CircleImageView civ) {
        // A new Animation is loaded on each call, so the two views run independent animations
        // defined by the fab1_show and fab2_show resources.
        Animation fab1_show = AnimationUtils.loadAnimation(context,R.anim.fab1_show);
        rl.startAnimation(fab1_show);
        Animation fab2_show = AnimationUtils.loadAnimation(context,R.anim.fab2_show);
        civ.startAnimation(fab2_show);
    }
    //llamar
    public void llamar(final String num){
        // Strips parentheses, hyphens, dots and spaces for the dial that follows a grant. The
        // confirm dialog still shows num unchanged, and ACEPTAR passes that unstripped num to
        // permisoParaLlamar.
        numPiv = num.replace(")","").replace("(","").replace("-","").replace(".","").replace(" ","");

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("Llamar al número?");
        dialog.setMessage(num);
        // Confirming goes through permisoParaLlamar rather than straight to llamando, so the
        // permission is checked or requested first; CANCELAR only dismisses.
        dialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permisoParaLlamar(num);
            }
        });
        dialog.setButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    //llamando
    @SuppressLint("MissingPermission")
    public void llamando(String telphone){
        // ACTION_CALL without CALL_PHONE makes startActivity throw SecurityException, so the
        // method returns silently unless the permission is granted. The SuppressLint hides the
        // lint warning that this explicit check already covers.
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(context,android.Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // ACTION_CALL dials immediately, with no dialer screen to confirm, which is why llamar
        // asks first.
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
        context.startActivity(i);
    }
    public void permisoParaLlamar(String telphone){
        // There are three outcomes. If the permission is granted, the number is dialled at once.
        // If the user denied it before and Android wants a rationale, an alert offers this app's
        // settings page. Otherwise the system prompt is raised and the answer arrives in
        // onRequestPermissionsResult.
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(context,android.Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CALL_PHONE)) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("Solicitud de permiso");
                dialog.setMessage("Para realizar llamadas debe permitir (ALLOW) a "+context.getString(R.string.app_name)+" el acceso");
                dialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pkgname = context.getPackageName();
                        // The package URI opens this app's own details screen, where the phone
                        // permission can be granted by hand; no call is placed on this path.
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkgname));
                        context.startActivity(i);
                    }
                });
                dialog.show();
            }
            else {
                // Activity.requestPermissions exists only from API 23, so on older systems nothing
                // is requested and no call is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }
        }else{
            llamando(telphone);
        }
    }
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        // Only this adapter's request code is handled; any other code leaves the switch without
        // effect.
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:{
                // Both adapters hear the answer: only the one that asked holds a number.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !numPiv.isEmpty()) {
                    llamando(numPiv);
                }else{
                    // This branch also runs on a grant while numPiv is still empty, so that case
                    // is logged as a denial too.
                    Log.i("rusia CALL_PHONE","permission denied");
                }
                return;
            }
        }
    }
    //escribir un email
    public void escribir(String destinatario,String texto){
        // ACTION_SENDTO with a mailto URI limits handlers to email apps. The subject is set empty
        // and the body to texto, which the card passes as an empty string, and the intent is shown
        // through a chooser with a fixed title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+destinatario));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        context.startActivity(Intent.createChooser(intent,"Inmoclicks"));
    }

    /**
     * Looks up each row's views once, when the row is created, so binds reuse them; rl is the view
     * that receives the tap.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv1,tv2,tv3;
        private CircleImageView civ;

        private RelativeLayout rl;

        public ViewHolder(View v) {
            super(v);
            civ = v.findViewById(R.id.cv_frag_ficha2);
            tv1 = v.findViewById(R.id.tv_frag_ficha2_1);
            tv2 = v.findViewById(R.id.tv_frag_ficha2_2);
            tv3 = v.findViewById(R.id.tv_frag_ficha2_3);

            rl = v.findViewById(R.id.rl_content_ficha2);
        }
    }

}
