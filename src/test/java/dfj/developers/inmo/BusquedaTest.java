/*
 * Robolectric tests of the Busqueda results screen, reached the way a user reaches it: search
 * types into Home's field and opens the Busqueda that Home starts, and open waits until result
 * rows are laid out. Each new search, filter run or repeat search starts a fresh Busqueda, so the
 * tests follow it with started and open. The checks read the shared GlobalsVar singleton, the
 * texts the views show, dialogs found through ShadowDialog, and the intents each activity starts.
 * They cover the three layouts, a padded answer, repeat search, filters, the map, voice input,
 * multi-select sharing, cancel and back.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Jobs 8 to 12: Busqueda's results, filters, map, voice search and multi-select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class BusquedaTest extends AppTestSupport {

    /**
     * Titles of the three listings the server returns for the text apartamento; every layout must
     * show all of them.
     */
    static final List<String> APARTAMENTOS = Arrays.asList("Apartamento con vista al Avila en El Rosal",
            "Apartamento en preventa Residencias Paraiso Verde", "Apartamento frente a Playa El Angel");

    /** Busqueda as an intent of Home or of a previous Busqueda starts it, with its rows laid out. */
    static Busqueda open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume before the wait for its first
        // row.
        Busqueda b = Robolectric.buildActivity(Busqueda.class, intent).setup().get();
        RecyclerView rv = b.findViewById(R.id.rv_busqueda);
        waitFor(() -> rv.getChildCount() > 0);
        return b;
    }

    /** Searches from Home, as the user does, and opens the Busqueda it starts. */
    static Busqueda search(String text) throws Exception {
        MainActivity main = startMain();
        if (main.findViewById(R.id.et_home_busqueda) == null) { // a session opens on Perfil
            ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_home);
            waitFor(() -> main.findViewById(R.id.et_home_busqueda) != null);
        }
        ((EditText) main.findViewById(R.id.et_home_busqueda)).setText(text);
        // Home starts Busqueda only from its search task's onPostExecute, so started waits for the
        // intent instead of reading it at once.
        main.findViewById(R.id.iv_home_busqueda).performClick();
        return open(started(main, Busqueda.class));
    }

    static Intent started(android.app.Activity from, Class<?> screen) throws Exception {
        // Peeking first means the wait does not consume the intent that nextStarted then takes.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = nextStarted(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static View row(Busqueda b, int position) throws Exception {
        return HomeTest.card(b.findViewById(R.id.rv_busqueda), position);
    }

    static boolean marked(Busqueda b, int position) throws Exception {
        // A row counts as marked when its selection circle is visible.
        return row(b, position).findViewById(R.id.rl_circle_list1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void viewMenuCyclesThreeLayoutsOfTheSameListings() throws Exception {
        Busqueda b = search("apartamento");
        RecyclerView rv = b.findViewById(R.id.rv_busqueda);
        int[] roots = {R.id.ll_list2_content, R.id.ll_list3_main, R.id.ll_list1_content};
        // Each entry is a text that only the matching layout shows, checked after each click.
        String[] extra = {"3H 2B 2E", "Chacao - Miranda", "Venta - 145.000,00 $"};
        for (int i = 0; i < 3; i++) {
            final int root = roots[i];
            // Each click moves to the next layout, in the order list2, list3, list1, and all three
            // show the same three rows.
            shadowOf(b).clickMenuItem(R.id.menu_busq_view);
            waitFor(() -> rv.getChildCount() == 3 && rv.getChildAt(0).findViewById(root) != null);
            // Only the list3 layout uses a grid.
            assertEquals(root == R.id.ll_list3_main, rv.getLayoutManager() instanceof GridLayoutManager);
            List<String> shown = texts(rv);
            assertTrue(shown.containsAll(APARTAMENTOS));
            // The Bs prices appear in every layout.
            assertTrue(shown.containsAll(Arrays.asList("5.292.500,00 Bs", "2.482.000,00 Bs", "3.248.500,00 Bs")));
            assertTrue(extra[i] + " in " + shown, shown.contains(extra[i]));
        }
    }

    @Test
    public void anAnswerEndingInABlankLineListsEachResultOnce() throws Exception {
        Busqueda b = search("apartamento");
        // Fetches the real answer first, then stops the server so answerOnce can take its port and
        // send the same body with two extra newlines.
        String body = MisPublicacionesTest.get("http://127.0.0.1:8787/busqueda?texto=apartamento");
        server.stop();
        // leer passes the two trailing newlines through as blank lines, and the screen must still
        // count three results.
        Thread t = answerOnce(body + "\n\n");
        b.findViewById(R.id.iv_search2_busqueda).performClick();
        Busqueda again = open(started(b, Busqueda.class));
        // Waits for the answering thread to close its socket.
        t.join(5000);
        assertTrue(texts(again.getWindow().getDecorView()).contains("Resultados encontrados: 3"));
    }

    @Test
    public void ownFieldSearchesAgainAndReplacesTheResults() throws Exception {
        Busqueda b = search("apartamento");
        EditText et = b.findViewById(R.id.et_busqueda);
        // Busqueda's own field starts with the text that was searched from Home.
        assertEquals("apartamento", et.getText().toString());
        et.setText("galpon");
        b.findViewById(R.id.iv_search2_busqueda).performClick();
        Busqueda again = open(started(b, Busqueda.class));
        assertTrue(texts(again.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Resultados encontrados: 1", "Galpon industrial en la Zona Industrial Sur", "14.965.000,00 Bs")));
        // The new text becomes the stored search text.
        assertEquals("galpon", GlobalsVar.getInstance().getBusquedaTEXT());

        // Enter searches too; nothing found leaves the screen and its results as they are
        EditText et2 = again.findViewById(R.id.et_busqueda);
        et2.setText("castillo");
        et2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "No se encontraron resultados".equals(lastToast()));
        // Finding nothing starts no new Busqueda, and the stored text and the single galpon result
        // stay.
        assertNull(nextStarted(again));
        assertEquals("galpon", GlobalsVar.getInstance().getBusquedaTEXT());
        assertEquals(1, GlobalsVar.getInstance().getBusqueda().size());
    }

    @Test
    public void filtersNarrowTheLastSearchAndComeBackUntilRestored() throws Exception {
        Busqueda b = search("miranda");
        shadowOf(b).clickMenuItem(R.id.menu_busq_filtro);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText desde = d.findViewById(R.id.et_filtros_desde);
        EditText hasta = d.findViewById(R.id.et_filtros_hasta);
        desde.setText("1500000");
        // The desde field groups digits with dots as they are typed, while hasta keeps 12abc as
        // typed. hasta is then cleared so it adds no filter.
        assertEquals("1.500.000", desde.getText().toString());
        hasta.setText("12abc");
        assertEquals("12abc", hasta.getText().toString());
        hasta.setText("");
        ((RadioGroup) d.findViewById(R.id.rg_filtros)).check(R.id.rb_filtros_venta);
        ((Spinner) d.findViewById(R.id.spinner_tipo_pro)).setSelection(2);       // Casa
        ((Spinner) d.findViewById(R.id.spinner_filtro_estado)).setSelection(16); // Miranda
        ((EditText) d.findViewById(R.id.et_filtros_hab)).setText("4");
        ((CheckBox) d.findViewById(R.id.cb_filtros_permuta)).setChecked(true);
        // Applying closes the dialog and starts a new Busqueda on the filtered results.
        d.findViewById(R.id.tv_filter_bottom).performClick();
        assertFalse(d.isShowing());

        Busqueda filtered = open(started(b, Busqueda.class));
        GlobalsVar gv = GlobalsVar.getInstance();
        // Filters are kept as key=value strings in this order. minprecio holds the digits without
        // dots, and the empty hasta field gives no entry.
        assertEquals(Arrays.asList("estado=Miranda", "razon=VENTA", "tipo=Casa", "minprecio=1500000",
                "habitaciones=4", "permuta=true"), gv.getBusqueda_filtro());
        // The filters are not folded into the stored link, which stays the plain search link plus
        // the text.
        assertEquals(b.getString(R.string.link_busqueda) + "miranda", gv.getBusquedaLink());
        assertTrue(texts(filtered.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Resultados encontrados: 1", "Quinta con jardin en Santa Paula")));

        shadowOf(filtered).clickMenuItem(R.id.menu_busq_filtro);
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the dialog restores every choice from the stored filter object.
        assertEquals(R.id.rb_filtros_venta, ((RadioGroup) again.findViewById(R.id.rg_filtros)).getCheckedRadioButtonId());
        assertEquals("Casa", ((Spinner) again.findViewById(R.id.spinner_tipo_pro)).getSelectedItem());
        assertEquals("Miranda", ((Spinner) again.findViewById(R.id.spinner_filtro_estado)).getSelectedItem());
        assertEquals("1.500.000", ((EditText) again.findViewById(R.id.et_filtros_desde)).getText().toString());
        assertEquals("4", ((EditText) again.findViewById(R.id.et_filtros_hab)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_filtros_permuta)).isChecked());

        // Restore resets the controls to their defaults and also clears the stored filter object,
        // as the last two checks show.
        again.findViewById(R.id.img_filtros_restore).performClick();
        assertEquals(R.id.rb_filtros_todos, ((RadioGroup) again.findViewById(R.id.rg_filtros)).getCheckedRadioButtonId());
        assertEquals(0, ((Spinner) again.findViewById(R.id.spinner_tipo_pro)).getSelectedItemPosition());
        assertEquals("", ((EditText) again.findViewById(R.id.et_filtros_desde)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_filtros_hab)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_filtros_permuta)).isChecked());
        assertEquals("", gv.getObjetFiltros().getMin_precio());
        assertEquals(R.id.rb_filtros_todos, gv.getObjetFiltros().getTipo_op());
    }

    @Test
    public void mapLoadsTheFilteredSearchAndItsMarkersOpenDetalles() throws Exception {
        Busqueda b = search("miranda");
        shadowOf(b).clickMenuItem(R.id.menu_busq_filtro);
        Dialog filtros = ShadowDialog.getLatestDialog();
        ((RadioGroup) filtros.findViewById(R.id.rg_filtros)).check(R.id.rb_filtros_venta);
        filtros.findViewById(R.id.tv_filter_bottom).performClick();
        Busqueda filtered = open(started(b, Busqueda.class));

        shadowOf(filtered).clickMenuItem(R.id.menu_busq_location);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(b.getString(R.string.link_busqueda_map) + "miranda&estado=Todos&razon=VENTA&tipo=Todos", url);

        // a marker's click: Android.showToast with the listing's JSON
        WebAppInterface android = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // A valid marker JSON copies its id, code, company, parent and first picture into
        // GlobalsVar and opens Detalles.
        android.showToast("{\"id\":\"1002\",\"Codigo\":\"AV102\",\"Company_id\":\"71\",\"Company_padre\":\"7\","
                + "\"picture_1\":\"http://127.0.0.1:8787/img/av102-1.png\"}");
        assertEquals(Detalles.class.getName(), nextStarted(filtered).getComponent().getClassName());
        GlobalsVar gv = GlobalsVar.getInstance();
        assertEquals(Arrays.asList("1002", "AV102", "71", "7", "http://127.0.0.1:8787/img/av102-1.png"),
                Arrays.asList(gv.getDeta_id(), gv.getDeta_codigo(), gv.getDeta_empresa(), gv.getDeta_padre(),
                        gv.getDeta_picture()));

        // Cut-off JSON and JSON without Codigo open nothing and leave the previous listing's
        // fields as they were.
        android.showToast("{\"id\":\"1001\",\"Codigo\":");
        android.showToast("{\"id\":\"1001\"}");
        assertNull(nextStarted(filtered));
        assertEquals("AV102", gv.getDeta_codigo());
    }

    @Test
    public void micAsksForTheMicrophoneThenFillsTheFieldWithTheFirstResult() throws Exception {
        Busqueda b = search("miranda");
        b.findViewById(R.id.iv_busqueda_speech).performClick();
        // Without the permission, the first tap only asks for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(b).getLastRequestedPermission().requestedPermissions[0]);
        // Taken here so that the final assertNull sees only what the speech result starts.
        nextStarted(b); // the permission prompt
        ShadowDialog.getLatestDialog().dismiss();

        // Once the permission is granted, the same tap opens the listening dialog and starts a
        // recognizer.
        shadowOf(b.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        b.findViewById(R.id.iv_busqueda_speech).performClick();
        Dialog speech = ShadowDialog.getLatestDialog();
        assertTrue(speech.isShowing());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        waitFor(() -> shadowOf(recognizer).getLastRecognizerIntent() != null);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("casa en valencia", "casa en venta")));
        shadowOf(recognizer).triggerOnResults(results);
        // Only the first recognition result fills the field; the dialog then closes and no search
        // is started.
        assertEquals("casa en valencia", ((EditText) b.findViewById(R.id.et_busqueda)).getText().toString());
        assertFalse(speech.isShowing());
        assertNull(nextStarted(b));
    }

    @Test
    public void marksShareOneLinkPerRowWithTheSession() throws Exception {
        // A session whose names, id and parent show up in the shared text below.
        login(new User("12", "mgonzalez@elavila.example", "0412-555.12.12", "mgonzalez", "Maria", "Gonzalez",
                "V-14552318-0", "Gerente", "", "http://127.0.0.1:8787/img/agente-12.png", "7", "71"));
        Busqueda b = search("apartamento");
        View bar = b.findViewById(R.id.rl_busqueda_multiples);
        // A long press starts multi-select mode and shows the action bar. After that, a tap
        // toggles a row's mark instead of opening Detalles.
        row(b, 0).performLongClick();
        assertTrue(marked(b, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(b, 1).performClick();
        assertTrue(marked(b, 1));
        row(b, 1).performClick();
        assertFalse(marked(b, 1));
        row(b, 2).performClick();
        assertTrue(marked(b, 2));
        assertNull(nextStarted(b));

        b.findViewById(R.id.fab_busqueda_share).performClick();
        Intent share = nextStarted(b);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The header names the session user. Each marked row, here rows 0 and 2, gives one ficha
        // link whose compartirpadre and compartirid come from the user, 7 and 12.
        assertEquals("Inmoclicks:\nMaria Gonzalez Te ha compartido los siguientes Inmuebles:"
                + "\n\nhttp://127.0.0.1:8787/ficha/7/AV101/71?compartirpadre=7&compartirid=12"
                + "\n\nhttp://127.0.0.1:8787/ficha/9/CA301/91?compartirpadre=7&compartirid=12",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing ends multi-select: the marks clear, the bar hides and the singleton's flag
        // resets.
        waitFor(() -> !marked(b, 0) && !marked(b, 2));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(GlobalsVar.getInstance().isSelected_multiple());
    }

    @Test
    public void cancelClearsTheMarksATapOpensDetallesAndBackGoesHome() throws Exception {
        Busqueda b = search("apartamento");
        View bar = b.findViewById(R.id.rl_busqueda_multiples);
        row(b, 0).performLongClick();
        row(b, 2).performClick();
        b.findViewById(R.id.fab_busqueda_cancel).performClick();
        waitFor(() -> !marked(b, 0) && !marked(b, 2));
        assertEquals(View.GONE, bar.getVisibility());
        // Cancel also clears the selected flag on every stored result.
        for (Inmueble i : GlobalsVar.getInstance().getBusqueda()) {
            assertFalse(i.getSelected());
        }

        row(b, 1).performClick();
        // Outside multi-select, a tap opens Detalles with that row's ids stored in GlobalsVar.
        assertEquals(Detalles.class.getName(), nextStarted(b).getComponent().getClassName());
        GlobalsVar gv = GlobalsVar.getInstance();
        assertEquals(Arrays.asList("1006", "AV106", "71", "7"),
                Arrays.asList(gv.getDeta_id(), gv.getDeta_codigo(), gv.getDeta_empresa(), gv.getDeta_padre()));

        // without a session the shared text has the bare links
        row(b, 1).performLongClick();
        b.findViewById(R.id.fab_busqueda_share).performClick();
        // Without a session, the header has no name line and the link has no share parameters.
        assertEquals("Inmoclicks:\n\nhttp://127.0.0.1:8787/ficha/7/AV106/71",
                nextStarted(b).getStringExtra(Intent.EXTRA_TEXT));

        // Back from Busqueda starts MainActivity.
        b.onBackPressed();
        Intent back = nextStarted(b);
        assertNotNull(back);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }
}
