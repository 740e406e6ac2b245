/*
 * Switches between three layouts by tab and fills them from one JSON array fetched for the current
 * user. onCreateView looks up every child view, wires the tab listener and the click handlers, and
 * then calls begin(). begin() sizes the four rlbtn views from the screen size in gv and, if a
 * network is connected, starts JsonTaskCP. That task parses the array off the UI thread into chart
 * entries, counter strings and widget rows. On the UI thread it then sets the counters and widget
 * cards and hands the chart entries to the fragment fields, which the pie charts read only when
 * the second tab is selected.
 */
package dfj.developers.inmo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPanel extends Fragment {

    /**
     * gv supplies the user's ids for the request URL in getJsonCP and the screen dimensions used
     * by setTam.
     */
    private GlobalsVar gv = GlobalsVar.getInstance();
    private TabLayout tab;

    private LinearLayout ll1, ll2, ll3;
    private RelativeLayout rlbtn1, rlbtn2, rlbtn3, rlbtn4, rlbtn_add_1, rlbtn_add_2,
            rlbtn_add_3, rlbtn_add_4;

    private TextView tvw1, tvw2, tvw3, tvw4, tv_add_1_1, tv_add_1_2, tv_add_1_3, tv_add_1_4,
            tv_add_2_1, tv_add_2_2, tv_add_2_3, tv_add_2_4, tv_add_3_1, tv_add_3_2, tv_add_3_3,
            tv_add_3_4, tv_add_4_1, tv_add_4_2, tv_add_4_3, tv_add_4_4;

    private ImageView iv_add_1, iv_add_2, iv_add_3, iv_add_4;

    private PieChart pieChart;
    private PieChart pieChart2;

    /**
     * Both lists start empty, and onPostExecute replaces them with the task's lists. If the second
     * tab is selected before the task finishes, the charts are drawn with no entries.
     */
    private List<PieEntry> entries1 = new ArrayList<>();
    private List<PieEntry> entries2 = new ArrayList<>();

    public CPanel() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cpanel, container, false);
        ll1 = (LinearLayout) view.findViewById(R.id.ll_cpanel_tab1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll_cpanel_tab2);
        ll3 = (LinearLayout) view.findViewById(R.id.ll_cpanel_tab3);

        tab = (TabLayout) view.findViewById(R.id.tab_cpanel);

        iv_add_1 = (ImageView) view.findViewById(R.id.iv_cpanel_add_1);
        iv_add_2 = (ImageView) view.findViewById(R.id.iv_cpanel_add_2);
        iv_add_3 = (ImageView) view.findViewById(R.id.iv_cpanel_add_3);
        iv_add_4 = (ImageView) view.findViewById(R.id.iv_cpanel_add_4);

        tv_add_1_1 = (TextView) view.findViewById(R.id.tv_cpanel_add_1_1);
        tv_add_1_2 = (TextView) view.findViewById(R.id.tv_cpanel_add_1_2);
        tv_add_1_3 = (TextView) view.findViewById(R.id.tv_cpanel_add_1_3);
        tv_add_1_4 = (TextView) view.findViewById(R.id.tv_cpanel_add_1_4);

        tv_add_2_1 = (TextView) view.findViewById(R.id.tv_cpanel_add_2_1);
        tv_add_2_2 = (TextView) view.findViewById(R.id.tv_cpanel_add_2_2);
        tv_add_2_3 = (TextView) view.findViewById(R.id.tv_cpanel_add_2_3);
        tv_add_2_4 = (TextView) view.findViewById(R.id.tv_cpanel_add_2_4);

        tv_add_3_1 = (TextView) view.findViewById(R.id.tv_cpanel_add_3_1);
        tv_add_3_2 = (TextView) view.findViewById(R.id.tv_cpanel_add_3_2);
        tv_add_3_3 = (TextView) view.findViewById(R.id.tv_cpanel_add_3_3);
        tv_add_3_4 = (TextView) view.findViewById(R.id.tv_cpanel_add_3_4);

        tv_add_4_1 = (TextView) view.findViewById(R.id.tv_cpanel_add_4_1);
        tv_add_4_2 = (TextView) view.findViewById(R.id.tv_cpanel_add_4_2);
        tv_add_4_3 = (TextView) view.findViewById(R.id.tv_cpanel_add_4_3);
        tv_add_4_4 = (TextView) view.findViewById(R.id.tv_cpanel_add_4_4);


        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        pieChart2 = (PieChart) view.findViewById(R.id.pie_chart2);

        // onTabReselected does nothing, so tapping the already selected second tab does not
        // rebuild the charts.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int p = tab.getPosition();
                Log.i("tab", "position=" + p);

                switch (p){
                    case 0: ll1.setVisibility(View.VISIBLE);
                            ll2.setVisibility(View.GONE);
                            ll3.setVisibility(View.GONE);
                        break;
                    case 1: ll1.setVisibility(View.GONE);
                            ll2.setVisibility(View.VISIBLE);
                            ll3.setVisibility(View.GONE);
                            // The charts are rebuilt from whatever lists the fragment holds at the
                            // moment this tab becomes selected; onPostExecute does not redraw them
                            // itself.
                            startGraphics(pieChart, "Gráfica 1", entries1);
                            startGraphics(pieChart2, "Gráfica 2", entries2);
                        break;
                    case 2: ll1.setVisibility(View.GONE);
                        ll2.setVisibility(View.GONE);
                        ll3.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        rlbtn1 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_1);
        rlbtn2 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_2);
        rlbtn3 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_3);
        rlbtn4 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_4);

        tvw1 = (TextView) view.findViewById(R.id.tv_cpanel_w1);
        tvw2 = (TextView) view.findViewById(R.id.tv_cpanel_w2);
        tvw3 = (TextView) view.findViewById(R.id.tv_cpanel_w3);
        tvw4 = (TextView) view.findViewById(R.id.tv_cpanel_w4);

        rlbtn_add_1 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_add_1);
        rlbtn_add_2 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_add_2);
        rlbtn_add_3 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_add_3);
        rlbtn_add_4 = (RelativeLayout) view.findViewById(R.id.rlbtn_cpanel_add_4);

        rlbtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn_add_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn_add_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn_add_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlbtn_add_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // begin() runs only after every findViewById above, because setTam sets layout params on
        // the rlbtn fields and the task's onPostExecute writes to the text and image views.
        begin();
        return view;
    }

    public void begin(){
        setTam();
        getJsonCP();
    }

    private void getJsonCP(){
        // The string resource is a URL template; its VAR_CP, VAR_CI and VAR_ID placeholders are
        // replaced with the three values from the current user.
        String data_CP = this.getResources().getString(R.string.link_graficas)
                .replace("VAR_CP", gv.getUser().getCompany_padre())
                .replace("VAR_CI", gv.getUser().getCompany_id())
                .replace("VAR_ID", gv.getUser().getId());

        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active or connected network nothing is requested and no dialog appears, so the
        // counters and cards keep whatever the layout gives them.
        if (networkInfo != null && networkInfo.isConnected()) {
            new JsonTaskCP().execute(data_CP);
            Log.i("link", "link=" + data_CP);
        }
    }

    /**
     * doInBackground runs off the UI thread and writes only this task's lists; onPostExecute hands
     * entries1 and entries2 to the fragment. onPreExecute and onPostExecute run on the UI thread,
     * where all views are touched.
     */
    private class JsonTaskCP extends AsyncTask<String, String, String> {
        /**
         * d is a full-screen progress dialog, shown in onPreExecute and cancelled in
         * onPostExecute.
         */
        Dialog d;
        // These hide the fragment's entries1 and entries2 until onPostExecute hands them over.
        List<PieEntry> entries1 = new ArrayList<>(), entries2 = new ArrayList<>();
        /**
         * Each inner list holds six strings in a fixed order: widgetName, widgetTipo, TipoB,
         * Tipo_Operacion, Tipo_Propiedad, Edo. setm2 reads them by these indices 0 to 5.
         */
        List<List<String>> lista_add = new ArrayList<>();
        /**
         * These start empty, so if the array has no element at index 2, tvw1 and tvw3 get empty
         * text and tvw2 shows just "/".
         */
        String inmueblesActivos="", usuariosActivos="", agenciasActivos="", puntas="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            d = new Dialog(getContext());
            // requestFeature has to come before setContentView, since Android rejects window
            // features requested after content has been added.
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            d.setContentView(R.layout.fragment_pb);
            // The transparent background and match-parent size let the progress layout cover the
            // whole screen without a visible dialog frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            d.show();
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
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");

                    // parses everything read so far after each line
                    try {
                        // The whole buffer is parsed again after every line. Until the closing
                        // bracket has been read, JSONArray throws, and the catch below swallows
                        // it, so the lists are filled only once the buffer holds a complete array,
                        // and each complete parse (or a new request) starts from empty lists.
                        // The array position sets each element's meaning: 0 feeds chart 1, 1 feeds
                        // chart 2, 2 holds the summary counters, and 3 onward are widget rows.
                        JSONArray jArray = new JSONArray(buffer.toString());
                        entries1.clear();
                        entries2.clear();
                        lista_add.clear();

                        // A missing key makes getInt or getString throw partway through this loop.
                        // The catch below then leaves the lists holding only what was added before
                        // the failing element, because they were cleared just before the loop.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jResponse = jArray.getJSONObject(i);

                            if (i == 0) {
                                entries1.add(new PieEntry(jResponse.getInt("APARTAMENTOS"), "APARTAMENTOS"));
                                entries1.add(new PieEntry(jResponse.getInt("BODEGASGALPONES"), "BODEGASGALPONES"));
                                entries1.add(new PieEntry(jResponse.getInt("CASAS"), "CASAS"));
                                entries1.add(new PieEntry(jResponse.getInt("LOCALES"), "LOCALES"));
                                entries1.add(new PieEntry(jResponse.getInt("TOWNHOUSES"), "TOWNHOUSES"));
                            } else if(i == 1){
                                entries2.add(new PieEntry(jResponse.getInt("APARTAMENTOS"), "APARTAMENTOS"));
                                entries2.add(new PieEntry(jResponse.getInt("CASAS"), "CASAS"));
                                entries2.add(new PieEntry(jResponse.getInt("LOCALES"), "LOCALES"));
                                entries2.add(new PieEntry(jResponse.getInt("TOWNHOUSES"), "TOWNHOUSES"));
                            } else if(i == 2){
                                inmueblesActivos = jResponse.getString("inmueblesActivos");
                                usuariosActivos = jResponse.getString("usuariosActivos");
                                agenciasActivos = jResponse.getString("agenciasActivos");
                                puntas = jResponse.getString("puntas");
                            } else {
                                String widgetName = jResponse.getString("widgetName");
                                String widgetTipo = jResponse.getString("widgetTipo");
                                String TipoB = jResponse.getString("TipoB");
                                String Tipo_Operacion = jResponse.getString("Tipo_Operacion");
                                String Tipo_Propiedad = jResponse.getString("Tipo_Propiedad");
                                String Edo = jResponse.getString("Edo");

                                List<String> lista_in = new ArrayList<>();
                                lista_in.add(widgetName);
                                lista_in.add(widgetTipo);
                                lista_in.add(TipoB);
                                lista_in.add(Tipo_Operacion);
                                lista_in.add(Tipo_Propiedad);
                                lista_in.add(Edo);

                                lista_add.add(lista_in);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The finally block still runs before this value is returned. onPostExecute never
                // reads the result and fills the views from the task's fields whether the request
                // succeeded or not.
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This runs on both the success return and the exception paths, so the connection
                // is always released once it has been opened.
                if (connection != null) {connection.disconnect();}
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This is reached only after a MalformedURLException or IOException, and onPostExecute
            // still runs with null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute is called after a failed request too, so the dialog is always closed
            // once the task ends.
            d.cancel();
            CPanel.this.entries1 = entries1;
            CPanel.this.entries2 = entries2;

            tvw1.setText(inmueblesActivos);
            // For example, usuariosActivos "12" and agenciasActivos "3" show as "12/3".
            tvw2.setText(usuariosActivos+"/"+agenciasActivos);
            tvw3.setText(puntas);
            setm2(lista_add);
        }
    }

    /**
     * Writes up to four widget cards from the rows built by JsonTaskCP, where row position i
     * chooses the card.
     */
    public void setm2(List<List<String>> lista){
        // se dibuja m2
        for (int i = 0; i < lista.size(); i++) {
            // A row is drawn only if its first five fields are non-empty; Edo (index 5) may be
            // empty. A skipped row leaves its card as it was, and because the card is chosen by i,
            // later rows keep their own slots.
            if(lista.get(i).get(0).compareTo("") != 0 && lista.get(i).get(1).compareTo("") != 0
            && lista.get(i).get(2).compareTo("") != 0 && lista.get(i).get(3).compareTo("") != 0
            && lista.get(i).get(4).compareTo("") != 0){
                // The appended " en " keeps parts[1] when widgetName lacks " en ". For example,
                // "X en Y" gives parts[0]="X" and parts[1]="Y", and "X" gives "X" and "".
                String[] parts = (lista.get(i).get(0) + " en ").split(" en ", -1);
                // Only positions 0 to 3 have cards, so any row at position 4 or beyond falls
                // through the switch and is not shown.
                switch (i){
                    // For a row ["X en Y","A","B","C","D","E"], the first text shows "D/C", the
                    // second "X,E", the third "B", the fourth "Y", and the image is the one
                    // setImage picks for "A".
                    case 0: tv_add_1_1.setText(lista.get(i).get(4)+"/"+lista.get(i).get(3));
                            tv_add_1_2.setText(parts[0]+","+lista.get(i).get(5));
                            tv_add_1_3.setText(lista.get(i).get(2));
                            tv_add_1_4.setText(parts[1]);
                            setImage(iv_add_1, lista.get(i).get(1));
                        break;
                    case 1: tv_add_2_1.setText(lista.get(i).get(4)+"/"+lista.get(i).get(3));
                            tv_add_2_2.setText(parts[0]+","+lista.get(i).get(5));
                            tv_add_2_3.setText(lista.get(i).get(2));
                            tv_add_2_4.setText(parts[1]);
                            setImage(iv_add_2, lista.get(i).get(1));
                        break;
                    case 2: tv_add_3_1.setText(lista.get(i).get(4)+"/"+lista.get(i).get(3));
                            tv_add_3_2.setText(parts[0]+","+lista.get(i).get(5));
                            tv_add_3_3.setText(lista.get(i).get(2));
                            tv_add_3_4.setText(parts[1]);
                            setImage(iv_add_3, lista.get(i).get(1));
                        break;
                    case 3: tv_add_4_1.setText(lista.get(i).get(4)+"/"+lista.get(i).get(3));
                            tv_add_4_2.setText(parts[0]+","+lista.get(i).get(5));
                            tv_add_4_3.setText(lista.get(i).get(2));
                            tv_add_4_4.setText(parts[1]);
                            setImage(iv_add_4, lista.get(i).get(1));
                        break;
                }

            }

        }

    }

    /**
     * Sizes each of the four rlbtn views to about half the screen width and a quarter of its
     * height, less a small margin.
     */
    public void setTam(){
        // Integer division throughout. For example, with ejeX 1080 and ejeY 1920: width 540 − 8 =
        // 532 and height 480 − 15 = 465.
        int tam_lay_x = gv.getEjeX() / 2;
        int tam_lay_x_1 = tam_lay_x - gv.getEjeX() / 128;
        int tam_lay_y = gv.getEjeY() / 4;
        int tam_lay_y_1 = tam_lay_y - gv.getEjeY() / 128;

        // A single LayoutParams object is shared by all four views. LinearLayout.LayoutParams fits
        // only if their parent is a LinearLayout.
        LinearLayout.LayoutParams tam_layout = new LinearLayout.LayoutParams(tam_lay_x_1, tam_lay_y_1);
        rlbtn1.setLayoutParams(tam_layout);
        rlbtn2.setLayoutParams(tam_layout);
        rlbtn3.setLayoutParams(tam_layout);
        rlbtn4.setLayoutParams(tam_layout);
    }

    /**
     * Maps widgetTipo "A", "B" and "C" to three drawables. Any other value leaves the ImageView
     * showing its previous image.
     */
    public void setImage(ImageView iv, String s){
        if(s.compareTo("A") == 0){
            iv.setImageResource(R.drawable.m2_a);
        }else if (s.compareTo("B") == 0){
            iv.setImageResource(R.drawable.m2);
        }else if (s.compareTo("C") == 0){
            iv.setImageResource(R.drawable.m2_c);
        }
    }

    public void startGraphics(PieChart piec, String title, List<PieEntry> entries){
        // The data set label is empty, and colors come from the rainbow integer array, which the
        // chart library cycles through when there are more slices than colors.
        PieDataSet pieDataSet = new PieDataSet(entries,"");
        pieDataSet.setColors(getResources().getIntArray(R.array.rainbow));

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueTypeface(Typeface.DEFAULT_BOLD);

        piec.setData(pieData);
        piec.invalidate();
        // Entry labels are made transparent, so slice names appear only in the legend, while the
        // value text stays white and bold on the slices.
        piec.setEntryLabelColor(Color.TRANSPARENT);
        Legend legend = piec.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);

        // With percent values on, each slice shows its share of the total rather than the raw
        // count parsed from the JSON.
        piec.setUsePercentValues(true);
        Description description = new Description();
        description.setText(title);
        description.setTypeface(Typeface.DEFAULT_BOLD);
        piec.setDescription(description);
        piec.getDescription().setEnabled(true);

        piec.setExtraOffsets(5,10,5,5);
        piec.setDragDecelerationFrictionCoef(0.95f);

        piec.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        piec.setDrawHoleEnabled(true);
        piec.setHoleColor(Color.WHITE);
        piec.setTransparentCircleColor(Color.WHITE);
        piec.setTransparentCircleAlpha(110);
        // Both radii are percentages of the chart radius in the chart library.
        piec.setHoleRadius(40f);
        piec.setTransparentCircleRadius(30f);
        piec.setDrawCenterText(true);
        piec.setRotationAngle(0);
        piec.setRotationEnabled(true);
        piec.setHighlightPerTapEnabled(true);

        // The 2000 ms fill animation replays every time the second tab is selected, because this
        // method runs again on each selection.
        piec.animateY(2000, Easing.EasingOption.EaseInOutQuad);
    }

    private void runOnUiThread(Runnable runnable) {
    }

    /**
     * Shows msg as a short toast using the fragment's context.
     */
    public void print (String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
