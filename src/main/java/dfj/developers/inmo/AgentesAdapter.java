/*
 * Shows agents in a RecyclerView and opens a full-screen contact card when a row is tapped, with
 * buttons to phone or email the agent. onBindViewHolder fills each row with name, phone, and email
 * plus state, then wires the tap to setFicha. The card's call button runs llamar, then
 * permisoParaLlamar, then llamando, and its email button hands a mailto address to escribir.
 * numPiv links llamar to onRequestPermissionsResult, which runs only when the hosting activity
 * forwards its permission callback here.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AgentesAdapter extends RecyclerView.Adapter<AgentesAdapter.ViewHolder> {

    /**
     * Kept as the caller's list object; every bind reads it by position and getItemCount reports
     * its size.
     */
    private List<Agentes> userModelList;
    private Context context;
    /**
     * Needed for the card's Dialog window and for requesting permissions; the plain context serves
     * alerts, strings, animations and intents.
     */
    private Activity activity;
    /**
     * Sent with the CALL_PHONE request and checked when the result is forwarded; it equals
     * AgenciasAdapter's request code.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 911;
    private GlobalsVar gv = GlobalsVar.getInstance();
    /**
     * Last number given to llamar with separators removed, so "+1 (555) 010-0000" yields
     * "+15550100000"; it stays empty until a call is attempted.
     */
    private String numPiv = "";

    public AgentesAdapter(List<Agentes> userModelList, Context context, Activity activity) {
        this.userModelList = userModelList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public AgentesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as AgenciasAdapter, and ViewHolder finds the same view ids in
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ficha_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AgentesAdapter.ViewHolder holder, int position) {

        // Final locals let the tap listener keep this row's name, phone, email, photo and agency;
        // a later rebind of the holder installs a fresh listener.
        final String nombre = userModelList.get(position).getNombre();
        final String telefono = userModelList.get(position).getTelefono();
        final String email = userModelList.get(position).getEmail();
        final String agente_id = userModelList.get(position).getUser_id();
        final String pregrupo = userModelList.get(position).getCompany_padre();
        final String estado = userModelList.get(position).getEstado();
        final String puntos = userModelList.get(position).getPuntos();
        final String ventas = userModelList.get(position).getPublicaciones();
        final String photo = userModelList.get(position).getPicture();
        final String infos = userModelList.get(position).getInfos();
        final String agencia = userModelList.get(position).getAgencia();

        holder.tv1.setText(nombre);
        holder.tv2.setText(telefono);
        // Email and state share the third text line, separated by a newline.
        holder.tv3.setText(email+"\n"+estado);

        Picasso.get().load(photo).into(holder.civ);

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true keeps the call and email buttons visible on the card.
                setFicha(true,nombre,telefono,email,photo,agencia);
            }
        });

    }

    public void setFicha(boolean isAlreadyAllowed,String nombre,String telefono,String email,String photo,String agencia){

        // Built on the Activity. The no-title feature must be requested before setContentView, or
        // Android throws.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_ficha);
        // A transparent background and a full-size window give the whole screen to fragment_ficha.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        RelativeLayout rlmain = dialog.findViewById(R.id.rlmain_frag_ficha);
        final CircleImageView circleImageView = dialog.findViewById(R.id.cv_frag_ficha);
        final TextView tv1 = dialog.findViewById(R.id.tv_frag_ficha_1);
        tv1.setText(nombre);
        final TextView tv2 = dialog.findViewById(R.id.tv_frag_ficha_2);
        tv2.setText(telefono);
        final TextView tv3 = dialog.findViewById(R.id.tv_frag_ficha_3);
        tv3.setText(email);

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

        final List<ImageView> listaivs = new ArrayList<>();
        listaivs.add(iv1); listaivs.add(iv2); listaivs.add(iv3); listaivs.add(iv4); listaivs.add(iv5);
        listaivs.add(iv6); listaivs.add(iv7); listaivs.add(iv8); listaivs.add(iv9); listaivs.add(iv10);

        final Button btn1 = dialog.findViewById(R.id.btn_fragm_ficha_1);
        final Button btn2 = dialog.findViewById(R.id.btn_fragm_ficha_2);

        // False hides both buttons; the row tap passes true.
        if (!isAlreadyAllowed){
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }

        Picasso.get().load(photo).into(circleImageView);

        // Each button captures this card's telefono or email, so a tap never acts on another row.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llamar(telefono);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escribir(email,"");
            }
        });

        starAnim(rlmain,circleImageView);

        dialog.show();
    }
    //anim
    public void starAnim(RelativeLayout rl, CircleImageView civ) {
        // Each card gets new Animation instances, so the root and the photo animate independently
        // from their own resources.
        Animation fab1_show = AnimationUtils.loadAnimation(context,R.anim.fab1_show);
        rl.startAnimation(fab1_show);
        Animation fab2_show = AnimationUtils.loadAnimation(context,R.anim.fab2_show);
        civ.startAnimation(fab2_show);
    }

    @Override
    public int getItemCount() {
        return userModelList.size();
    }

    //llamar
    public void llamar(final String num){
        // Removes parentheses, hyphens, dots and spaces for the dial that follows a grant. The
        // dialog shows num unchanged, and ACEPTAR passes the unstripped num to permisoParaLlamar.
        numPiv = num.replace(")","").replace("(","").replace("-","").replace(".","").replace(" ","");

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("Llamar al número?");
        dialog.setMessage(num);
        // Confirming routes through the permission check before any call; CANCELAR only dismisses.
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
        // Guards the ACTION_CALL intent, which throws SecurityException without CALL_PHONE; the
        // method returns silently when the permission is not granted.
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(context,android.Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
        context.startActivity(i);
    }
    public void permisoParaLlamar(String telphone){
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(context,android.Manifest.permission.CALL_PHONE);
        // If the permission is granted, the number is dialled now. If a rationale is needed, an
        // alert's ACEPTAR opens this app's settings screen. Otherwise the system prompt is raised
        // and the reply comes back through onRequestPermissionsResult.
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CALL_PHONE)) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("Solicitud de permiso");
                dialog.setMessage("Para realizar llamadas debe permitir (ALLOW) a "+context.getString(R.string.app_name)+" el acceso");
                dialog.setButton2("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pkgname = context.getPackageName();
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkgname));
                        context.startActivity(i);
                    }
                });
                dialog.show();
            }
            else {
                // The Activity's requestPermissions needs API 23, so older systems get no prompt
                // and no call here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }
        }else{
            llamando(telphone);
        }
    }
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        // Only the CALL_PHONE request code is handled; other codes leave the switch with no
        // effect.
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:{
                // Both adapters hear the answer: only the one that asked holds a number.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !numPiv.isEmpty()) {
                    llamando(numPiv);
                }else{
                    // The same log line is written for a denial and for a grant that arrives while
                    // numPiv is still empty.
                    Log.i("rusia CALL_PHONE","permission denied");
                }
                return;
            }
        }
    }
    //escribir un email
    public void escribir(String destinatario,String texto){
        // ACTION_SENDTO with a mailto URI targets email apps only. The subject is empty and the
        // body is the given text, shown through a chooser with a fixed title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+destinatario));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        context.startActivity(Intent.createChooser(intent,"Inmoclicks"));
    }

    /**
     * Finds each row's views once per inflated row; rl is the view that receives the tap.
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
