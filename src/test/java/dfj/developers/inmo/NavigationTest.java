/*
 * Tests the launch of MainActivity, its bottom tabs and Back. PerfilTest and SessionTest reuse the
 * helpers here to read the fragment in conten_main, switch tabs, and tap the toolbar profile item.
 * A tab tap posts its fragment transaction to the main looper, so tab idles the looper before it
 * reads the shown fragment.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: launch, the bottom tabs and Back (SessionTest taps the toolbar icon, job 3). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.conten_main);
    }

    /** Taps a bottom tab and lets its fragment transaction run. */
    static Fragment tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Without idling, findFragmentById would still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    /** Taps the toolbar's profile icon (menu_change of menu_main). */
    static void icon(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_main);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_change).isVisible());
        // performIdentifierAction runs the item's handler as a tap would; the assertion before it
        // fails first if the item is hidden.
        toolbar.getMenu().performIdentifierAction(R.id.menu_change, 0);
    }

    @Test
    public void launchStoresScreenSizeAndShowsHome() throws Exception {
        // Both values are zeroed, so equality below proves that launch wrote the measured size of
        // rlmain.
        GlobalsVar.setEjeX(0);
        GlobalsVar.setEjeY(0);
        MainActivity main = startMain();

        View rlmain = main.findViewById(R.id.rlmain);
        assertTrue(rlmain.getWidth() > 0 && rlmain.getHeight() > 0);
        assertEquals(rlmain.getWidth(), GlobalsVar.getEjeX());
        assertEquals(rlmain.getHeight(), GlobalsVar.getEjeY());
        assertTrue(shown(main) instanceof Home);
        assertEquals(R.id.nav_home, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void tabsFollowSessionAndBackSendsTaskBack() throws Exception {
        MainActivity main = startMain();
        assertTrue(tab(main, R.id.nav_cpanel) instanceof MensajeLogin);
        assertTrue(tab(main, R.id.nav_more) instanceof Perfil);
        assertTrue(tab(main, R.id.nav_home) instanceof Home);

        // The session is set after launch, and the cpanel tab still gives CPanel, so the tab
        // checks the session at tap time rather than at startup.
        login(SessionTest.maria());
        assertTrue(tab(main, R.id.nav_cpanel) instanceof CPanel);

        main.onBackPressed();
        // Back moves the task to the background rather than finishing the activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
