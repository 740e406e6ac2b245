/*
 * Robolectric tests of the call and mail buttons on contact sheets opened from four places: the
 * profile tab, the control panel, a home card and the login screen. callAndAccept taps the call
 * button and confirms the question. answer plays the system's reply to the CALL_PHONE request with
 * code 911. assertCall and assertMail each check the next intent the activity started. Order
 * matters: the permission-request intent must be taken from the started-activity queue before the
 * call intent can be read. When the permission is granted beforehand, no request is made, and the
 * call intent follows the confirmation directly.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: "Llamar al número?", the CALL_PHONE request (911) and the call; mail buttons. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTestSupport {

    private static final String CALL = Manifest.permission.CALL_PHONE;

    /** Taps the sheet's call button, checks the question and answers it with ACEPTAR. */
    private static void callAndAccept(Dialog sheet, String number) {
        // Button 1 on the sheet is the call button; the question dialog is then picked up as the
        // latest alert dialog.
        sheet.findViewById(R.id.btn_fragm_ficha_1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Llamar al número?", shadowOf(ask).getTitle().toString());
        assertEquals(number, shadowOf(ask).getMessage().toString());
        // The confirming ACEPTAR button sits in the negative slot, and the positive slot is the
        // one the refusal test uses to cancel.
        View acept = ask.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("ACEPTAR", ((android.widget.Button) acept).getText().toString());
        acept.performClick();
        // Runs pending main-looper work, so the permission request or call posted by the click has
        // happened before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer the system gives to the 911 request. */
    private static void answer(Activity a, int result) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(911, r.requestCode);
        assertArrayEquals(new String[]{CALL}, r.requestedPermissions);
        // Robolectric records requestPermissions as a started activity with this action. Taking it
        // here, then checking that nothing else follows, shows no call was started before the
        // answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(a).getAction());
        assertNull(nextStarted(a));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded in the application as well as passed to the callback, so a
            // permission check and the result both agree.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        }
        // Delivers the result to the activity's callback with the same code and permission that
        // were requested.
        a.onRequestPermissionsResult(911, r.requestedPermissions, new int[]{result});
    }

    private static void assertCall(Activity a, String number) {
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + number), call.getData());
    }

    private static void assertMail(Activity a, String address) {
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent arrives wrapped in a chooser, so it is read back from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + address), mail.getData());
    }

    @Test
    public void perfilSheetAsksPermissionThenCallsAndMails() throws Exception {
        MainActivity main = startMain();
        // The profile button in the "more" tab opens the contact sheet, which
        // PerfilTest.contactSheet finds by its expected title.
        NavigationTest.tab(main, R.id.nav_more).getView().findViewById(R.id.llbtn_perfil_pub).performClick();
        Dialog sheet = PerfilTest.contactSheet("Hogarnet");

        callAndAccept(sheet, "04140000000");
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertCall(main, "04140000000");

        sheet.findViewById(R.id.btn_fragm_ficha_2).performClick();
        assertMail(main, "soporte@hogarnet.example");
    }

    @Test
    public void refusalOrCancelPlacesNoCallAndAGrantCallsAtOnce() throws Exception {
        MainActivity main = startMain();
        // This test never logs in, and the panel tab's btn_mje_login_contact opens a sheet with
        // its own number and address.
        NavigationTest.tab(main, R.id.nav_cpanel).getView().findViewById(R.id.btn_mje_login_contact).performClick();
        Dialog sheet = PerfilTest.contactSheet("Portal Demo");

        callAndAccept(sheet, "00000000000");
        answer(main, PackageManager.PERMISSION_DENIED);
        // After a denial the flow stops, and no call intent is started.
        assertNull(nextStarted(main));

        sheet.findViewById(R.id.btn_fragm_ficha_1).performClick();
        // BUTTON_POSITIVE is the cancelling side of the question, so neither a request nor a call
        // follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(main));

        // With the permission already held, confirming calls at once with no 911 request, which is
        // why answer is skipped here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        callAndAccept(sheet, "00000000000");
        assertCall(main, "00000000000");

        sheet.findViewById(R.id.btn_fragm_ficha_2).performClick();
        assertMail(main, "soporte@portal.example");
    }

    @Test
    public void homeCardCallsOnlyTheNumberItAskedForOnceGranted() throws Exception {
        MainActivity main = startMain();
        RecyclerView agentes = main.findViewById(R.id.rv_home_agentes);
        HomeTest.card(agentes, 0).findViewById(R.id.rl_content_ficha2).performClick();

        callAndAccept(ShadowDialog.getLatestDialog(), "0412-555.12.12");
        answer(main, PackageManager.PERMISSION_GRANTED);
        // The question shows 0412-555.12.12 as written, but the call dials it without separators:
        // 04125551212.
        assertCall(main, "04125551212");
        // Exactly one call intent is started for the tap.
        assertNull(nextStarted(main));
    }

    @Test
    public void loginRegisterSheetCallsAndMails() throws Exception {
        // The login activity is built on its own, without MainActivity, and its register link
        // opens a sheet that runs the same 911 flow.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tv_login_regiter).performClick();
        Dialog sheet = PerfilTest.contactSheet("Hogarnet");

        callAndAccept(sheet, "04000000000");
        answer(login, PackageManager.PERMISSION_GRANTED);
        assertCall(login, "04000000000");

        sheet.findViewById(R.id.btn_fragm_ficha_2).performClick();
        assertMail(login, "soporte@hogarnet.example");
    }
}
