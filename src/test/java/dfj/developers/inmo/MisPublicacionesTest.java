/*
 * Tests MisPublicaciones as reached from the publications row of Perfil with a user already in
 * session. They cover the list of own listings, the status spinner that installs a new adapter on
 * each choice, the refresh icon, the status dialog, and sharing several listings at once. open
 * sets the fields mp, rv and filtro, which filter, shown and row then read, so open must run first
 * in each test. Some tests change the server's records through its status request, or stop the
 * server and let answerOnce serve one crafted reply, to check how the screen handles other answers
 * and failures.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the broker's own listings, their status filter, the status dialog and sharing. */
@RunWith(RobolectricTestRunner.class)
public class MisPublicacionesTest extends AppTestSupport {

    /** Users of stubs/server/data.json, as Login builds them from the server's answer. */
    static User user(String id, String nombre, String apellido, String cp, String cid) {
        // Only the id, first name, last name, role, picture and the two company codes are filled;
        // every other field is an empty string. The picture URL follows the id, so id "12" ends in
        // agente-12.png.
        return new User(id, "", "", "", nombre, apellido, "", "Agente", "", "http://127.0.0.1:8787/img/agente-" + id + ".png", cp, cid);
    }

    static User maria() {
        // The last two arguments are company_padre "7" and company_id "71", which the detail test
        // later reads back as the parent and the company.
        return user("12", "Maria", "Gonzalez", "7", "71");
    }

    private MisPublicaciones mp;
    private RecyclerView rv;
    private Spinner filtro;

    /** Opens the screen from Perfil's publications row, as a logged-in user does. */
    private void open(User u) throws Exception {
        // The session is set before MainActivity starts; without one, the publications row opens a
        // contact sheet instead of this screen, as PerfilTest shows.
        login(u);
        MainActivity main = startMain();
        main.findViewById(R.id.llbtn_perfil_pub).performClick();
        Intent intent = nextStarted(main);
        assertEquals(MisPublicaciones.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent and run through setup, so it gets
        // whatever extras Perfil attached.
        mp = Robolectric.buildActivity(MisPublicaciones.class, intent).setup().get();
        rv = mp.findViewById(R.id.rv_misPub);
        filtro = mp.findViewById(R.id.sp_status_filter);
        // The wait ends either on a non-empty laid-out list or on the empty view, so it also
        // covers users with no listings.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0
                || mp.findViewById(R.id.llv_mispub_nopub).getVisibility() == View.VISIBLE);
    }

    /** Chooses a status in the filter and waits for the rows it keeps. */
    private void filter(String status) throws Exception {
        // Each choice in the spinner installs a fresh adapter, so the current one is kept to
        // detect the replacement.
        final RecyclerView.Adapter<?> before = rv.getAdapter();
        // status must match a spinner label exactly; if no item matches, no selection is made.
        for (int i = 0; i < filtro.getCount(); i++) {
            if (filtro.getItemAtPosition(i).toString().equals(status)) {
                filtro.setSelection(i);
            }
        }
        // An empty result has no children to lay out, so zero items or at least one child ends the
        // wait.
        waitFor(() -> rv.getAdapter() != before && (rv.getAdapter().getItemCount() == 0 || rv.getChildCount() > 0));
    }

