/*
 * Shows the signed-in user's own property listings in a RecyclerView, lets them filter by status,
 * select several to share, and change the status of some. begin() checks connectivity and starts
 * JsonTaskMisPub, which downloads and parses the listings off the UI thread, stores them in the
 * shared GlobalsVar singleton and then calls setAdapter(). setAdapter() filters that shared list
 * by the status spinner and builds a fresh MisInmuebleAdapter, whose row clicks open details,
 * toggle multi-selection or open a status dialog. Selection mode lives in GlobalsVar and in each
 * Inmueble's selected flag, while the selected keys live in the adapter, so a new adapter starts
 * with none. Sharing, cancelling, refreshing and a successful status change all end in begin(),
 * which reloads from the server.
 */
package dfj.developers.inmo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the multi-select bar and its share button; it passes both into each adapter
 * it creates, and the adapter shows or hides them.
 */
public class MisPublicaciones extends AppCompatActivity {
    private static MainActivity instance;
    private RecyclerView rv;
    private LinearLayout llv_nopub;
    private RelativeLayout rl;
    private TextView tv_resultados;
    /**
     * Process-wide singleton shared with the adapter and view holders; it carries the downloaded
     * list, the row layout mode, the multi-select flag and the user.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();
    /**
     * Read once when the activity is constructed; the cancel handler reads it again because
     * onPostExecute replaces the list held by gv.
     */
    private List<Inmueble> mis_pub = gv.getMisPublicaciones();
    private Spinner sp_status_filter;
    private ImageView iv_act;
    private RelativeLayout rlmultiples;
    private RelativeLayout rl_share;
    private RelativeLayout rl_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_publicaciones);

        //Obteniendo el toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mispub);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        //seteo de status
        sp_status_filter = (Spinner) findViewById(R.id.sp_status_filter);
        //seteo de boton de actualizar
        iv_act=(ImageView)findViewById(R.id.img_act_mispub);
        // Refresh icon: refetches the whole list from the server instead of refiltering the cached
        // one.
        iv_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                begin();
            }
        });

        rv = (RecyclerView) findViewById(R.id.rv_misPub);
        llv_nopub = (LinearLayout) findViewById(R.id.llv_mispub_nopub);
        rl = (RelativeLayout) findViewById(R.id.rl_mispub_resultados);
        tv_resultados = (TextView) findViewById(R.id.tv_mispub_resultados);
        rlmultiples = (RelativeLayout) findViewById(R.id.rl_mispub_multiples);
        rl_share = (RelativeLayout) findViewById(R.id.rl_mispub_share);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_mispub_cancel);
        // Cancel button of the multi-select bar: leaves selection mode, hides the bar and clears
        // the selected flag of every cached item before reloading, so rows bound afterwards show
        // no check circle.
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.setSelected_multiple_mispub(false);
                rlmultiples.setVisibility(View.GONE);
                mis_pub = gv.getMisPublicaciones();
                for (int i = 0; i < mis_pub.size(); i++) {
                    mis_pub.get(i).setSelected(false);
                }
                begin();
            }
        });

        // A new status choice only refilters the cached list, with no network call; when nothing
        // has been downloaded yet there is nothing to filter and the list is left as it is.
        sp_status_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (gv.getMisPublicaciones().size() > 0) {
                    setAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first load happens here, after every view and listener above is set, because the
        // task's onPostExecute and setAdapter use them.
        begin();

    }

    /**
     * Slides the results bar rl in or out by 100 pixels over 200 ms. With scroll true it moves
     * from 100 px below into place and becomes VISIBLE at the end; with false it moves 100 px down
     * and becomes GONE at the end. Because fill-after is off, the view returns to its layout
     * position when the animation ends, and only the visibility change persists.
     */
    public void starAnimScroll(final boolean scroll, final RelativeLayout rl) {
        if (scroll) {
            Animation animation = new TranslateAnimation(0, 0, 100, 0);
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
        } else {
            Animation animation = new TranslateAnimation(0, 0, 0, 100);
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

    /**
     * Starts a download only when an active network is connected; offline nothing happens and the
     * current list stays on screen. The URL is the link_mis_publicaciones resource with the
     * signed-in user's id appended, so gv.getUser() must be set before this runs.
     */
    public void begin() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            //************Obtenenemos las Mis Publicaciones*******************
            String link = getResources().getString(R.string.link_mis_publicaciones) + gv.getUser().getId();
            new JsonTaskMisPub().execute(link);
            Log.i("link", "mispub=" + link);
        }
    }



    /**
     * Fetches the user's listings. onPreExecute shows a full-screen transparent progress dialog,
     * doInBackground reads and parses the response into list_inmuebles, and onPostExecute closes
     * the dialog on the UI thread and publishes the list. The String result is not used
     * afterwards; list_inmuebles is what carries the data.
     */
    private class JsonTaskMisPub extends AsyncTask<String, String, String> {
        Dialog dialog;
        /**
         * Filled on the background thread and read in onPostExecute; AsyncTask runs those one
         * after the other, so no locking is used.
         */
        List<Inmueble> list_inmuebles = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the activity, not the application context, because a dialog needs an
            // activity window to show in.
            dialog = new Dialog(MisPublicaciones.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_pb);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }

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

                // The whole buffer is parsed again after each line is appended. Until the buffer
                // holds a complete JSON object, the parse throws, and the catch below lets the
                // loop read the next line. A body sent on one line is parsed on the first pass;
                // a later pass that parses again first clears what the earlier pass added.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    try {
                        JSONObject jsonObject = new JSONObject(buffer.toString());
                        JSONArray jsonarray = jsonObject.getJSONArray("resultados");
                        list_inmuebles.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject object = jsonarray.getJSONObject(i);
                            // Every key except "status" comes from a string resource, so renaming
                            // a JSON field means changing that resource. getString throws when a
                            // key is missing, and the inner catch then ends this parse pass at
                            // that item, keeping the items added before it.
                            String id_publicacion = object.getString(getResources().getString(R.string.TAG_ID_PUBLICACION));
                            String codigo = object.getString(getResources().getString(R.string.TAG_CODIGO));
                            String company_padre = object.getString(getResources().getString(R.string.TAG_COMPANYPADRE));
                            String company_id = object.getString(getResources().getString(R.string.TAG_ID));
                            String nombre = object.getString(getResources().getString(R.string.TAG_NOMBRE));
                            String estado = object.getString(getResources().getString(R.string.TAG_ESTADO));
                            String municipio = object.getString(getResources().getString(R.string.TAG_MUNICIPIO));
                            String parroquia = object.getString(getResources().getString(R.string.TAG_PARROQUIA));
                            String urbanizacion = object.getString(getResources().getString(R.string.TAG_URBANIZACION));
                            String tipo_operacion = object.getString(getResources().getString(R.string.TAG_OPERACION));
                            String tipo_propiedad = object.getString(getResources().getString(R.string.TAG_PROPIEDA));
                            String latidud = object.getString(getResources().getString(R.string.TAG_LATITUDE));
                            String longitud = object.getString(getResources().getString(R.string.TAG_LONGITUDE));
                            String habitaciones = object.getString(getResources().getString(R.string.TAG_HABITACIONES));
                            String baños = object.getString(getResources().getString(R.string.TAG_BANOS));
                            String valor_p = object.getString(getResources().getString(R.string.TAG_PRECIO));
                            String valor_d = object.getString(getResources().getString(R.string.TAG_PRECIO_DOLAR));
                            String estacionamiento = object.getString(getResources().getString(R.string.TAG_ESTACIONAMIENTO));
                            String construccion = object.getString(getResources().getString(R.string.TAG_CONST));
                            String superficie = object.getString(getResources().getString(R.string.TAG_SUPERFICIE));
                            String terreno = object.getString(getResources().getString(R.string.TAG_TERRENO));

                            String caliente = object.getString(getResources().getString(R.string.TAG_CALIENTE));
                            String caracteristicas = object.getString(getResources().getString(R.string.TAG_CARACTERISTICAS));
                            String picture_1 = object.getString(getResources().getString(R.string.TAG_PICTURE));
                            // Read with a literal key; this value drives both the spinner filter
                            // and what a plain click on the row does.
                            String status = object.getString("status");


                            // New items start unselected (the last argument), which is why a
                            // reload drops any earlier selection.
                            Inmueble inmueble = new Inmueble(id_publicacion, codigo, company_padre, company_id, nombre, estado, municipio, parroquia, urbanizacion, tipo_operacion, tipo_propiedad,
                                    latidud, longitud, habitaciones, baños,
                                    valor_p, valor_d,
                                    estacionamiento, construccion, superficie,
                                    terreno, caliente, caracteristicas, picture_1, status, false);

                            list_inmuebles.add(inmueble);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A parse or field error is only logged inside the loop, and the buffer is still
                // returned. A connection or read error falls to the catches below, and null is
                // returned. Either way onPostExecute runs with whatever list_inmuebles holds,
                // possibly nothing.
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released and the reader closed whether the read succeeded or
                // threw.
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
            // The progress dialog is closed first; onPostExecute runs even when the download
            // threw, so the dialog does not stay up after a failure.
            dialog.cancel();
            llv_nopub.setVisibility(View.GONE);
            // The shared list is replaced even when it is empty, so a failed or empty download
            // also clears listings cached from an earlier load.
            gv.setMisPublicaciones(list_inmuebles);
            if (list_inmuebles.size() > 0) {
                llv_nopub.setVisibility(View.GONE);
                setAdapter();
            } else {
                // With no items the placeholder layout is shown and a toast explains; the
                // RecyclerView keeps whatever adapter it already had.
                llv_nopub.setVisibility(View.VISIBLE);
                print("No se encontraron resultados");
            }
        }
    }

    /**
     * Rebuilds the list from gv's cached list on every call. The adapter is brand new each time,
     * so it starts with an empty inm_seleccionado, and keys picked under the previous adapter are
     * dropped.
     */
    public void setAdapter() {
        List<Inmueble> list_inm = gv.getMisPublicaciones();
        List<Inmueble> list = new ArrayList<>();
        // The status_0 entry shows everything by passing gv's own list through. Any other entry
        // keeps only the items whose status equals the spinner text exactly. For example, with
        // three cached items whose statuses are A, B and A, choosing A yields two rows and the
        // counter reads "Resultados Encontrados: 2".
        if (sp_status_filter.getSelectedItem().toString().compareTo(getResources().getString(R.string.status_0)) == 0) {
            list = list_inm;
        } else {
            list = getFilterMisPub(list_inm);
        }
        // Both branches hold the same Inmueble objects as gv, because the filter copies
        // references, so selected flags set through the adapter also show up in the cached list.
        rv.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(MisPublicaciones.this);
        rv.setLayoutManager(manager);
        MisInmuebleAdapter adapter = new MisInmuebleAdapter(list, getApplicationContext(), MisPublicaciones.this, rlmultiples, rl_share);
        rv.setAdapter(adapter);

        tv_resultados.setText("Resultados Encontrados: " + list.size());
        // Cleared first because setAdapter runs on every reload and filter change; without this
        // each call would stack another listener and every scroll would start the animation
        // several times.
        rv.clearOnScrollListeners();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The local starts at zero on each call, so dy ends up doubled and only its sign
                // matters. Scrolling up or a zero delta (dy <= 0) slides the results bar in, and
                // scrolling down slides it out; for example, dy = -12 becomes -24 and shows the
                // bar.
                int scrol = 0;
                scrol = scrol + dy;
                dy = dy + scrol;
                Log.d("key", "DY is .." + dy);

                if (dy <= 0) {
                    starAnimScroll(true, rl);
                } else {
                    starAnimScroll(false, rl);
                }
            }
        });
    }

    /**
     * Keeps, in their original order, the items whose status string equals the selected spinner
     * text; the comparison is exact and case-sensitive. An empty input gives an empty list.
     */
    public List<Inmueble> getFilterMisPub(List<Inmueble> list) {
        List<Inmueble> inmuebles = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            if (sp_status_filter.getSelectedItem().toString().compareTo(list.get(i).getStatus()) == 0) {
                inmuebles.add(list.get(i));
            }
        }
        return inmuebles;
    }

    //metodo para imprimir toast de manera rapida en pantalla
    public void print(String s) {
        Toast.makeText(MisPublicaciones.this, s, Toast.LENGTH_SHORT).show();
    }

    ////////////////ADAPTER
    public class MisInmuebleAdapter extends RecyclerView.Adapter<MisInmuebleAdapter.ViewHolder> {
        /**
         * Either gv's cached list or a filtered list that references the same Inmueble objects;
         * positions from the RecyclerView index into it.
         */
        private List<Inmueble> userModelList;
        /**
         * Application context from setAdapter. Starting an activity from a non-activity context
         * needs FLAG_ACTIVITY_NEW_TASK, which is why both intents below set that flag.
         */
        private Context context;
        /**
         * The hosting activity, used for dialogs, resources and connectivity checks, since a
         * Dialog needs an activity window.
         */
        private Activity activity;
        private GlobalsVar gv = GlobalsVar.getInstance();
        /**
         * The multi-select bar and its share button, owned by the activity; rows show the bar when
         * one is selected, and the activity's cancel handler or sharePub hides it.
         */
        private RelativeLayout rl_multiple;
        private RelativeLayout fab_share;
        /**
         * Keys of the rows picked for sharing, each stored as {codigo, company_id, company_padre};
         * the list belongs to one adapter instance and is lost when setAdapter builds a new one.
         */
        final List<String[]> inm_seleccionado = new ArrayList<>();

        public MisInmuebleAdapter(List<Inmueble> userModelList, Context context, Activity activity, RelativeLayout rl_multiple, RelativeLayout fab_share) {
            this.userModelList = userModelList;
            this.context = context;
            this.rl_multiple = rl_multiple;
            this.fab_share = fab_share;
            this.activity = activity;
        }

        @Override
        public MisInmuebleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout comes from gv's row mode: 0, 1 and 2 pick list_view_1, list_view_2 and
            // list_view_3, and any other value keeps this first inflation of list_view_1. The
            // ViewHolder reads the same mode to decide which ids to look up, so the mode must not
            // change between creating and binding a holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_1, parent, false);
            if (gv.isView_list_mispub() == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_1, parent, false);
            } else if (gv.isView_list_mispub() == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_2, parent, false);
            } else if (gv.isView_list_mispub() == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_3, parent, false);
            }

            return new MisInmuebleAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // p is the position at bind time; the listeners below use it to reach userModelList,
            // so they act on the item this holder was bound to.
            final int p = position;
            // Values are copied into finals so that the click listeners below can capture them for
            // this row.
            final String id_publicacion = userModelList.get(position).getId();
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
            final String status = userModelList.get(position).getStatus();
            boolean selected = userModelList.get(position).getSelected();


            // Mode 0 fills the full card, including the status label. Mode 1 packs rooms, baths
            // and parking into one line such as "3H 2B 1E". Mode 2 shows a circular photo in a
            // card one third of the width wide.
            if (gv.isView_list_mispub() == 0) {
                holder.lugar.setText(municipio + " - " + estado);
                holder.banos.setText(banos);
                holder.habitaciones.setText(habitaciones);
                holder.estacionamiento.setText(estacionamiento);
                holder.caliente.setText(caliente);
                // precio_dolar must be a decimal string, since new BigDecimal throws
                // NumberFormatException on anything else.
                holder.tipo_op.setText(tipo_operacion + " - " + gv.formatBigDecimal(new BigDecimal(precio_dolar)));
                Picasso.get().load(picture_1).into(holder.iv);
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText(status);

            } else if (gv.isView_list_mispub() == 1) {
                holder.habitaciones.setText(habitaciones + "H " + banos + "B " + estacionamiento + "E");
                holder.tipo_op.setText(tipo_operacion);
                Picasso.get().load(picture_1).into(holder.iv);

                //anchos de las LisView
            } else if (gv.isView_list_mispub() == 2) {
                // One third of gv.getEjeX(), by integer division; for example, 1080 gives 360 and
                // 1000 gives 333.
                int ejex = gv.getEjeX() / 3;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ejex, RelativeLayout.LayoutParams.WRAP_CONTENT);

                holder.llcontent.setLayoutParams(params);
                holder.lugar.setText(municipio + " - " + estado);
                Picasso.get().load(picture_1).into(holder.civ);
            }
            holder.nombre.setText(nombre);
            // Same rule as the dollar price: precios must parse as a BigDecimal, and the formatted
            // value gets a " Bs" suffix.
            BigDecimal precio = new BigDecimal(precios);
            holder.precio.setText(gv.formatBigDecimal(precio) + " Bs");

            // Recycled holders keep their earlier visibility, so both branches set the check
            // circle explicitly; a selected item also brings the multi-select bar back after a
            // rebind.
            if (selected) {
                holder.rlcircle.setVisibility(View.VISIBLE);
                rl_multiple.setVisibility(View.VISIBLE);
            } else {
                holder.rlcircle.setVisibility(View.GONE);
            }
            Log.i("status", "status=" + status);

            if (status.compareTo("Suspendido") == 0 || status.compareTo("Anulado") == 0) {

            } else if (status.compareTo("Pendiente a Compra") == 0) {

            }
            // A long press starts multi-select, but only while the status spinner shows the
            // status_Activo entry and selection mode is off. It marks this row and records its
            // key; further rows are then added by plain clicks.
            holder.llcontent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (sp_status_filter.getSelectedItem().toString().compareTo(getResources().getString(R.string.status_Activo)) == 0) {
                        if (gv.isSelected_multiple_mispub() == false) {
                            holder.rlcircle.setVisibility(View.VISIBLE);
                            rl_multiple.setVisibility(View.VISIBLE);
                            gv.setSelected_multiple_mispub(true);
                            userModelList.get(p).setSelected(true);
                            String data[] = {codigo, company_id, company_padre};
                            inm_seleccionado.add(data);
                        }
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for it.
                    return true;
                }
            });
            // Plain click. In selection mode it toggles this row, using the check circle's
            // visibility as the current state. Outside selection mode, the three statuses listed
            // open the status dialog, and any other status opens DetallesMisPub.
            holder.llcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("multiple", "selected_multiple[0]=" + gv.isSelected_multiple_mispub());
                    if (gv.isSelected_multiple_mispub()) {
                        if (holder.rlcircle.getVisibility() == View.GONE) {
                            Log.i("selected", "agregar selecionado");
                            holder.rlcircle.setVisibility(View.VISIBLE);
                            userModelList.get(p).setSelected(true);
                            String data[] = {codigo, company_id, company_padre};
                            inm_seleccionado.add(data);
                        } else {
                            Log.i("selected", "eliminar seleccionado");
                            holder.rlcircle.setVisibility(View.GONE);
                            userModelList.get(p).setSelected(false);

                            // Looks for the stored key whose three parts (codigo, company_id and
                            // company_padre) all match this row, and removes it.
                            for (int i = 0; i < inm_seleccionado.size(); i++) {
                                if (inm_seleccionado.get(i)[0].compareTo(codigo) == 0
                                        && inm_seleccionado.get(i)[1].compareTo(company_id) == 0
                                        && inm_seleccionado.get(i)[2].compareTo(company_padre) == 0) {
                                    inm_seleccionado.remove(i);
                                }
                            }
                        }
                    } else {


                        if (gv.isSelected_multiple_mispub() == false) {
                            if (status.compareTo("Suspendido") == 0 || status.compareTo("Anulado") == 0
                                    || status.compareTo("Pendiente a Compra") == 0) {
                                //aqui se tomara la logica de cambiarle el estado
                                cambiarStatus(picture_1, nombre, codigo, status, company_id);
                            } else {
                                // Details go through gv rather than intent extras, so
                                // DetallesMisPub reads them from the singleton.
                                gv.setDetalles(id_publicacion, codigo, company_id, company_padre, picture_1);
                                Intent i = new Intent(context, DetallesMisPub.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                    }
                }
            });


            ////FAB SHARE
            fab_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This listener is reassigned on every bind, but each version reads only the
                    // adapter's inm_seleccionado and gv, so whichever was set last behaves the
                    // same. The message starts with a header that names the sender when logged in,
                    // then each selected key adds a blank line and a link; for example, two keys
                    // give header + "\n\n" + link1 + "\n\n" + link2.
                    String mensaje_compartir = "Inmoclicks:";
                    if (gv.getLogueado()) {
                        mensaje_compartir = "Inmoclicks:\n" + gv.getUser().getNombre() + " " + gv.getUser().getApellido() + " Te ha compartido los siguientes Inmuebles:";
                    } else {
                        mensaje_compartir = "Inmoclicks:";
                    }
                    for (int i = 0; i < inm_seleccionado.size(); i++) {
                        String home = context.getResources().getString(R.string.link_share);
                        // The link_share template's literal words company_padre, codigo and
                        // company_id are replaced by the key's parts [2], [0] and [1].
                        String link = home.replace("company_padre", inm_seleccionado.get(i)[2]).replace("codigo", inm_seleccionado.get(i)[0]).replace("company_id", inm_seleccionado.get(i)[1]);
                        String variables = "";
                        // When logged in, each link also carries the sharer's company_padre and id
                        // as query parameters.
                        if (gv.getLogueado()) {
                            variables = "?compartirpadre=" + gv.getUser().getCompany_padre() + "&compartirid=" + gv.getUser().getId();
                        }
                        mensaje_compartir = mensaje_compartir + "\n\n" + link + variables;
                    }
                    sharePub(mensaje_compartir);
                }
            });
        }

        /**
         * Sends the text with ACTION_SEND to an app that accepts plain text. Right after starting
         * the share, without waiting for its outcome, it leaves selection mode and clears every
         * item's selected flag in this adapter's list. It then reloads through begin(), whose new
         * adapter starts with an empty selection.
         */
        public void sharePub(String mensaje_compartir) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, mensaje_compartir);
            // Needed because context is the application context, not an activity.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(share);
            gv.setSelected_multiple_mispub(false);
            rl_multiple.setVisibility(View.GONE);
            for (int i = 0; i < userModelList.size(); i++) {
                userModelList.get(i).setSelected(false);
            }
            begin();
        }

        /**
         * Shows a full-screen dialog with the item's photo and name, and the current status
         * appended to the layout's label text. Pressing the button sends the spinner's choice
         * through modificarStatus and closes the dialog.
         */
        public void cambiarStatus(final String picture_1, String nombre, final String codigo, String status, final String company_id) {
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.fragment_cambiar_status);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            CircleImageView cv1 = (CircleImageView) dialog.findViewById(R.id.cv_status);
            TextView tv_tittle = (TextView) dialog.findViewById(R.id.tv_tittle_status);
            TextView tv_status = (TextView) dialog.findViewById(R.id.tv_status);
            final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_status);
            Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_status);

            Picasso.get().load(picture_1).into(cv1);
            tv_tittle.setText(nombre);
            tv_status.setText(tv_status.getText().toString() + " " + status);

            //seteamos el click para los botones
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modificarStatus(spinner.getSelectedItem().toString(), codigo, company_id);
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        public void modificarStatus(String status, String codigo, String company_id) {
            // The link_status template's VAR_CODIGO and VAR_CID are replaced with the item's
            // codigo and company id, and the chosen status text is appended as a query parameter
            // exactly as the spinner shows it.
            String link = activity.getResources().getString(R.string.link_status).replace("VAR_CODIGO", codigo).replace("VAR_CID", company_id);
            link = link + "&status=" + status;
            ConnectivityManager cm =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            // Offline the request is skipped without a message; the dialog that called this has
            // already closed.
            if (isConnected) {
                new StatusTask().execute(link);
                Log.i("link", "link=" + link);
            }
        }

        @Override
        public int getItemCount() {
            return userModelList.size();
        }

        public void print(String s) {
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
        }

        /**
         * Sends the status change and keeps every response line in listu; onPostExecute decides
         * from the first line only.
         */
        private class StatusTask extends AsyncTask<String, String, String> {

            Dialog dialog;
            List<String> listu = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new Dialog(activity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.fragment_pb);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                // Errors of any kind are logged and swallowed; if one happens before any line is
                // read, listu stays empty and the user sees NULL-103.
                try {
                    URL url = new URL(strings[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    // getInputStream opens the connection itself, so no explicit connect() is
                    // needed here.
                    InputStream stream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                        listu.add(line);
                    }
                    reader.close();

                } catch (Exception e) {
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
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                super.onPostExecute(unused);
                dialog.cancel();
                // A first line of exactly "TRUE" means success and triggers a reload, so the row
                // shows its new status. Any other first line shows NULL-102, and no lines at all
                // shows NULL-103.
                if (listu.size() != 0) {
                    if (listu.get(0).compareTo("TRUE") == 0) {
                        print("Status Cambiado Correctamente");
                        begin();
                    } else {
                        print("NULL-102");
                    }
                } else if (listu.size() == 0) {
                    print("NULL-103");
                }
            }
        }


        /**
         * Looks up only the views present in the layout for gv's current mode; the others stay
         * null, and onBindViewHolder touches only the fields of that same mode.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nombre;
            private TextView lugar;
            private TextView precio;
            private GlobalsVar gv = GlobalsVar.getInstance();
            private TextView tipo_op;
            private ImageView iv;
            private LinearLayout llcontent;
            private TextView habitaciones;
            private TextView banos;
            private TextView estacionamiento;
            private TextView caliente;
            private RelativeLayout rlcircle;
            private CircleImageView civ;
            private TextView tv_status;

            public ViewHolder(View itemView) {
                super(itemView);
                if (gv.isView_list_mispub() == 0) {
                    nombre = itemView.findViewById(R.id.tv_list_v1_nom);
                    lugar = itemView.findViewById(R.id.tv_list_v1_lugar);
                    precio = itemView.findViewById(R.id.tv_list_v1_precio);
                    tipo_op = itemView.findViewById(R.id.tv_list_v1_cpy);
                    habitaciones = itemView.findViewById(R.id.tv_list_v1_hab);
                    banos = itemView.findViewById(R.id.tv_list_v1_ban);
                    estacionamiento = itemView.findViewById(R.id.tv_list_v1_est);
                    caliente = itemView.findViewById(R.id.tv_list_v1_cal);
                    iv = itemView.findViewById(R.id.iv_list_v1);
                    llcontent = itemView.findViewById(R.id.ll_list1_content);
                    rlcircle = itemView.findViewById(R.id.rl_circle_list1);
                    tv_status = (TextView) itemView.findViewById(R.id.tv_list_view1_status);
                } else if (gv.isView_list_mispub() == 1) {
                    nombre = itemView.findViewById(R.id.tv_list2_v1_nom);
                    precio = itemView.findViewById(R.id.tv_list2_v1_precio);
                    tipo_op = itemView.findViewById(R.id.tv_list2_tipo_op);
                    habitaciones = itemView.findViewById(R.id.tv_list2_hbe);
                    iv = itemView.findViewById(R.id.iv_list2_v1);
                    llcontent = itemView.findViewById(R.id.ll_list2_content);
                    rlcircle = itemView.findViewById(R.id.rl_circle_list2);
                } else if (gv.isView_list_mispub() == 2) {
                    llcontent = itemView.findViewById(R.id.ll_list3_main);
                    nombre = itemView.findViewById(R.id.tv_list3_titulo);
                    precio = itemView.findViewById(R.id.tv_list3_monto);
                    lugar = itemView.findViewById(R.id.tv_list3_lugar);
                    civ = itemView.findViewById(R.id.civ_list3);
                    rlcircle = itemView.findViewById(R.id.rl_circle_list3);
                }
            }
        }
    }


    public static MainActivity getInstance() {
        return instance;
    }
}
