/*
 * Robolectric tests drive the Home screen of MainActivity in a tall 360dp-wide configuration. A
 * query typed into the home field and sent by the icon or by Enter either starts Busqueda, with
 * the query and its link stored in the GlobalsVar singleton, or shows only a toast. The agency and
 * agent lists fill from the server, and each card opens a sheet dialog whose ten star images and
 * piv row are checked. The card helper scrolls a list until the holder for a position exists, so
 * cards past the first screen can be tapped.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: Home's search, and its agencies and agents with their sheets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeTest extends AppTestSupport {

    /**
     * Star view ids in display order. The agency test counts how many of these show the filled
     * drawable and requires the filled ones to come first in this array.
     */
    static final int[] STARS = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5,
            R.id.iv_star_6, R.id.iv_star_7, R.id.iv_star_8, R.id.iv_star_9, R.id.iv_star_10};

    @Test
    public void searchWithResultsOpensBusquedaOnTheServersListings() throws Exception {
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.et_home_busqueda)).setText("apartamento");
        main.findViewById(R.id.iv_home_busqueda).performClick();
        // The activity is started only after the server answers, so the test waits until
        // Robolectric has recorded a started activity before it reads one.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = nextStarted(main);
        assertEquals(Busqueda.class.getName(), started.getComponent().getClassName());

        GlobalsVar gv = GlobalsVar.getInstance();
        assertEquals("apartamento", gv.getBusquedaTEXT());
        // The stored link is the link_busqueda string with the raw query appended, so the query
        // "apartamento" becomes that prefix followed by "apartamento".
        assertEquals(main.getString(R.string.link_busqueda) + "apartamento", gv.getBusquedaLink());
        // A plain text search from Home leaves the filter list empty.
        assertTrue(gv.getBusqueda_filtro().isEmpty());

        // The intent Home sent is handed to BusquedaTest.open, so the result screen is built from
        // exactly what Home passed.
        Busqueda b = BusquedaTest.open(started);
        List<String> shown = texts(b.getWindow().getDecorView());
        assertTrue(shown.contains("Resultados encontrados: 3"));
        for (String s : Arrays.asList("Apartamento con vista al Avila en El Rosal", "5.292.500,00 Bs",
                "Apartamento en preventa Residencias Paraiso Verde", "2.482.000,00 Bs",
                "Apartamento frente a Playa El Angel", "3.248.500,00 Bs")) {
            // The message carries the whole list of shown texts, so a failure shows what was
            // actually on screen.
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void searchWithoutResultsOnlySaysSoAlsoFromEnter() throws Exception {
        MainActivity main = startMain();
        EditText et = main.findViewById(R.id.et_home_busqueda);
        et.setText("castillo medieval");
        // Only a key-down Enter is dispatched, and no icon is clicked, so this proves that the
        // field itself submits the search.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "No se encontraron resultados".equals(lastToast()));
        // When nothing is found, no activity starts and the stored result list stays empty.
        assertNull(nextStarted(main));
        assertEquals(0, GlobalsVar.getInstance().getBusqueda().size());
    }

    @Test
    public void agenciesAndAgentsFromTheServerOpenTheirSheets() throws Exception {
        MainActivity main = startMain();
        RecyclerView agencias = main.findViewById(R.id.rv_home_agencias);
        RecyclerView agentes = main.findViewById(R.id.rv_home_agentes);
        // Counts and texts are read only after both adapters are set and the first agent holder is
        // laid out.
        waitFor(() -> agencias.getAdapter() != null && agentes.getAdapter() != null
                && agentes.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, agencias.getAdapter().getItemCount());
        assertEquals(5, agentes.getAdapter().getItemCount());
        // The first agency card shows three texts in this order: two names, then the phone and the
        // state joined by a newline.
        assertEquals(Arrays.asList("Grupo El Avila Bienes Raices", "El Avila Inmobiliaria Chacao",
                "0212-555.71.71\nMiranda"), texts(card(agencias, 0)));

        // estrellas 8, 6 and 9 fill 4, 3 and 4 stars
        int[][] expected = {{0, 4}, {1, 3}, {2, 4}};
        // Each pair is a card position followed by the number of filled stars its sheet must show.
        for (int[] e : expected) {
            card(agencias, e[0]).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            int filled = 0;
            for (int i = 0; i < STARS.length; i++) {
                ImageView star = sheet.findViewById(STARS[i]);
                // A star counts as filled when its drawable came from ic_star_2. The check before
                // the increment forces filled stars to form a prefix: filled stars at 0 and 2
                // would fail at index 2, because filled is then 1.
                if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_2) {
                    assertEquals("stars fill from the first", filled, i);
                    filled++;
                }
            }
            assertEquals(e[1], filled);
            // Agency sheets show the llh_ficha_piv row, and the agent sheet below must hide it.
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.llh_ficha_piv).getVisibility());
            if (e[0] == 0) {
                assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList(
                        "El Avila Inmobiliaria Chacao", "0212-555.71.71", "chacao@elavila.example")));
            }
            // Each sheet is dismissed before the next click, so getLatestDialog then returns the
            // new sheet.
            sheet.dismiss();
        }

        card(agentes, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Maria Gonzalez", "0412-555.12.12", "mgonzalez@elavila.example")));
        assertEquals(View.GONE, sheet.findViewById(R.id.llh_ficha_piv).getVisibility());
    }

    /** The card at a position, scrolled into view. */
    static View card(RecyclerView rv, int position) throws Exception {
        // scrollToPosition only requests a scroll, and the holder exists only after the next
        // layout, hence the wait.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        // Returning itemView means performClick reaches the listener on the card itself.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
