/*
 * Tests the Perfil tab and the buttons of MensajeLogin, with and without a session. Without one,
 * the publications and add-client rows open a contact sheet dialog instead of a screen. The web
 * and policies rows start ACTION_VIEW intents for string resource links, and the info dialog's
 * button leads to the contact sheet. With a session, the user's name and the served picture are
 * shown and the rows start the user's own screens. contactSheet returns the dialog, so callers can
 * dismiss it before the next tap, which keeps getLatestDialog pointing at the next one.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19 and 20: the Perfil tab's rows and MensajeLogin's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest extends AppTestSupport {

    /** The dialog on top, checked to be the contact sheet with this title, then closed. */
    static Dialog contactSheet(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The sheet is identified by its title text, which differs between the sheet opened from
        // Perfil and the one opened from MensajeLogin.
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_frag_ficha_1)).getText().toString());
        return d;
    }

    private static String started(MainActivity main) {
        // Consumes the next started intent, so each call checks only the most recent tap.
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void withoutSessionRowsOpenContactSheetAndLinksAndInfo() throws Exception {
        MainActivity main = startMain();
        View v = NavigationTest.tab(main, R.id.nav_more).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_perfil_login).getVisibility());

        v.findViewById(R.id.llbtn_perfil_pub).performClick();
        contactSheet("Hogarnet").dismiss();
        v.findViewById(R.id.llbtn_perfil_add_cli).performClick();
        contactSheet("Hogarnet").dismiss();
        // Neither contact sheet starts an activity.
        assertNull(nextStarted(main));

        v.findViewById(R.id.llbtn_perfil_web).performClick();
        Intent web = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(main.getString(R.string.link_web)), web.getData());
        v.findViewById(R.id.llbtn_perfil_piliticas).performClick();
        assertEquals(Uri.parse(main.getString(R.string.link_politicas)), nextStarted(main).getData());

        v.findViewById(R.id.llbtn_perfil_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("version : 1.1.4", ((TextView) info.findViewById(R.id.tv_info_version)).getText().toString());
        // The info dialog's button opens the contact sheet, which is left open when the test ends.
        info.findViewById(R.id.btn_info).performClick();
        contactSheet("Hogarnet");

        v.findViewById(R.id.ll_perfil_login).performClick();
        assertEquals(Login.class.getName(), started(main));
    }

    @Test
    public void withSessionShowsUserAndOpensOwnScreens() throws Exception {
        login(SessionTest.maria());
        final MainActivity main = startMain();
        // With a session, launch lands on Perfil without a tab tap, so the test waits for it to
        // appear.
        waitFor(() -> NavigationTest.shown(main) instanceof Perfil);
        View v = NavigationTest.shown(main).getView();

        // The first name and the last name are shown on two lines.
        assertEquals("Maria\nGonzalez", ((TextView) v.findViewById(R.id.tv_perfil_nom)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.ll_perfil_login).getVisibility());
        final ImageView civ = (ImageView) v.findViewById(R.id.civ_perfil);
        // The wait ends once the server's picture has replaced the placeholder.
        waitFor(() -> SessionTest.served(civ));
        v.findViewById(R.id.llbtn_perfil_pub).performClick();
        assertEquals(MisPublicaciones.class.getName(), started(main));
        v.findViewById(R.id.llbtn_perfil_add_cli).performClick();
        assertEquals(AddCliente.class.getName(), started(main));
    }

    @Test
    public void mensajeLoginOpensLoginContactAndInfo() throws Exception {
        MainActivity main = startMain();
        View v = NavigationTest.tab(main, R.id.nav_cpanel).getView();

        v.findViewById(R.id.btn_mje_login).performClick();
        assertEquals(Login.class.getName(), started(main));
        v.findViewById(R.id.btn_mje_login_contact).performClick();
        contactSheet("Portal Demo").dismiss();
        v.findViewById(R.id.tv_mje_login_masinfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.btn_info).performClick();
        contactSheet("Portal Demo");
    }
}
