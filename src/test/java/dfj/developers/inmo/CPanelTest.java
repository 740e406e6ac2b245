/*
 * Robolectric tests of the control panel fragment. Each test logs a user in, switches
 * MainActivity's bottom navigation to the panel, and reads three things the panel fills from the
 * server's answer: the counters, the two pie charts and the widget slots. open stores the
 * fragment's root view in v, so text, tab, slices and widget all read the most recently opened
 * panel and must run after open. The three tabs are checked through the visibility of their
 * containers. Widget slots are looked up by resource names built from the slot number.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the control panel, MainActivity's second tab with a session. */
@RunWith(RobolectricTestRunner.class)
public class CPanelTest extends AppTestSupport {

    /**
     * Root view of the CPanel fragment, set by open and null before it runs; every helper below
     * reads through it.
     */
    private View v;

    /** Logs in, picks the panel in the bottom navigation and waits for the server's counts. */
    private void open(User u) throws Exception {
        login(u);
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_cpanel);
        // The fragment swap follows the navigation selection, so the test waits until the content
        // container holds a CPanel before taking its view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.conten_main) instanceof CPanel);
        v = main.getSupportFragmentManager().findFragmentById(R.id.conten_main).getView();
        // The first counter reads "0" until the server's counts are shown, so any other text
        // counts as loaded; open therefore only suits users whose first counter is not zero.
        waitFor(() -> !"0".equals(text(R.id.tv_cpanel_w1)));
    }

    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void tab(int i) {
        ((TabLayout) v.findViewById(R.id.tab_cpanel)).getTabAt(i).select();
    }

    /**
     * Renders the chart's single data set as label=value pairs in entry order, with each float cut
     * to an int, e.g. a slice of 3.0 labelled APARTAMENTOS gives "APARTAMENTOS=3".
     */
    private String slices(int id) {
        List<String> out = new ArrayList<>();
        for (PieEntry e : ((PieChart) v.findViewById(id)).getData().getDataSet().getEntries()) {
            out.add(e.getLabel() + "=" + (int) e.getValue());
        }
        return out.toString();
    }

    /** The four lines and the m2 image of widget slot n. */
    private String widget(int n) {
        // Slot n's four text views are named tv_cpanel_add_<n>_1 to _4, e.g. slot 2 starts with
        // tv_cpanel_add_2_1, so their ids are resolved by name rather than through R.
        String p = "tv_cpanel_add_" + n + "_";
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            sb.append(text(v.getResources().getIdentifier(p + i, "id", "dfj.developers.inmo"))).append(" | ");
        }
        ImageView iv = v.findViewById(v.getResources().getIdentifier("iv_cpanel_add_" + n, "id", "dfj.developers.inmo"));
        // The image is identified by the name of the drawable resource it was created from, read
        // through Robolectric's shadow, such as m2, m2_a or m2_c, appended after the four lines.
        return sb + v.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void panelShowsCountersChartsAndWidgetsFromTheServer() throws Exception {
        open(MisPublicacionesTest.maria());
        // The first tab's container is visible on opening, and each tab(i) below makes its own
        // container VISIBLE and the previous one GONE.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_cpanel_tab1).getVisibility());
        assertEquals("5", text(R.id.tv_cpanel_w1));
        assertEquals("2/2", text(R.id.tv_cpanel_w2));
        assertEquals("1", text(R.id.tv_cpanel_w3));

        tab(1);
        assertEquals(View.GONE, v.findViewById(R.id.ll_cpanel_tab1).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_cpanel_tab2).getVisibility());
        assertEquals("[APARTAMENTOS=3, BODEGASGALPONES=1, CASAS=2, LOCALES=2, TOWNHOUSES=2]", slices(R.id.pie_chart));
        assertEquals("[APARTAMENTOS=2, CASAS=1, LOCALES=1, TOWNHOUSES=1]", slices(R.id.pie_chart2));

        tab(2);
        assertEquals(View.GONE, v.findViewById(R.id.ll_cpanel_tab2).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_cpanel_tab3).getVisibility());
        // Each expected string is the slot's four lines joined by " | ", followed by the image
        // resource name.
        assertEquals("Apartamento/Venta | Chacao,Miranda | 1 publicacion | 1318 $/m2 | m2_a", widget(1));
        assertEquals("Casa/Venta | Baruta,Miranda | 1 publicacion | 842 $/m2 | m2_a", widget(2));
        assertEquals("Townhouse/Alquiler | Los Salias,Miranda | 1 publicacion | 5.00 $/m2 | m2", widget(3));
        assertEquals("Local Comercial/Alquiler | Libertador,Distrito Capital | 1 publicacion | 17.65 $/m2 | m2", widget(4));
    }

    @Test
    public void anOfficeWithThreeWidgetsLeavesTheFourthSlotAndShowsTheLowPriceImage() throws Exception {
        open(MisPublicacionesTest.user("21", "Luisa", "Mendoza", "7", "72"));
        // The three counters are joined with | so a single assertion covers all of them.
        assertEquals("3|1/2|0", text(R.id.tv_cpanel_w1) + "|" + text(R.id.tv_cpanel_w2) + "|" + text(R.id.tv_cpanel_w3));
        tab(2);
        assertEquals("Casa/Venta | Libertador,Mérida | 1 publicacion | 396 $/m2 | m2_c", widget(3));
        // With only three widgets, the fourth slot keeps its placeholder lines, two of them empty,
        // and the plain m2 image.
        assertEquals("Widget 4 | Sin datos |  |  | m2", widget(4));
    }

    @Test
    public void aWidgetWithoutAPricePerM2ShowsItsMunicipalityAlone() throws Exception {
        // Luisa's house in Libertador without any area: the server names its widget "Libertador"
        restartWithListing("AV204", "Construccion", "0", "Superficie", "0", "Terreno", "0");
        open(MisPublicacionesTest.user("21", "Luisa", "Mendoza", "7", "72"));
        tab(2);
        // With construction, surface and land all set to 0, the fourth line is empty and the image
        // falls back to m2.
        assertEquals("Casa/Venta | Libertador,Mérida | 1 publicacion |  | m2", widget(3));
    }
}
