/*
 * Robolectric tests of the screen showing the signed-in user's own listing and of its edit dialog.
 * open sets the chosen listing in GlobalsVar, builds DetallesMisPub and waits for the title.
 * editar taps the edit label and returns the latest dialog, and save taps its save button. The
 * first test changes the Bs. price, title, rooms and status, then reopens the listing in Detalles
 * and in the edit dialog to see what the server kept. The second checks the two error toasts and
 * that a failed save leaves the screen open.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: one's own listing, and its edit dialog that sends the typed fields and status to link_status. */
@RunWith(RobolectricTestRunner.class)
public class DetallesMisPubTest extends AppTestSupport {

    /** What MisPublicaciones does on a tap on the user's listing AV101. */
    static DetallesMisPub open() throws Exception {
        // Arguments are set in the order DetallesTest.open uses (id, codigo, empresa, padre, first
        // picture URL), and they are set before the activity is built.
        GlobalsVar.getInstance().setDetalles("1001", "AV101", "71", "7", "http://127.0.0.1:8787/img/av101-1.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetallesMisPub.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final DetallesMisPub d = Robolectric.buildActivity(DetallesMisPub.class, intent).setup().get();
        // The title stays empty until the server's answer is shown, so a non-empty title marks the
        // load as done.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_detalles2_titulo).length() > 0);
        return d;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog editar(DetallesMisPub d) {
        d.findViewById(R.id.tv_detalles2_editar).performClick();
        // The edit dialog is taken as the most recently shown dialog, so nothing else may open
        // between the click and this call.
        return ShadowDialog.getLatestDialog();
    }

    static void save(Dialog edit) {
        edit.findViewById(R.id.btn_editarPub_save).performClick();
    }

    @Test
    public void editSendsTheTypedFieldsAndStatusAndTheNextVisitShowsThem() throws Exception {
        startMain();
        DetallesMisPub d = open();
        View screen = d.getWindow().getDecorView();
        assertEquals("Apartamento con vista al Avila en El Rosal", text(screen, R.id.tv_detalles2_titulo));
        assertEquals("Bs. 5.292.500,00", text(screen, R.id.tv_detalles2_monto));
        assertEquals("$ 145.000,00", text(screen, R.id.tv_detalles2_precio_dolar));
        assertEquals("Pisos: 1", text(screen, R.id.tv_detalles2_pisos));
        assertEquals("Maria Gonzalez", text(screen, R.id.tv_detalles2_vendedor));
        assertEquals(3, ((ViewPager) d.findViewById(R.id.vp_detalles2)).getAdapter().getCount());
        assertEquals("3", text(screen, R.id.tv_detalles2_cantimg_max));

        Dialog edit = editar(d);
        assertEquals("Status actual: Activo", text(edit.getWindow().getDecorView(), R.id.tv_status_detalles));
        EditText bs = edit.findViewById(R.id.et_editpub_precio);
        bs.setText("6000000");
        // The price field reformats as it is typed, adding thousands dots: 6000000 reads
        // 6.000.000.
        assertEquals("6.000.000", bs.getText().toString());
        ((EditText) edit.findViewById(R.id.et_editpub_titulo)).setText("Penthouse & terraza");
        ((EditText) edit.findViewById(R.id.et_editpub_hab)).setText("4");
        ((Spinner) edit.findViewById(R.id.spinner_status_detalles)).setSelection(4);
        // A successful save shows the toast GUARDADO and finishes the screen.
        save(edit);
        waitFor(() -> "GUARDADO".equals(lastToast()));
        assertTrue(d.isFinishing());

        // only the typed fields changed; the dollar price left empty keeps its value
        GlobalsVar.getInstance().setDetalles("1001", "AV101", "71", "7", "http://127.0.0.1:8787/img/av101-1.png");
        // Detalles is built without an intent and takes the listing from GlobalsVar alone.
        final Detalles next = Robolectric.buildActivity(Detalles.class).setup().get();
        waitFor(() -> DetallesTest.text(next, R.id.tv_detalles_monto).length() > 0);
        assertEquals("Bs. 6.000.000,00", DetallesTest.text(next, R.id.tv_detalles_monto));
        // The dollar field was left empty in the dialog, and the stored dollar price is still
        // 145.000,00.
        assertEquals("$ 145.000,00", DetallesTest.text(next, R.id.tv_detalles_precio_dolar));
        assertEquals("Penthouse & terraza", DetallesTest.text(next, R.id.tv_detalles_titulo));
        assertEquals("4", DetallesTest.text(next, R.id.tv_detalles_hab));
        // Spinner position 4, chosen before saving, comes back as Vendido in a freshly opened edit
        // dialog.
        assertEquals("Status actual: Vendido", text(editar(open()).getWindow().getDecorView(), R.id.tv_status_detalles));
    }

    @Test
    public void saveErrors() throws Exception {
        startMain();
        DetallesMisPub d = open();
        // the listing moved to another office meanwhile: the server refuses the change
        restartWithListing("AV101", "Company_id", "72");
        Dialog edit = editar(d);
        ((EditText) edit.findViewById(R.id.et_editpub_dolar)).setText("150000");
        save(edit);
        waitFor(() -> "ERROR AL GUARDAR E-02".equals(lastToast()));
        // A refused save leaves the screen open.
        assertFalse(d.isFinishing());

        // no answer at all
        server.stop();
        // With the server stopped, a fresh dialog saved without changes gives E-03 instead of
        // E-02.
        save(editar(d));
        waitFor(() -> "ERROR AL GUARDAR E-03".equals(lastToast()));
        assertFalse(d.isFinishing());
    }
}