    /** Status texts of the rows the adapter shows, each bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String shown() {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a fresh holder instead of reading rv's children, so
            // rows that are not laid out are included too. The result reads like "[Activo,
            // Activo]".
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_list_view1_status)).getText().toString());
        }
        return out.toString();
    }

    private static GlobalsVar gv() {
        return GlobalsVar.getInstance();
    }

    private View row(int i) {
        // getChildAt only sees laid-out rows, and ll_list1_content is the view inside a row that
        // takes taps and long presses.
        return rv.getChildAt(i).findViewById(R.id.ll_list1_content);
    }

    static String get(String url) throws Exception {
        // Only the first line of the reply is read; the status request answers "TRUE" on success.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.nextLine();
        }
    }

    @Test
    public void showsOwnListingsFilteredByStatusAndRefreshes() throws Exception {
        open(maria());
        assertEquals("[Activo, Activo, Suspendido, Vendido]", shown());
        assertEquals("Resultados Encontrados: 4", ((TextView) mp.findViewById(R.id.tv_mispub_resultados)).getText().toString());
        assertTrue(texts(row(0)).containsAll(Arrays.asList("Activo", "Apartamento con vista al Avila en El Rosal", "5.292.500,00 Bs")));

        filter("Suspendido");
        assertEquals("[Suspendido]", shown());
        assertTrue(texts(row(0)).contains("Oficina en torre empresarial de Los Palos Grandes"));
        filter("Alquilado");
        assertEquals(0, rv.getAdapter().getItemCount());
        filter("Activo");
        assertEquals("[Activo, Activo]", shown());

        // another device sells AV102; the refresh icon fetches the list again
        assertEquals("TRUE", get("http://127.0.0.1:8787/status?cod=AV102&cid=71&status=Vendido"));
        mp.findViewById(R.id.img_act_mispub).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("[Activo]", shown());
        filter("Todos");
        // With every status shown, AV102 now appears as Vendido in second place.
        assertEquals("[Activo, Vendido, Suspendido, Vendido]", shown());
    }

    @Test
    public void anAnswerEndingInABlankLineListsEachPublicationOnce() throws Exception {
        open(maria());
        // The real body is captured before the server stops, so the one-shot server can replay it
        // unchanged.
        String body = get("http://127.0.0.1:8787/mispublicaciones?user=12");
        server.stop();
        // a server that sends the same one-line answer followed by a blank line
        Thread t = answerOnce(body + "\n\n");
        final RecyclerView.Adapter<?> before = rv.getAdapter();
        mp.findViewById(R.id.img_act_mispub).performClick();
        waitFor(() -> rv.getAdapter() != before);
        t.join(5000);
        // The four rows must come back as before, so the trailing blank line must not add a row or
        // repeat one.
        assertEquals("[Activo, Activo, Suspendido, Vendido]", shown());
    }

    @Test
    public void userWithoutListingsSeesTheEmptyView() throws Exception {
        // This user owns no listings in the server data.
        open(user("33", "Andrea", "Salazar", "9", "91"));
        assertEquals(View.VISIBLE, mp.findViewById(R.id.llv_mispub_nopub).getVisibility());
        assertEquals("No se encontraron resultados", lastToast());
        // With no listings the screen sets no adapter and leaves the stored list empty.
        assertNull(rv.getAdapter());
        assertTrue(gv().getMisPublicaciones().isEmpty());
    }

    @Test
    public void statusDialogSendsTheChosenStatusAndReloads() throws Exception {
        open(maria());
        filter("Suspendido");
        row(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(
                Arrays.asList("Oficina en torre empresarial de Los Palos Grandes", "Status actual: Suspendido")));
        Spinner nuevo = dialog.findViewById(R.id.spinner_status);
        // Index 3 of the dialog's spinner is "Pendiente a Compra", as the next line asserts.
        nuevo.setSelection(3);
        assertEquals("Pendiente a Compra", nuevo.getSelectedItem());
        dialog.findViewById(R.id.btn_status).performClick();
        // The dialog closes on the tap, before the answer arrives; the toast is awaited
        // afterwards.
        assertFalse(dialog.isShowing());
        waitFor(() -> "Status Cambiado Correctamente".equals(lastToast()));
        // server.publicacion reads the server's stored record, which proves the request reached it
        // with the chosen status.
        assertEquals("Pendiente a Compra", server.publicacion("AV105").getString("status"));
        // the reload brings the new status: the Suspendido filter is now empty
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        filter("Pendiente a Compra");
        assertEquals("[Pendiente a Compra]", shown());
        assertTrue(texts(row(0)).contains("Oficina en torre empresarial de Los Palos Grandes"));
    }

    @Test
    public void aTapOpensTheDialogOnlyForSuspendidoAnuladoAndPendiente() throws Exception {
        // Two listings are moved to Anulado and Pendiente a Compra before the screen loads, so
        // each status that opens the dialog has a row.
        assertEquals("TRUE", get("http://127.0.0.1:8787/status?cod=AV102&cid=71&status=Anulado"));
        assertEquals("TRUE", get("http://127.0.0.1:8787/status?cod=AV108&cid=71&status=Pendiente%20a%20Compra"));
        open(maria());
        Application app = RuntimeEnvironment.getApplication();
        for (String status : Arrays.asList("Suspendido", "Anulado", "Pendiente a Compra")) {
            filter(status);
            Dialog before = ShadowDialog.getLatestDialog();
            row(0).performClick();
            // A different latest dialog shows that the tap opened one. The later check on the next
            // started activity shows that no detail screen opened as well.
            assertTrue(status, ShadowDialog.getLatestDialog() != before);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Status actual: " + status));
            ShadowDialog.getLatestDialog().dismiss();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        filter("Activo");
        Dialog before = ShadowDialog.getLatestDialog();
        row(0).performClick();
        // An Activo row opens no dialog. It starts DetallesMisPub, and before that it stores the
        // listing code, the company and the parent in GlobalsVar.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        Intent detalles = shadowOf(app).getNextStartedActivity();
        assertEquals(DetallesMisPub.class.getName(), detalles.getComponent().getClassName());
        assertEquals("AV101", gv().getDeta_codigo());
        assertEquals("71", gv().getDeta_empresa());
        assertEquals("7", gv().getDeta_padre());
    }

    @Test
    public void statusChangeReportsOtherAnswersAndNoAnswer() throws Exception {
        open(maria());
        filter("Suspendido");
        server.stop();
        // a server that answers something other than TRUE
        Thread t = answerOnce("FALSE\n");
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_status).performClick();
        waitFor(() -> "NULL-102".equals(lastToast()));
        // Joining ensures the one-shot thread has finished, so the next request finds no listener.
        t.join(5000);
        // nothing listening
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_status).performClick();
        waitFor(() -> "NULL-103".equals(lastToast()));
    }

    @Test
    public void multiSelectSharesOnlyWhileActivoIsChosen() throws Exception {
        open(maria());
        View bar = mp.findViewById(R.id.rl_mispub_multiples);
        // With every status shown, a long press does not enter multi-select.
        row(0).performLongClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(gv().isSelected_multiple_mispub());

        filter("Activo");
        row(0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.rl_circle_list1).getVisibility());
        // Three taps on the second row toggle its mark on, off and on again. An odd count leaves
        // it selected, so the share text lists AV101 and AV102.
        row(1).performClick();
        row(1).performClick();
        row(1).performClick();
        final RecyclerView.Adapter<?> shared = rv.getAdapter();
        mp.findViewById(R.id.rl_mispub_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text has a header with the user's name, then one link per selected listing.
        // Each link is built from company_padre, the code and company_id, and it carries the
        // parent and the user id as query values.
        assertEquals("Inmoclicks:\nMaria Gonzalez Te ha compartido los siguientes Inmuebles:"
                        + "\n\nhttp://127.0.0.1:8787/ficha/7/AV101/71?compartirpadre=7&compartirid=12"
                        + "\n\nhttp://127.0.0.1:8787/ficha/7/AV102/71?compartirpadre=7&compartirid=12",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing also leaves multi-select mode and clears the flag in GlobalsVar.
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(gv().isSelected_multiple_mispub());

        // sharing fetches again; then cancel clears the marks and fetches again
        waitFor(() -> rv.getAdapter() != shared && rv.getChildCount() > 0);
        row(0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        final RecyclerView.Adapter<?> marked = rv.getAdapter();
        mp.findViewById(R.id.rl_mispub_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(gv().isSelected_multiple_mispub());
        waitFor(() -> rv.getAdapter() != marked && rv.getChildCount() > 0);
        // After cancel and the new fetch, the first row's selection circle is hidden again.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.rl_circle_list1).getVisibility());
    }
}
