/*
 * Robolectric tests of the listing details screen and what it opens: the picture pager and
 * gallery, the agent and agency sheets, directions, sharing and the technical sheet. open starts
 * MainActivity, sets the chosen listing in GlobalsVar, then builds Detalles; openLoaded also waits
 * until the title is filled. The picture tests block AsyncTask's serial executor with latches, so
 * the stored copies can be seen before any download lands. store writes small JPEGs into the same
 * private files that downloads are later read from, and each copy is told apart by its width.
 * Share and technical-sheet tests compare the listing link with and without a session.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 and 14: a listing's details, its pictures, the sheets, share and the technical sheet. */
@RunWith(RobolectricTestRunner.class)
public class DetallesTest extends AppTestSupport {

    /** What MainActivity and Busqueda do before a tap on the result AV102 opens Detalles. */
    static Detalles open(String id, String codigo, String empresa, String padre) throws Exception {
        // MainActivity is started first, as in the app, so whatever it sets up is ready when
        // Detalles is built.
        startMain();
        // The first picture URL is derived from the code: AV102 gives .../img/av102-1.png.
        GlobalsVar.getInstance().setDetalles(id, codigo, empresa, padre,
                "http://127.0.0.1:8787/img/" + codigo.toLowerCase() + "-1.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detalles.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(Detalles.class, intent).setup().get();
    }

    static Detalles openLoaded() throws Exception {
        // Loads AV102 with empresa 71 and padre 7, returning once the title is non-empty, the sign
        // that the server's answer has been applied.
        final Detalles d = open("1002", "AV102", "71", "7");
        waitFor(() -> text(d, R.id.tv_detalles_titulo).length() > 0);
        return d;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Detalles d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    static Bitmap shown(Detalles d, int id) {
        // Casts the drawable to BitmapDrawable. Checks that expect null rely on a BitmapDrawable
        // with no bitmap, because a missing drawable would throw here.
        return ((BitmapDrawable) ((ImageView) d.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void showsEveryFieldOfTheListingAndItsPictures() throws Exception {
        Detalles d = openLoaded();
        assertEquals("Quinta con jardin en Santa Paula", text(d, R.id.tv_detalles_titulo));
        assertEquals("Bs. 11.680.000,00", text(d, R.id.tv_detalles_monto));
        assertEquals("$ 320.000,00", text(d, R.id.tv_detalles_precio_dolar));
        assertEquals("Calle Monterrey, Quinta Los Apamates, Santa Paula", text(d, R.id.tv_detalles_ubicacion));
        assertEquals("4", text(d, R.id.tv_detalles_hab));
        assertEquals("4", text(d, R.id.tv_detalles_ban));
        assertEquals("3", text(d, R.id.tv_detalles_esta));
        assertTrue(text(d, R.id.tv_detalles_caract).startsWith("Piscina, churuata"));
        assertEquals("Pisos: 2", text(d, R.id.tv_detalles_pisos));
        assertEquals("Superficie: 380", text(d, R.id.tv_detalles_superf));
        assertEquals("Terreno: 600", text(d, R.id.tv_detalles_terreno));
        assertEquals("Antigüedad: 30 anos", text(d, R.id.tv_detalles_antig));
        assertEquals("Tipo de fundación: Zapatas aisladas", text(d, R.id.tv_detalles_funda));
        assertEquals("Zonificación: R2 unifamiliar", text(d, R.id.tv_detalles_zoni));
        assertEquals("Venta", text(d, R.id.tv_detalles_t_op));
        assertEquals("Maria Gonzalez", text(d, R.id.tv_detalles_vendedor));
        // the picture area takes half the screen MainActivity measured
        assertEquals(GlobalsVar.getEjeY() / 2, d.findViewById(R.id.rl_detalles_img).getLayoutParams().height);
        // Keeps the check above meaningful: with a zero height both sides would be 0.
        assertTrue(GlobalsVar.getEjeY() > 0);

        ViewPager pager = d.findViewById(R.id.vp_detalles);
        assertEquals(2, pager.getAdapter().getCount());
        // The position counter is 1-based, starting at 1 for the first page and following
        // setCurrentItem.
        assertEquals("1", text(d, R.id.tv_detalles_cantimg_selected));
        assertEquals("2", text(d, R.id.tv_detalles_cantimg_max));
        pager.setCurrentItem(1);
        assertEquals("2", text(d, R.id.tv_detalles_cantimg_selected));

        // a tap on the picture the user sees opens the gallery of the same pictures
        settle();
        // The first child is the page shown after settle; tapping its image opens the gallery
        // dialog.
        pager.getChildAt(0).findViewById(R.id.viewPagerItem_image1).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertEquals("Quinta con jardin en Santa Paula", text(gallery.getWindow().getDecorView(), R.id.tv_images));
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.vp_images)).getAdapter().getCount());
    }

    static void store(String id, int width) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Writes imagenes.<id> in private storage, which DownloadImageTask.getImageBitmap(c,
        // "imagenes", id) reads back, as the test of a failed download shows for id 1002.
        try (OutputStream out = c.openFileOutput("imagenes." + id, Context.MODE_PRIVATE)) {
            // A bitmap 5 pixels high whose width tags the copy: 7 or 9 here, against 320 for the
            // downloaded pictures.
            Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static CountDownLatch holdBackgroundTasks() {
        final CountDownLatch latch = new CountDownLatch(1);
        // The queued task blocks the serial executor until the latch is released, so every
        // AsyncTask queued after it waits; the caller releases them with countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    @Test
    public void picturesShowTheStoredCopyThenTheDownloadWhichIsStoredAgain() throws Exception {
        store("1002", 7);
        store("idMariaGonzalez", 9);
        startMain();
        // Blocks background work before Detalles is built, so only the stored copy can be on
        // screen at first.
        CountDownLatch first = holdBackgroundTasks();
        CountDownLatch second = null;
        try {
            GlobalsVar.getInstance().setDetalles("1002", "AV102", "71", "7", "http://127.0.0.1:8787/img/av102-1.png");
            final Detalles d = Robolectric.buildActivity(Detalles.class).setup().get();
            // the main picture of the earlier visit, before anything is downloaded
            assertEquals(7, shown(d, R.id.iv_detalles_img).getWidth());
            // Queued behind the tasks Detalles started during setup. Releasing first runs those,
            // while tasks started later, such as the agent and agency picture downloads, stay
            // held.
            second = holdBackgroundTasks();
            first.countDown();
            waitFor(() -> shown(d, R.id.iv_detalles_img).getWidth() == 320);
            waitFor(() -> text(d, R.id.tv_detalles_vendedor).length() > 0);
            // the agent's stored picture; the agency has none yet: nothing shown, nothing broken
            assertEquals(9, shown(d, R.id.civ_detalles_vendedor).getWidth());
            assertNull(shown(d, R.id.civ_detalles_empresa));
            second.countDown();
            waitFor(() -> shown(d, R.id.civ_detalles_vendedor).getWidth() == 320
                    && shown(d, R.id.civ_detalles_empresa) != null);
            // 240 is the height of the downloaded agency picture, which appears only once second
            // is released.
            assertEquals(240, shown(d, R.id.civ_detalles_empresa).getHeight());
        } finally {
            // Releasing in finally keeps a failed assertion from leaving the shared serial
            // executor blocked for later tests.
            first.countDown();
            if (second != null) {
                second.countDown();
            }
        }
        // the next visit finds the downloads
        Context c = RuntimeEnvironment.getApplication();
        // Each download overwrote or created the stored file, so all three read back at width 320,
        // including the agency picture that had no stored copy.
        for (String id : new String[]{"1002", "idMariaGonzalez", "idElAvilaInmobiliariaChacao"}) {
            assertEquals(320, DownloadImageTask.getImageBitmap(c, "imagenes", id).getWidth());
        }
    }

    @Test
    public void aFailedDownloadKeepsTheStoredPicture() throws Exception {
        store("1002", 7);
        startMain();
        GlobalsVar.getInstance().setDetalles("1002", "AV102", "71", "7", "http://127.0.0.1:8787/sin-foto.png");
        final Detalles d = Robolectric.buildActivity(Detalles.class).setup().get();
        // The failed download leaves the main image without a bitmap, yet the stored file keeps
        // its width of 7.
        waitFor(() -> shown(d, R.id.iv_detalles_img) == null);
        assertEquals(7, DownloadImageTask.getImageBitmap(RuntimeEnvironment.getApplication(), "imagenes", "1002").getWidth());
    }

    @Test
    public void sheetsOfTheAgentAndAgencyAndDirections() throws Exception {
        Detalles d = openLoaded();
        d.findViewById(R.id.civ_detalles_vendedor).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Maria Gonzalez", text(sheet, R.id.tv_frag_ficha_1));
        assertEquals("0412-555.12.12", text(sheet, R.id.tv_frag_ficha_2));
        assertEquals("mgonzalez@elavila.example", text(sheet, R.id.tv_frag_ficha_3));
        sheet.findViewById(R.id.btn_fragm_ficha_2).performClick();
        Intent mail = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:mgonzalez@elavila.example", mail.getDataString());
        // Calling first asks for confirmation, showing the number as written.
        sheet.findViewById(R.id.btn_fragm_ficha_1).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("0412-555.12.12", shadowOf(ask).getMessage().toString());
        // The permission is granted in advance, so the confirming negative button places the call
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        Intent call = nextStarted(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Here the call keeps the number's separators, unlike the home card in CallsTest.
        assertEquals("tel:0412-555.12.12", call.getDataString());

        d.findViewById(R.id.tv_detalles_contactar).performClick();
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Maria Gonzalez", text(sheet, R.id.tv_frag_ficha_1));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_fragm_ficha_1).getVisibility());

        d.findViewById(R.id.civ_detalles_empresa).performClick();
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("El Avila Inmobiliaria Chacao", text(sheet, R.id.tv_frag_ficha_1));
        assertEquals("Grupo El Avila Bienes Raices", text(sheet, R.id.tv_frag_ficha_3));
        // The agency sheet hides both the call and the mail button.
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_fragm_ficha_1).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_fragm_ficha_2).getVisibility());

        d.findViewById(R.id.btn_detalles_map).performClick();
        // Directions start from the user's location and end at the listing's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=My+Location&daddr=10.4700,-66.8310",
                nextStarted(d).getDataString());
    }

    static String shared(Detalles d) {
        shadowOf(d).clickMenuItem(R.id.menu_deta_share);
        Intent chooser = nextStarted(d);
        // The shared text is read from the intent wrapped in the chooser.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static WebView technicalSheet(Detalles d) {
        shadowOf(d).clickMenuItem(R.id.menu_deta_ficha);
        // The technical sheet is a dialog whose WebView loads the listing link.
        return ShadowDialog.getLatestDialog().findViewById(R.id.wb_ficha_tec);
    }

    @Test
    public void shareAndTechnicalSheetWithAndWithoutSession() throws Exception {
        Detalles d = openLoaded();
        // Link built from padre 7, codigo AV102 and empresa 71 in that order.
        String link = "http://127.0.0.1:8787/ficha/7/AV102/71";
        String text = shared(d);
        assertTrue(text, text.startsWith("Inmoclicks:\n\n" + link + "\n"));
        assertEquals(link, shadowOf(technicalSheet(d)).getLastLoadedUrl());

        login(new User("12", "mgonzalez@elavila.example", "0412-555.12.12", "mgonzalez", "Maria", "Gonzalez",
                "V-14552318-0", "Gerente", "", "", "7", "71"));
        // With a session, the link gains padre 7 and the logged-in user's id 12 as query
        // parameters.
        String query = "?compartirpadre=7&compartirid=12";
        text = shared(d);
        assertTrue(text, text.startsWith("Inmoclicks:\nMaria Gonzalez Te ha compartido"));
        assertTrue(text, text.contains("\n\n" + link + query + "\n"));
        WebView sheet = technicalSheet(d);
        assertEquals(link + query, shadowOf(sheet).getLastLoadedUrl());
        // The technical sheet's toolbar subtitle shows the logged-in user's name.
        assertEquals("Maria Gonzalez", ((Toolbar) ShadowDialog.getLatestDialog()
                .findViewById(R.id.toolbar_ficha_tec)).getSubtitle().toString());
    }
}
