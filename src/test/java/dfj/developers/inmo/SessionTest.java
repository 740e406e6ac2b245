/*
 * Tests login through the Login activity against the local server, the EditarPerfil screen, and
 * logout. send fills the three fields and taps the button. The outcome shows up as a toast, as the
 * session flags of the GlobalsVar and LogData singletons, and as the next started activity. A
 * successful login stores the server's user in GlobalsVar, finishes Login and starts MainActivity,
 * which then opens on the Perfil tab.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 7: login against the stand-in server, the profile screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport {

    /** The user of data.json that AVILA1 / mgonzalez / Avila2024 logs in as. */
    static User maria() {
        // Mirrors the user that a successful login produces, and other tests compare screen texts
        // against its fields, such as getDescripcion in EditarPerfil.
        return new User("12", "mgonzalez@elavila.example", "0412-555.12.12", "mgonzalez", "Maria",
                "Gonzalez", "V-14552318-0", "Gerente", "Gerente de la oficina de Chacao, doce anos en"
                + " ventas residenciales del este de Caracas.", "http://127.0.0.1:8787/img/agente-12.png",
                "7", "71");
    }

    /** The server's picture (320x240) has replaced the layout's 48 px placeholder. */
    static boolean served(ImageView v) {
        // The layout placeholder is 48 px wide, so a width of 320 tells the served bitmap apart
        // from it.
        return v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 320;
    }

    private static void send(Login login, String ofi, String nom, String pass) {
        ((EditText) login.findViewById(R.id.et_login_ofi)).setText(ofi);
        ((EditText) login.findViewById(R.id.et_login_nom)).setText(nom);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(pass);
        // The fields are filled before the click because the click handler reads them.
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginFromToolbarOpensPerfilWithSession() throws Exception {
        MainActivity main = startMain();
        // Without a session, the toolbar icon starts Login, whose intent is captured next.
        NavigationTest.icon(main);
        Login login = Robolectric.buildActivity(Login.class, nextStarted(main)).setup().get();

        send(login, "AVILA1", "mgonzalez", "Avila2024");
        waitFor(() -> lastToast() != null);

        assertEquals("Bienvenido Maria", lastToast());
        GlobalsVar gv = GlobalsVar.getInstance();
        assertTrue(gv.getLogueado());
        assertTrue(LogData.getInstance().isLogeado());
        assertEquals("12", gv.getUser().getId());
        assertEquals("Gonzalez", gv.getUser().getApellido());
        assertEquals("7", gv.getUser().getCompany_padre());
        assertEquals("71", gv.getUser().getCompany_id());
        assertTrue(login.isFinishing());
        // Login starts MainActivity before it finishes, so the started intent can be read from the
        // finishing activity.
        Intent back = nextStarted(login);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // A new MainActivity built from that intent must open on Perfil with nav_more selected.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        waitFor(() -> again.getSupportFragmentManager().findFragmentById(R.id.conten_main) instanceof Perfil);
        assertEquals(R.id.nav_more, ((BottomNavigationView) again.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void loginSendsOnlyFilledFieldsAndReportsUnknownUserAndHostError() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        // any empty field: no request (its progress dialog never shows), no answer
        send(login, "", "mgonzalez", "Avila2024");
        send(login, "AVILA1", "", "Avila2024");
        send(login, "AVILA1", "mgonzalez", "");
        // settle lets any pending work run, so that no progress dialog and no toast prove that
        // none of the three attempts sent a request.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(lastToast());

        send(login, "AVILA1", "mgonzalez", "wrong");
        waitFor(() -> lastToast() != null);
        assertEquals("Usuario No Encontrado", lastToast());
        assertFalse(GlobalsVar.getInstance().getLogueado());
        assertFalse(LogData.getInstance().isLogeado());
        assertFalse(login.isFinishing());
        // A dialog exists at this point, showing that the request displayed its progress dialog,
        // and that dialog must be closed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the connection fails and the screen must show "Error Host"
        // while staying open and logged out.
        server.stop();
        send(login, "AVILA1", "mgonzalez", "Avila2024");
        waitFor(() -> "Error Host".equals(lastToast()));
        assertFalse(GlobalsVar.getInstance().getLogueado());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aPasswordWithReservedCharactersReachesTheServerAsTyped() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The password contains # and &, which must be encoded to arrive intact; the welcome toast
        // proves the server matched it.
        send(login, "COSTAZUL", "asalazar", "Playa#33&");
        waitFor(() -> lastToast() != null);
        assertEquals("Bienvenido Andrea", lastToast());
    }

    @Test
    public void editarPerfilShowsUserAndLogsOut() throws Exception {
        login(maria());
        MainActivity main = startMain();
        NavigationTest.icon(main);
        // With a session, the same toolbar icon starts EditarPerfil instead of Login.
        final EditarPerfil edit = Robolectric.buildActivity(EditarPerfil.class, nextStarted(main)).setup().get();

        assertTrue(texts(edit.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Maria\nGonzalez", "0412-555.12.12", "Gerente", "mgonzalez@elavila.example",
                maria().getDescripcion())));
        waitFor(() -> served((ImageView) edit.findViewById(R.id.cv_editp)));

        edit.findViewById(R.id.iv_edit).performClick();
        Dialog ventana = ShadowDialog.getLatestDialog();
        assertTrue(ventana.isShowing());
        // Tapping img_editPerfil inside the dialog must close it.
        ventana.findViewById(R.id.img_editPerfil).performClick();
        assertFalse(ventana.isShowing());

        // Logout clears both session flags, starts MainActivity and finishes the screen.
        edit.findViewById(R.id.ll_btn_editp_logut).performClick();
        assertFalse(GlobalsVar.getInstance().getLogueado());
        assertFalse(LogData.getInstance().isLogeado());
        assertEquals(MainActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }
}
