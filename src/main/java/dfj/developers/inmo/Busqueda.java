/*
 * Shows a list of listings held in GlobalsVar and lets the user run new searches from a text
 * field, the Enter key, a search icon or a speech dialog, then narrow them through a filter dialog
 * or view them on a map page. Every search goes through getJson, which builds the URL, saves the
 * unfiltered link and the filters in gv, and starts JsonTask. JsonTask parses the "resultados"
 * array and, when it finds at least one item, stores the text and list in gv and opens a new
 * Busqueda, whose field initializers read that list back. InmuebleAdapter draws the list in one of
 * three layouts picked by a mode number in gv. It also handles long-press multi-selection and
 * builds the share text from the selected items.
 */
package dfj.developers.inmo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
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
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Field initializers run before onCreate, so each instance works on the list that gv held when it
 * was constructed; a later successful search starts a new instance instead of refreshing this one.
 */
public class Busqueda extends AppCompatActivity {




    /**
     * Request code sent with the RECORD_AUDIO permission request in requestPermission.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 1;
    private RecyclerView rv;
    private RelativeLayout rl;
    private TextView tv_resultados;
    /**
     * Shared GlobalsVar instance; the adapter and each ViewHolder fetch the same instance, so the
     * layout mode, selection flag and search state are read from one place.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();

    private InmuebleAdapter mAdapter;
    /**
     * Layout mode cycled 0 → 1 → 2 → 0 by the view menu item; a new instance starts again at 0,
     * whatever mode the previous screen was in.
     */
    private int view_list = 0;
    /**
     * The same List object is handed to every adapter built in begin, so selection flags set by
     * the adapter are visible here and cleared here by the cancel button.
     */
    private List<Inmueble> inmuebles = gv.getBusqueda();
    private EditText et;
    private SpeechRecognizer speechRecognizer;
    private RelativeLayout fab_cancel,fab_share,rlmultiples;
    /**
     * Text of the most recent getJson call; onPostExecute copies it into gv only when that search
     * returned items.
     */
    private String busqueda_text_piv="";
    private ImageView ivSpeech,iv_search2;
    /**
     * Holds the latest speech dialog so showResults can close it once text is recognized.
     */
    private Dialog dialogSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_busqueda);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_busqueda);
        toolbar.setLogo(R.drawable.ic_logo_2);
        toolbar.setTitle("");
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);


        // Results bar that the scroll listener slides in and out.
        rl = (RelativeLayout) findViewById(R.id.rl_busqueda_resultados);

        tv_resultados = (TextView) findViewById(R.id.tv_busqueda_resultados);
        rv = (RecyclerView) findViewById(R.id.rv_busqueda);
        rlmultiples = (RelativeLayout) findViewById(R.id.rl_busqueda_multiples);
        fab_cancel = (RelativeLayout) findViewById(R.id.fab_busqueda_cancel);
        fab_share = (RelativeLayout) findViewById(R.id.fab_busqueda_share);
        et = (EditText) findViewById(R.id.et_busqueda);
        iv_search2 = (ImageView)findViewById(R.id.iv_search2_busqueda);
        ivSpeech = findViewById(R.id.iv_busqueda_speech);


        // The speech flow only fills et with the recognized text; the user still runs the search
        // with Enter or the search icon.
        ivSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeech();
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String text = et.getText().toString();

                if(text.compareTo("") != 0 && text.compareTo(" ") != 0 && text.compareTo("   ") != 0 && text.compareTo("    ") != 0 && text.compareTo(".") != 0){

                    if(text.length() > 4) {

                        int mod = text.length() % 5;
                    }



                }

            }
        });


        // Reacts only to ACTION_DOWN so one Enter press runs one search, not a second one on key
        // release.
        et.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // The URL is link_busqueda followed by the URL-encoded text. The empty filter
                    // list means a plain text search also clears the stored filters in getJson,
                    // provided a network is connected.
                    getJson(new ArrayList<String>(), getResources().getString(R.string.link_busqueda) + Uri.encode(et.getText().toString()), et.getText().toString());

                    // Returning true consumes Enter so the field does not also handle it; any
                    // other key returns false and is typed normally.
                    return true;
                }

                return false;
            }
        });

        iv_search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request as the Enter key path.
                getJson(new ArrayList<String>(), getResources().getString(R.string.link_busqueda) + Uri.encode(et.getText().toString()), et.getText().toString());
            }
        });

        // Leaves multi-select: clears the global flag, hides the action bar and clears every
        // listing's flag. begin then builds a new adapter, and that new adapter's selected list
        // starts empty.
        fab_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.setSelected_multiple(false);
                rlmultiples.setVisibility(View.GONE);
                for(int p=0;p<inmuebles.size();p++){
                    inmuebles.get(p).setSelected(false);
                }
                begin();


            }
        });

        // This listener is replaced as soon as any row binds, because onBindViewHolder sets its
        // own click listener on the same fab_share view.
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                begin();

            }
        });

        // The count comes from the list read at construction, so it matches the results that
        // opened this screen.
        tv_resultados.setText("Resultados encontrados: "+inmuebles.size());


        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("key","DY is .."+(dy+0+dy));

                // Upward scrolling or no movement (dy <= 0) brings the bar back, and downward
                // scrolling (dy > 0) hides it. For example, a drag that moves content up by 12 px
                // gives dy = 12 and hides the bar.
                if(dy <= 0) {
                    starAnimScroll(true,rl);
                }else{
                    starAnimScroll(false,rl);
                }

            }
        });





        begin();

    }


    /**
     * Slides rl vertically over 200 ms: from 100 px below to its place when showing, or from its
     * place to 100 px below when hiding. With fillAfter false the view snaps back to its layout
     * position afterwards, so visibility set in onAnimationEnd decides whether it stays shown.
     * Each scroll event calls this again, and startAnimation replaces the animation already
     * running on rl.
     */
    public void starAnimScroll(boolean toTop, final RelativeLayout rl){

        if(toTop){

            Animation anim = new TranslateAnimation(0,0,100,0);
            anim.setDuration(200);
            anim.setFillAfter(false);
            rl.startAnimation(anim);
            anim.start();
            // The listener is attached after startAnimation, but the animation only advances on
            // later frames, so onAnimationEnd still fires and sets the final visibility.
            anim.setAnimationListener(new Animation.AnimationListener() {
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


        }else{



            Animation anim = new TranslateAnimation(0,0,0,100);
            anim.setDuration(200);
            anim.setFillAfter(false);
            rl.startAnimation(anim);
            anim.start();
            anim.setAnimationListener(new Animation.AnimationListener() {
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



/**
 * Rebuilds the list from scratch with a new adapter and layout manager. It runs on create, after a
 * mode change, after cancel and after sharing. It also rewrites et with the last successful search
 * text in gv, replacing anything typed but not yet searched.
 */
public void begin(){


        // Clears the child views still attached from the previous adapter before the new one is
        // set.
        rv.removeAllViews();
        et.setText(gv.getBusquedaTEXT());
        // The mode must reach gv before the adapter is built, because onCreateViewHolder,
        // ViewHolder and onBindViewHolder read it from gv.isView_list(), not from this field.
        gv.setView_list(view_list);
    // Mode 2 is a three-column grid; modes 0 and 1 use a vertical list and differ only in the row
    // layout the adapter inflates.
    if (gv.isView_list() == 2) {
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        InmuebleAdapter inmobiliarioAdapter = new InmuebleAdapter(inmuebles, getApplicationContext(),rlmultiples,fab_share);
        rv.setAdapter(inmobiliarioAdapter);
    }else{
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        InmuebleAdapter inmobiliarioAdapter = new InmuebleAdapter(inmuebles, getApplicationContext(),rlmultiples,fab_share);
        rv.setAdapter(inmobiliarioAdapter);
    }

}


    /**
     * Binds listings in the layout for the current gv mode. Selection is tracked in two places:
     * the Inmueble selected flag, which redraws the check circle on rebind, and inm_seleccionado,
     * which feeds the share text. The adapter receives the application context, so every activity
     * it starts needs FLAG_ACTIVITY_NEW_TASK.
     */
    public class InmuebleAdapter extends RecyclerView.Adapter<InmuebleAdapter.ViewHolder> {

        private Context context;

        private GlobalsVar gv = GlobalsVar.getInstance();
        private List<Inmueble> userModelList;
        private LogData ld = LogData.getInstance();
        /**
         * Each entry is {codigo, company_id, company_padre} in that order, and the share handler
         * reads it by those indexes. It starts empty for each adapter instance.
         */
        final List<String[]> inm_seleccionado = new ArrayList<>();
        private RelativeLayout rl_multiple,fab_share;
        private ViewGroup parent_gv;

        public InmuebleAdapter(List<Inmueble> userModelList, Context ctx, RelativeLayout rl_multiple,RelativeLayout fab_share) {

            this.userModelList = userModelList;
            this.context = ctx;
            this.rl_multiple = rl_multiple;
            this.fab_share = fab_share;

        }



        /**
         * Looks up only the views that the current mode's layout has; the rest stay null. Only
         * nombre, precio, llcontent and rlcircle are set in all three modes, and onBindViewHolder
         * touches the other fields only inside the branch for the matching mode.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{



            private TextView nombre;
            private TextView lugar;
            private TextView precio;
            private ImageView iv;
            private CircleImageView civ;
            private TextView tipo_op;
            private TextView habitaciones;
            private TextView banos,estacionamiento,caliente;
            private LinearLayout llcontent;
            private RelativeLayout rlcircle;

            private GlobalsVar gv = GlobalsVar.getInstance();

            public ViewHolder(View view){
                super(view);

                // The mode is read when the holder is created, so it must be the same mode that
                // onCreateViewHolder used to choose the layout.
                if(gv.isView_list() == 0){

                    nombre = (TextView) view.findViewById(R.id.tv_list_v1_nom);
                    lugar = (TextView) view.findViewById(R.id.tv_list_v1_lugar);
                    precio = (TextView) view.findViewById(R.id.tv_list_v1_precio);
                    tipo_op = (TextView) view.findViewById(R.id.tv_list_v1_cpy);
                    habitaciones = (TextView) view.findViewById(R.id.tv_list_v1_hab);
                    banos = (TextView) view.findViewById(R.id.tv_list_v1_ban);
                    estacionamiento = (TextView) view.findViewById(R.id.tv_list_v1_est);
                    caliente = (TextView) view.findViewById(R.id.tv_list_v1_cal);
                    iv = (ImageView) view.findViewById(R.id.iv_list_v1);
                    llcontent = (LinearLayout) view.findViewById(R.id.ll_list1_content);
                    rlcircle = (RelativeLayout) view.findViewById(R.id.rl_circle_list1);

                } else if(gv.isView_list() == 1) {



                    nombre = (TextView) view.findViewById(R.id.tv_list2_v1_nom);
                    precio = (TextView) view.findViewById(R.id.tv_list2_v1_precio);
                    tipo_op = (TextView) view.findViewById(R.id.tv_list2_tipo_op);
                    habitaciones = (TextView) view.findViewById(R.id.tv_list2_hbe);
                    iv = (ImageView) view.findViewById(R.id.iv_list2_v1);
                    llcontent = (LinearLayout) view.findViewById(R.id.ll_list2_content);
                    rlcircle = (RelativeLayout) view.findViewById(R.id.rl_circle_list2);



                }else if(gv.isView_list() == 2){

                    llcontent = (LinearLayout) view.findViewById(R.id.ll_list3_main);
                    nombre = (TextView) view.findViewById(R.id.tv_list3_titulo);
                    precio = (TextView) view.findViewById(R.id.tv_list3_monto);
                    lugar = (TextView) view.findViewById(R.id.tv_list3_lugar);
                    civ = (CircleImageView) view.findViewById(R.id.civ_list3);
                    rlcircle = (RelativeLayout) view.findViewById(R.id.rl_circle_list3);




                }


            }







        }

        /**
         * viewType is ignored, so all rows of one adapter share one layout: list_view_1 for mode
         * 0, list_view_2 for mode 1, list_view_3 for mode 2.
         */
        @Override
        public InmuebleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Keeps the parent passed in by the RecyclerView in the adapter field parent_gv.
            parent_gv = parent;
            // Default inflation; each mode branch below inflates again and replaces it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_1, parent, false);

            if(gv.isView_list() == 0){

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_1, parent, false);

            } else if(gv.isView_list() == 1) {

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_2, parent, false);


            }else if(gv.isView_list() == 2){

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_3, parent, false);

            }


            return new InmuebleAdapter.ViewHolder(view);
        }

        /**
         * Reads the listing's fields by position and fills only the views that exist in the
         * current layout. The captured position and values are what the click handlers below use
         * for selection and navigation.
         */
        @Override
        public void onBindViewHolder(final InmuebleAdapter.ViewHolder holder, final int position) {
            final String id = userModelList.get(position).getId();
            final String codigo = userModelList.get(position).getCodigo();
            final String company_padre = userModelList.get(position).getCompany_padre();
            final String company_id = userModelList.get(position).getCompany_id();
            final String nombre = userModelList.get(position).getNombre();
            final String estado = userModelList.get(position).getEstado();
            final String municipio = userModelList.get(position).getMunicipio();
            final String parroquia = userModelList.get(position).getParroquia();
            final String urbanizacion = userModelList.get(position).getUrbanizacion();
            final String tipo_operacion = userModelList.get(position).getTipo_operacion();
            final String tipo_propiedad = userModelList.get(position).getTipo_propiedad();
            final String habitaciones = userModelList.get(position).getHabitaciones();
            final String banos = userModelList.get(position).getbanos();
            final String precios = userModelList.get(position).getPrecios();
            final String precio_dolar = userModelList.get(position).getPrecio_dolar();
            final String estacionamiento = userModelList.get(position).getEstacionamiento();
            final String caliente = userModelList.get(position).getCaliente();
            final String caracteristicas = userModelList.get(position).getCaracteristicas();
            final String picture_1 = userModelList.get(position).getPicture_1();
            final boolean selected = userModelList.get(position).getSelected();


            if(gv.isView_list() == 0) {

                holder.lugar.setText(municipio + " - " + estado);
                holder.banos.setText(banos);
                holder.habitaciones.setText(habitaciones);
                holder.estacionamiento.setText(estacionamiento);
                holder.caliente.setText(caliente);
                // new BigDecimal throws NumberFormatException if precio_dolar is not plain numeric
                // text, so the dollar field must arrive as a number string such as "1500.50".
                holder.tipo_op.setText(tipo_operacion + " - " + gv.formatBigDecimal(new BigDecimal(precio_dolar))+" $");
                Picasso.get().load(picture_1).into(holder.iv);
            }else if(gv.isView_list() == 1) {

                // Compact summary built from three counts, e.g. 3 bedrooms, 2 baths and 1 parking
                // give "3H 2B 1E".
                holder.habitaciones.setText(habitaciones+"H"+" "+banos+"B"+" "+estacionamiento+"E");
                holder.tipo_op.setText(tipo_operacion);
                Picasso.get().load(picture_1).into(holder.iv);

            }else if (gv.isView_list() == 2){

                // Each grid cell is a third of gv.getEjeX(), using integer division; for example
                // 1080 gives cells 360 wide, matching the three-column grid set in begin.
                int ejeX= gv.getEjeX()/3;
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ejeX, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.llcontent.setLayoutParams(parms);
                holder.lugar.setText(municipio + " - " + estado);
                Picasso.get().load(picture_1).into(holder.civ);



            }

            // nombre and precio exist in every layout, so they are filled after the mode branches.
            holder.nombre.setText(nombre);
            // Same rule as the dollar price: precios must parse as a decimal or binding this row
            // throws.
            BigDecimal precio_usd = new BigDecimal(precios);
            holder.precio.setText(gv.formatBigDecimal(precio_usd)+" Bs");




            // Views are recycled, so the circle is set from the item's flag on every bind. Without
            // the else branch, a reused holder could keep a circle from another item.
            if(selected){
                holder.rlcircle.setVisibility(View.VISIBLE);
                // Any selected item on screen also keeps the multi-select bar visible, for example
                // after a scroll rebinds it.
                rl_multiple.setVisibility(View.VISIBLE);

            }else{
                holder.rlcircle.setVisibility(View.GONE);
            }

            // A long press only starts multi-select; once the global flag is on, further long
            // presses do nothing. Returning true consumes the gesture, so the click listener does
            // not also fire.
            holder.llcontent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    if(!gv.isSelected_multiple()){

                        holder.rlcircle.setVisibility(View.VISIBLE);
                        rl_multiple.setVisibility(View.VISIBLE);
                        gv.setSelected_multiple(true);
                        userModelList.get(position).setSelected(true);
                        final String [] an_inm = {codigo,company_id,company_padre};
                        inm_seleccionado.add(an_inm);
                    }

                    return true;
                }
            });



                // In multi-select mode a tap toggles this row. Whether to add or remove is decided
                // by whether the circle is currently visible, and the item's flag is updated to
                // match. Outside multi-select the tap opens the detail screen.
                holder.llcontent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Log.i("multiple","selected_multiple[0]="+gv.isSelected_multiple());


                        if(gv.isSelected_multiple()){

                            if(holder.rlcircle.getVisibility() == View.GONE){
                                Log.i("selected","agregar selecionado");
                                holder.rlcircle.setVisibility(View.VISIBLE);
                                userModelList.get(position).setSelected(true);
                                final String [] an_inm = {codigo,company_id,company_padre};
                                inm_seleccionado.add(an_inm);

                            }else{
                                Log.i("selected","eliminar seleccionado");
                                holder.rlcircle.setVisibility(View.GONE);
                                userModelList.get(position).setSelected(false);
                                // Removes the entries whose codigo, company_id and company_padre
                                // all equal this row's.
                                for(int x=0;x<inm_seleccionado.size();x++){

                                    if(inm_seleccionado.get(x)[0].compareTo(codigo) == 0 && inm_seleccionado.get(x)[1].compareTo(company_id) == 0 && inm_seleccionado.get(x)[2].compareTo(company_padre) == 0){

                                        inm_seleccionado.remove(x);

                                    }
                                }

                            }


                        }else {

                            if (!gv.isSelected_multiple()) {
                                // The details screen is not given extras; the identifiers are
                                // handed over through gv.setDetalles before it starts.
                                gv.setDetalles(id, codigo, company_id, company_padre, picture_1);
                                Intent intent = new Intent(context, Detalles.class);
                                // Needed because context is the application context passed in by
                                // begin, and starting an activity from a non-Activity context
                                // requires a new task flag.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }



                    }
                });


            // Each bind sets this listener again, but every version reads the same
            // inm_seleccionado list, so whichever was set last behaves the same.
            fab_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String pub="";
                    if(gv.getLogueado()){
                         // When a user is logged in, the header names them; otherwise it is just
                         // the app label.
                         pub="Inmoclicks:"+"\n"+gv.getUser().getNombre()+" "+gv.getUser().getApellido()+" Te ha compartido los siguientes Inmuebles:";
                    }else{
                        pub="Inmoclicks:";
                    }
                    for(int x=0;x<inm_seleccionado.size();x++){


                         // Fills the link_share template by replacing the words company_padre,
                         // codigo and company_id with entries [2], [0] and [1]. For the triple
                         // {codigo "A1", company_id "7", company_padre "3"}, those words become
                         // "3", "A1" and "7".
                         String inm = context.getResources().getString(R.string.link_share).replace("company_padre",inm_seleccionado.get(x)[2]).replace("codigo",inm_seleccionado.get(x)[0]).replace("company_id",inm_seleccionado.get(x)[1]);

                        String userID="";

                        if(gv.getLogueado()) {
                            // A logged-in user's company_padre and id are appended to every link
                            // as query parameters.
                            userID ="?compartirpadre=" + gv.getUser().getCompany_padre() + "&compartirid=" + gv.getUser().getId();
                        }

                        // Each link is separated from the previous text by a blank line.
                        pub=pub+"\n\n"+inm+userID;

                    }

                    sharePub(pub);


                }
            });

        }

        /**
         * Sends the text through the system share chooser with ACTION_SEND as plain text, then
         * leaves multi-select in the same way as the activity's cancel button. The call to begin
         * replaces this adapter, which discards its inm_seleccionado.
         */
        public void sharePub(String pub){

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, pub);
            // Same reason as the detail intent: the context here is not an Activity.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sharingIntent);

            gv.setSelected_multiple(false);
            rl_multiple.setVisibility(View.GONE);
            for(int p=0;p<userModelList.size();p++){
                userModelList.get(p).setSelected(false);
            }

            begin();

        }



        @Override
        public int getItemCount() {
            return userModelList.size();
        }


    }


    /**
     * Builds the request URL and starts the download when a network is connected. Spaces in link
     * become %20 before the filters are added, and each filter is then appended with "&". For link
     * L and filters ["estado=Lara", "razon=VENTA"] the URL is "L&estado=Lara&razon=VENTA".
     */
    private void getJson(List<String> filtros, String link, String busqueda){

        String url = link.replace(" ", "%20");
        // Recorded before the network check, so it always holds the text of the last attempt, even
        // one that never ran.
        busqueda_text_piv = busqueda;

        if(filtros.size()>0){
            for(int x = 0; x< filtros.size(); x++){
                url = url +"&"+filtros.get(x);
            }
        }

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // With no active connected network, nothing is requested, no message is shown, and the
        // stored link and filters stay as they were.
        if (netInfo != null && netInfo.isConnected()){

            new JsonTask().execute(url);
            // se guarda el enlace base, sin filtros, para reutilizarlo al filtrar
            gv.setBusquedaLink(link);
            Log.i("nuevomap","url="+url);

            // The stored link and filters are replaced as soon as the request starts, before its
            // result is known. startFiltros and startMap read them back later.
            gv.setBusqueda_filtro(filtros);



        }



    }




    /**
     * Runs one search request: a progress dialog on the UI thread, download and parse on a
     * background thread, then a decision in onPostExecute. Parsed items go into list_inmuebles
     * rather than the returned string.
     */
    private class JsonTask extends AsyncTask<String, String, String> {

        Dialog dialog;
        List<Inmueble> list_inmuebles = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(Busqueda.this);
            // requestFeature must come before setContentView, or the window rejects it once
            // content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full-screen transparent overlay that sits over the screen until onPostExecute
            // cancels it.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT ,WindowManager.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

        protected String doInBackground(String... params) {


            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                // For HTTP error statuses getInputStream throws IOException. That leads to the
                // null return, an empty list and the "no results" toast.
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Parsing is retried after every appended line. A body split over several lines
                // throws until it is complete, and the exception is caught and printed. A body on
                // one line is parsed on the first pass; a later pass that parses again first clears
                // what the earlier pass added.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line+"\n");
                    try {

                        JSONObject obj = new JSONObject(buffer.toString());

                        JSONArray ja = obj.getJSONArray("resultados");
                        list_inmuebles.clear();
                        for (int x = 0; x < ja.length(); x++) {
                            JSONObject object = ja.getJSONObject(x);
                            // Keys come from string resources. getString throws if a key is
                            // missing or null, and the catch below ends that parse pass, so items
                            // added before the failing one stay. For example, an array of three
                            // whose second item lacks a key yields one item from that pass.
                            String ID = object.getString(getResources().getString(R.string.TAG_ID_PUBLICACION));
                            String CODIGO = object.getString(getResources().getString(R.string.TAG_CODIGO));
                            String COMPANY = object.getString(getResources().getString(R.string.TAG_COMPANYPADRE));
                            String ID_COMPANY = object.getString(getResources().getString(R.string.TAG_ID));
                            String NOMBRE = object.getString(getResources().getString(R.string.TAG_NOMBRE));
                            String ESTADO = object.getString(getResources().getString(R.string.TAG_ESTADO));
                            String MUNICIPIO = object.getString(getResources().getString(R.string.TAG_MUNICIPIO));
                            String PARROQUIA = object.getString(getResources().getString(R.string.TAG_PARROQUIA));
                            String URBANIZACION = object.getString(getResources().getString(R.string.TAG_URBANIZACION));
                            String OPERACION = object.getString(getResources().getString(R.string.TAG_OPERACION));
                            String PROPIEDAD = object.getString(getResources().getString(R.string.TAG_PROPIEDA));
                            String LATITUDE = object.getString(getResources().getString(R.string.TAG_LATITUDE));
                            String LONGITUDE = object.getString(getResources().getString(R.string.TAG_LONGITUDE));
                            String HABITACIONES = object.getString(getResources().getString(R.string.TAG_HABITACIONES));
                            String BANOS = object.getString(getResources().getString(R.string.TAG_BANOS));
                            String PRECIO = object.getString(getResources().getString(R.string.TAG_PRECIO));
                            String PRECIO_DOLAR = object.getString(getResources().getString(R.string.TAG_PRECIO_DOLAR));
                            String ESTACIONAMIENTO = object.getString(getResources().getString(R.string.TAG_ESTACIONAMIENTO));
                            String CONST = object.getString(getResources().getString(R.string.TAG_CONST));
                            String SUPERFICIE = object.getString(getResources().getString(R.string.TAG_SUPERFICIE));
                            String TERRENO = object.getString(getResources().getString(R.string.TAG_TERRENO));
                            String CALIENTE = object.getString(getResources().getString(R.string.TAG_CALIENTE));
                            String CARACTERISTICAS = object.getString(getResources().getString(R.string.TAG_CARACTERISTICAS));
                            String PICTURE = object.getString(getResources().getString(R.string.TAG_PICTURE));

                            // The last two constructor arguments are the same fixed values for
                            // every parsed item.
                            Inmueble inm = new Inmueble(ID,CODIGO,COMPANY,ID_COMPANY,NOMBRE,ESTADO,MUNICIPIO,PARROQUIA,URBANIZACION,OPERACION,PROPIEDAD,LATITUDE,LONGITUDE,HABITACIONES,BANOS,PRECIO,PRECIO_DOLAR,ESTACIONAMIENTO,CONST,SUPERFICIE,TERRENO,CALIENTE,CARACTERISTICAS,PICTURE,"true",false);
                            list_inmuebles.add(inm);


                        }


                    } catch (Exception er) {
                        er.printStackTrace();
                    }

                }
                // The raw body is returned, but onPostExecute decides only from list_inmuebles.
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
            // Reached only after a malformed URL or an I/O failure.
            return null;
        }

        /**
         * Runs on the UI thread after the download. It closes the progress overlay first so it
         * never outlives the request.
         */
        @Override
        protected void onPostExecute(String json_json) {
            super.onPostExecute(json_json);
            dialog.cancel();
            Log.i("busqueda","lis_muebles.size="+list_inmuebles.size());
            // With at least one item, the text and list go into gv and a new Busqueda is started;
            // its field initializers read them. This instance is not finished and stays under the
            // new one. With zero items only a toast is shown, and this screen and gv's text and
            // list are unchanged.
            if(list_inmuebles.size() > 0){
                gv.setBusquedaTEXT(busqueda_text_piv);
                gv.setBusqueda(list_inmuebles);


                Intent intent = new Intent(Busqueda.this, Busqueda.class);
                startActivity(intent);
            }else{
                print("No se encontraron resultados");
            }

        }
    }

   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_busqueda, menu);
        // Returning true makes the inflated items show in the action bar.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  // Handle action bar item clicks here.
        // Three items: the filter dialog, the layout cycle and the map dialog.
        int id = item.getItemId();
        if (id == R.id.menu_busq_filtro) {

            startFiltros();

        } else if (id == R.id.menu_busq_view) {

            // Cycles the mode: 0 → 1, 1 → 2, and 2 wraps to 0.
            if(view_list < 2){

                view_list++;

            }else{

                view_list = 0;

            }

            // The new mode only takes effect through begin, which pushes it into gv and builds a
            // new adapter.
            begin();
        } else if(id == R.id.menu_busq_location){

            startMap();

        }     return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the full-screen filter dialog. The controls are refilled from the ObjFiltros saved in
     * gv. Applying turns the controls into query parameters, saves their state, and reruns the
     * last search with the stored unfiltered link and text.
     */
    public void startFiltros(){

        final Dialog dialog = new Dialog(Busqueda.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_filtros);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView btn_restore = (ImageView) dialog.findViewById(R.id.img_filtros_restore);
        ImageView btn_cancel = (ImageView) dialog.findViewById(R.id.img_filtros_cancel);

        // Created once each time the dialog opens and filled when the apply label is pressed.
        final List<String> lista_filtros = new ArrayList<>();

        final RadioGroup rg_filtros = (RadioGroup) dialog.findViewById(R.id.rg_filtros);
        final Spinner sp_tipo_pro = (Spinner) dialog.findViewById(R.id.spinner_tipo_pro);
        final Spinner sp_estados = (Spinner) dialog.findViewById(R.id.spinner_filtro_estado);
        final EditText et_desde = (EditText) dialog.findViewById(R.id.et_filtros_desde);
        final EditText et_hasta = (EditText) dialog.findViewById(R.id.et_filtros_hasta);
        final EditText et_dolar_desde = (EditText) dialog.findViewById(R.id.et_filtros_desde_dolar);
        final EditText et_dolar_hasta = (EditText) dialog.findViewById(R.id.et_filtros_hasta_dolar);
        final EditText et_hab = (EditText) dialog.findViewById(R.id.et_filtros_hab);
        final EditText et_ban = (EditText) dialog.findViewById(R.id.et_filtros_ban);
        final EditText et_est = (EditText) dialog.findViewById(R.id.et_filtros_esta);
        final CheckBox cb_permuta = (CheckBox) dialog.findViewById(R.id.cb_filtros_permuta);
        final CheckBox cb_credito = (CheckBox) dialog.findViewById(R.id.cb_filtros_credito);
        final CheckBox cb_criptomoneda = (CheckBox) dialog.findViewById(R.id.cb_filtros_criptomoneda);
        final CheckBox cb_opc_compra = (CheckBox) dialog.findViewById(R.id.cb_filtros_opc_compra);
        TextView tv_filtro_bottom = (TextView) dialog.findViewById(R.id.tv_filter_bottom);


        // Closes the dialog without changing gv or running a search.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                dialog.cancel();
            }
        });

        // Resets gv to a new ObjFiltros and the controls to their defaults; no search runs until
        // apply is pressed.
        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {

                ObjFiltros objFiltros = new ObjFiltros();
                gv.setObjetFiltros(objFiltros);

                rg_filtros.check(R.id.rb_filtros_todos);
                sp_tipo_pro.setSelection(0);
                sp_estados.setSelection(0);
                et_desde.setText("");
                et_hasta.setText("");
                et_dolar_desde.setText("");
                et_dolar_hasta.setText("");
                et_hab.setText("");
                et_ban.setText("");
                et_est.setText("");
                cb_permuta.setChecked(false);
                cb_credito.setChecked(false);
                cb_criptomoneda.setChecked(false);
                cb_opc_compra.setChecked(false);


            }
        });

        // Dots are stripped before parsing, so a value already formatted with dots, such as 1.500,
        // parses back as 1500 and is reformatted as a whole. Empty text or text with other
        // characters, such as a comma, makes BigDecimal throw NumberFormatException; the text is
        // then left as typed. That is why clearing the field works.
        et_desde.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // remover listener para evitar loop de eventos


                et_desde.removeTextChangedListener(this);


                try {

                    // obtener representación entera del valor
                    String originalString = editable.toString();

                    // separar puntos
                    if (originalString.contains(".")) {
                        originalString = originalString.replaceAll("\\.", "");
                    }

                    // fijar formato
                    et_desde.setText(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)));

                    // hacer focus al final de la cadena
                    et_desde.setSelection(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)).length());

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // agregar listener
                et_desde.addTextChangedListener(this);



            }
        });

        // Same reformatting as et_desde, applied to the upper local-currency price.
        et_hasta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // remover listener para evitar loop de eventos


                et_hasta.removeTextChangedListener(this);


                try {

                    // obtener representación entera del valor
                    String originalString = editable.toString();

                    // separar puntos
                    if (originalString.contains(".")) {
                        originalString = originalString.replaceAll("\\.", "");
                    }

                    // fijar formato
                    et_hasta.setText(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)));

                    // hacer focus al final de la cadena
                    et_hasta.setSelection(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)).length());

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // agregar listener
                et_hasta.addTextChangedListener(this);



            }
        });

        // Same reformatting as et_desde, applied to the lower dollar price.
        et_dolar_desde.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                et_dolar_desde.removeTextChangedListener(this);


                try {

                    // obtener representación entera del valor
                    String originalString = editable.toString();

                    // separar puntos
                    if (originalString.contains(".")) {
                        originalString = originalString.replaceAll("\\.", "");
                    }

                    // fijar formato
                    et_dolar_desde.setText(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)));

                    // hacer focus al final de la cadena
                    et_dolar_desde.setSelection(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)).length());

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // agregar listener
                et_dolar_desde.addTextChangedListener(this);



            }
        });

        // Same reformatting as et_desde, applied to the upper dollar price.
        et_dolar_hasta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // remover listener para evitar loop de eventos


                et_dolar_hasta.removeTextChangedListener(this);


                try {

                    // obtener representación entera del valor
                    String originalString = editable.toString();

                    // separar puntos
                    if (originalString.contains(".")) {
                        originalString = originalString.replaceAll("\\.", "");
                    }

                    // fijar formato
                    et_dolar_hasta.setText(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)));

                    // hacer focus al final de la cadena
                    et_dolar_hasta.setSelection(gv.formatBigDecimalNoDecimals(new BigDecimal(originalString)).length());

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // agregar listener
                et_dolar_hasta.addTextChangedListener(this);



            }
        });


        // Runs after the watchers are attached, so restored price text passes through the same
        // formatting as typed text.
        pintarFiltros(rg_filtros,sp_tipo_pro,sp_estados,et_desde,et_hasta,et_dolar_desde,et_dolar_hasta,et_hab,et_ban,et_est,cb_permuta,cb_credito,cb_criptomoneda,cb_opc_compra);


        // Builds the filters in a fixed order: estado, razon, tipo, then the prices, counts and
        // checkbox flags. Empty values are dropped. Price fields have their dots removed, so
        // "1.500.000" becomes "minprecio=1500000".
        tv_filtro_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {

                List<String> filtros = new ArrayList<>();

                // estado is always sent, with spaces removed from the spinner text; for example
                // "San Juan" becomes "estado=SanJuan".
                filtros.add("estado="+sp_estados.getSelectedItem().toString().replace(" ",""));
                String filtro_razon = "";
                // If the checked id matches none of the four buttons, filtro_razon stays empty and
                // the empty filter step drops it.
                switch (rg_filtros.getCheckedRadioButtonId()) {
                    case R.id.rb_filtros_todos:
                        filtro_razon = "razon="+"TODOS";

                        break;
                    case R.id.rb_filtros_alquiler:
                        filtro_razon = "razon="+"ALQUILER";
                        break;
                    case R.id.rb_filtros_pre_venta:
                        filtro_razon = "razon="+"PRE-VENTA";
                        break;
                    case R.id.rb_filtros_venta:
                        filtro_razon = "razon="+"VENTA";
                        break;
                }
                lista_filtros.add(filtro_razon);

                // tipo is always sent, using the spinner text as shown.
                String filtro_tipo = "tipo="+sp_tipo_pro.getSelectedItem().toString();
                lista_filtros.add(filtro_tipo);

                String filtro_minprecio = "";
                String filtro_maxprecio = "";
                String filtro_minpreciodolar = "";
                String filtro_maxpreciodolar = "";
                String filtro_habitaciones = "";
                String filtro_banos = "";
                String filtro_estacionamiento = "";

                if(et_desde.getText().toString().compareTo("") != 0){
                    filtro_minprecio = "minprecio="+et_desde.getText().toString().replace(".","");
                }

                if(et_hasta.getText().toString().compareTo("") != 0){
                    filtro_maxprecio = "maxprecio="+et_hasta.getText().toString().replace(".","");
                }

                if(et_dolar_desde.getText().toString().compareTo("") != 0){
                    filtro_minpreciodolar = "minpreciodolar="+et_dolar_desde.getText().toString().replace(".","");
                }

                if(et_dolar_hasta.getText().toString().compareTo("") != 0){
                    filtro_maxpreciodolar = "maxpreciodolar="+et_dolar_hasta.getText().toString().replace(".","");
                }

                if(et_hab.getText().toString().compareTo("") != 0){
                    filtro_habitaciones = "habitaciones="+et_hab.getText().toString();
                }

                if(et_ban.getText().toString().compareTo("") != 0){
                    filtro_banos = "banos="+et_ban.getText().toString();
                }

                if(et_est.getText().toString().compareTo("") != 0){
                    filtro_estacionamiento = "estacionamiento="+et_est.getText().toString();
                }

                String permuta = "";
                String filtro_credito = "";
                String filtro_cripto = "";
                String filtro_opc_compra = "";

                // Each checked box adds "name=true"; an unchecked box leaves an empty string that
                // is filtered out.
                if(cb_permuta.isChecked()){
                    permuta = "permuta=true";
                }

                if(cb_credito.isChecked()){
                    filtro_credito = "credito=true";
                }

                if(cb_criptomoneda.isChecked()){
                    filtro_cripto = "criptomoneda=true";
                }

                if(cb_opc_compra.isChecked()){
                    filtro_opc_compra = "opcion_compra=true";
                }


               lista_filtros.add(filtro_minprecio);
                lista_filtros.add(filtro_maxprecio);
                lista_filtros.add(filtro_minpreciodolar);
                lista_filtros.add(filtro_maxpreciodolar);
                lista_filtros.add(filtro_habitaciones);
                lista_filtros.add(filtro_banos);
                lista_filtros.add(filtro_estacionamiento);
                lista_filtros.add(permuta);
                lista_filtros.add(filtro_credito);
                lista_filtros.add(filtro_cripto);
                lista_filtros.add(filtro_opc_compra);



                // Only non-empty strings reach the request. Each one becomes an "&name=value" pair
                // in getJson.
                for(int x = 0; x< lista_filtros.size(); x++){
                    if(lista_filtros.get(x).compareTo("") != 0){
                        filtros.add(lista_filtros.get(x));
                    }


                }
                // Saves the raw control state: radio id, spinner positions and field text. The
                // checkbox entries are saved as "permuta=true" or "", which is the form
                // pintarFiltros tests with contains("true").
                int filtro_tipo_op = rg_filtros.getCheckedRadioButtonId();
                int filtro_tipo_pro = sp_tipo_pro.getSelectedItemPosition();
                int filtro_estado = sp_estados.getSelectedItemPosition();

                ObjFiltros objFiltros = new ObjFiltros(filtro_estado,filtro_tipo_op,filtro_tipo_pro,et_desde.getText().toString(),et_hasta.getText().toString(),et_dolar_desde.getText().toString(),et_dolar_hasta.getText().toString(),et_hab.getText().toString(),et_ban.getText().toString(),et_est.getText().toString(),permuta,filtro_credito,filtro_cripto,filtro_opc_compra);

                gv.setObjetFiltros(objFiltros);

                // Uses the stored unfiltered link, so filters are appended to the base search each
                // time instead of stacking on earlier ones.
                getJson(filtros, gv.getBusquedaLink(), gv.getBusquedaTEXT());
                dialog.cancel();
            }
        });


        dialog.show();

    }

    /**
     * Copies the saved ObjFiltros into the controls. The radio group is checked by the stored view
     * id, and the spinners by stored positions.
     */
    public void pintarFiltros(RadioGroup rg_filtros,Spinner sp_tipo_pro,Spinner sp_estados,EditText et_desde,EditText et_hasta,EditText et_dolar_desde,EditText et_dolar_hasta,EditText et_hab,EditText et_ban,EditText et_est,CheckBox cb_permuta,CheckBox cb_credito,CheckBox cb_criptomoneda,CheckBox cb_opc_compra){
        ObjFiltros objetFiltros = gv.getObjetFiltros();

        rg_filtros.check(objetFiltros.getTipo_op());
        sp_tipo_pro.setSelection(objetFiltros.getTipo_pro());
        sp_estados.setSelection(objetFiltros.getEstado());


        et_desde.setText(objetFiltros.getMin_precio());
        et_hasta.setText(objetFiltros.getMax_precio());
        et_dolar_desde.setText(objetFiltros.getMin_precio_dolar());
        et_dolar_hasta.setText(objetFiltros.getMax_precio_dolar());
        et_hab.setText(objetFiltros.getHabitaciones());
        et_ban.setText(objetFiltros.getBanos());
        et_est.setText(objetFiltros.getEstacionamiento());

        // Boxes are only ever checked here; a saved value without "true" leaves the box as the
        // layout inflated it.
        if(objetFiltros.getPermuta().contains("true")){

            cb_permuta.setChecked(true);

        }

        if(objetFiltros.getCredito().contains("true")){

            cb_credito.setChecked(true);

        }

        if(objetFiltros.getCriptomoneda().contains("true")){

            cb_criptomoneda.setChecked(true);

        }

        if(objetFiltros.getOp_compra().contains("true")){

            cb_opc_compra.setChecked(true);

        }


    }


    /**
     * The map URL is the map link, then the last search text (URL-encoded), then the stored
     * filters. Spaces are turned into %20 after the filters are appended. The "Android" interface
     * is registered before loadUrl so the page can reach it from its first script.
     */
    public void startMap(){

        // The map is shown in its own full-screen dialog, with the same window setup order as the
        // other dialogs.
        final Dialog dialog2 = new Dialog(Busqueda.this);
        dialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog2.setContentView(R.layout.fragmet_map);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
        Toolbar toolbar = (Toolbar) dialog2.findViewById(R.id.toolbar_map);
        toolbar.setLogo(R.drawable.ic_logo_2);
        toolbar.setTitle("");
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));


    final WebView webview = (WebView) dialog2.findViewById(R.id.web_view);
    // The name "Android" is the global the page's scripts use to reach WebAppInterface.
    webview.addJavascriptInterface(new WebAppInterface(this), "Android");
    webview.getSettings().setJavaScriptEnabled(true);

        List<String> busqueda_filtro = gv.getBusqueda_filtro();


        // Uses the text from gv, which changes only when a search returns items. The filters are
        // read from gv just above, where getJson stores them when a request starts.
        String link = getResources().getString(R.string.link_busqueda_map)+Uri.encode(gv.getBusquedaTEXT());
        if(busqueda_filtro.size()>0){
            for(int x = 0; x< busqueda_filtro.size(); x++){
                link = link +"&"+busqueda_filtro.get(x);
            }
        }

        link = link.replace(" ", "%20");

        webview.loadUrl(link);

        Log.i("nuevomap","link="+link);


    // Once loading reaches 55 %, the WebView fades from transparent to opaque over 4 s. Each later
    // progress event at or above 55 starts the fade again from zero.
    webview.setWebChromeClient(new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {

            Log.i("nuevo","progress="+progress);
            if(progress >= 55){
                Animation anim = new AlphaAnimation(0,1);
                anim.setDuration(4000);
                anim.setFillAfter(false);
                webview.startAnimation(anim);
                anim.start();

            }
        }
    });

    // The dialog is shown after loadUrl has been called, so the page may already be loading behind
    // it.
    dialog2.show();


    }



                                /**
                                 * super is not called, so Back does not finish this screen; it
                                 * opens MainActivity on top instead.
                                 */
                                @Override
    public void onBackPressed() {

        Intent intent = new Intent(Busqueda.this, MainActivity.class);
        startActivity(intent);


    }

    /**
     * Opens the speech dialog with an animated recognition view and a new SpeechRecognizer. The
     * previous recognizer is destroyed first so only one stays alive. Listening starts only if
     * RECORD_AUDIO is already granted; otherwise the permission path runs and this call starts
     * nothing. The dialog is shown in both cases.
     */
    public void startSpeech(){


        Dialog dialog = new Dialog(Busqueda.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_speech);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogSpeech=dialog;

        final RecognitionProgressView recognitionProgressView = dialog.findViewById(R.id.recognition_view);

        int[] colors = {
                ContextCompat.getColor(this, R.color.color1),
                ContextCompat.getColor(this, R.color.color2),
                ContextCompat.getColor(this, R.color.color3),
                ContextCompat.getColor(this, R.color.color4),
                ContextCompat.getColor(this, R.color.color5)
        };

        // Maximum bar heights in dp, one for each of the five colors above.
        int[] heights = {20, 24, 18, 23, 16};


        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // The view drives the recognizer's callbacks; only onResults is overridden, and it passes
        // the results to showResults.
        recognitionProgressView.setSpeechRecognizer(speechRecognizer);
        recognitionProgressView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });
        recognitionProgressView.setColors(colors);
        recognitionProgressView.setBarMaxHeightsInDp(heights);
        recognitionProgressView.setCircleRadiusInDp(2);
        recognitionProgressView.setSpacingInDp(2);
        recognitionProgressView.setIdleStateAmplitudeInDp(2);
        recognitionProgressView.setRotationRadiusInDp(10);

        recognitionProgressView.play();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED)
            requestPermission();
        else {
            // Starts listening at once and again 50 ms later through postDelayed.
            startRecognition();
            recognitionProgressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecognition();
                }
            }, 50);
        }



        dialog.show();



    }

    @Override
    public void onDestroy() {
        // Releases the recognizer created by the last startSpeech call.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    /**
     * Asks for free-form dictation in the device's default locale and passes the results to the
     * listener set in startSpeech.
     */
    private void startRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        speechRecognizer.startListening(intent);
    }

    /**
     * Takes the first candidate, which the recognizer lists first as its best match. It puts that
     * text into the search field and closes the speech dialog, so the user can check the text
     * before searching.
     */
    private void showResults(Bundle results) {
        final ArrayList<String> matches
                = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        et.setText(matches.get(0));

        dialogSpeech.cancel();
    }


    /**
     * If the system says a rationale should be shown, only a toast appears and no request is made.
     * Otherwise the system permission prompt opens with REQUEST_RECORD_AUDIO_PERMISSION_CODE.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
            Toast
                    .makeText(this,
                            "Requiere permiso RECORD_AUDIO",
                            Toast.LENGTH_SHORT)
                    .show();
        else {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_RECORD_AUDIO_PERMISSION_CODE);
        }
    }

    /**
     * Short toast helper, used for the no-results message.
     */
    public void print(String texto){

        Toast.makeText(Busqueda.this,texto,Toast.LENGTH_SHORT).show();

    }
}
