/*
 * Robolectric tests of the AddCliente form, reached from Perfil's add-client row with a logged-in
 * user. open waits for the three cascading zone spinners to fill from the server. Choosing a state
 * or municipality reloads the lists below it asynchronously, so each choice is followed by
 * waitFor. The tests type the fields with fill and press save, then read what the server stored
 * through server.clientes(); entry 0 is already there before any save.
 */
package dfj.developers.inmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 17: a new client, with the zone spinners from link_zonas. */
@RunWith(RobolectricTestRunner.class)
public class AddClienteTest extends AppTestSupport {

    private AddCliente a;
    private Spinner edo, mun, par;

    /** Opens the form from Perfil's add-client row and waits for the zones. */
    private void open() throws Exception {
        // Perfil's add-client row needs a session, and login sets the singletons as a real login
        // does.
        login(MisPublicacionesTest.maria());
        MainActivity main = startMain();
        main.findViewById(R.id.llbtn_perfil_add_cli).performClick();
        Intent intent = nextStarted(main);
        assertEquals(AddCliente.class.getName(), intent.getComponent().getClassName());
        a = Robolectric.buildActivity(AddCliente.class, intent).setup().get();
        edo = a.findViewById(R.id.spinner_estado);
        mun = a.findViewById(R.id.spinner_municipio);
        par = a.findViewById(R.id.spinner_parroquia);
        // The parish spinner is the last of the chain to fill, so a count above zero shows the
        // zone requests are done.
        waitFor(() -> par.getAdapter() != null && par.getCount() > 0);
    }

    private static List<String> items(Spinner s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            out.add(s.getItemAtPosition(i).toString());
        }
        return out;
    }

    private void choose(Spinner s, String item) throws Exception {
        // The item must be in the spinner's current list; indexOf gives its position there.
        s.setSelection(items(s).indexOf(item));
    }

    private void fill(String nombre, String apellido, String rif, String mail, String tel, String des) {
        ((EditText) a.findViewById(R.id.et_addCli_nom)).setText(nombre);
        ((EditText) a.findViewById(R.id.et_addCli_ape)).setText(apellido);
        ((EditText) a.findViewById(R.id.et_addCli_rif)).setText(rif);
        ((EditText) a.findViewById(R.id.et_addCli_email)).setText(mail);
        ((EditText) a.findViewById(R.id.et_addCli_tel)).setText(tel);
        ((EditText) a.findViewById(R.id.et_addCli_des)).setText(des);
    }

    private void save() {
        a.findViewById(R.id.btn_addCli_save).performClick();
    }

    @Test
    public void savesANewClientWithTheChosenZone() throws Exception {
        open();
        // With no choice made, the first state is selected, and its municipality and parishes load
        // with it.
        assertEquals("[Distrito Capital, Miranda, Carabobo, Nueva Esparta, Zulia, Mérida, Amazonas, Apure]", items(edo).toString());
        assertEquals("[Libertador]", items(mun).toString());
        assertEquals("[Catedral, El Paraiso, El Recreo, San Pedro, Sucre]", items(par).toString());
        choose(edo, "Miranda");
        waitFor(() -> items(mun).contains("Chacao") && items(par).contains("El Cafetal"));
        assertEquals("[Baruta, Chacao, Los Salias, Sucre]", items(mun).toString());
        choose(mun, "Sucre");
        waitFor(() -> items(par).contains("Petare"));
        assertEquals("[Leoncio Martinez, Petare]", items(par).toString());
        choose(par, "Petare");

        fill("Ana María", "Pérez", "12345678", "ana.perez+1@correo.example", "0414-555.00.00", "Casa & jardín, 50% inicial");
        ((EditText) a.findViewById(R.id.et_addCli_urb)).setText("La Urbina");
        save();
        // GUARDADO is the success toast, and the form then finishes itself.
        waitFor(() -> "GUARDADO".equals(lastToast()));
        assertTrue(a.isFinishing());
        // Index 1, because the server's data already holds one client before the test saves.
        JSONObject c = server.clientes().getJSONObject(1);
        // Typed text reaches the server unchanged, including accents, the plus sign, the ampersand
        // and the percent sign, while the rif gains a leading V. The fields after the urbanization
        // are ones the test never types.
        assertEquals("Ana María|Pérez|V12345678|ana.perez+1@correo.example|0414-555.00.00|Casa & jardín, 50% inicial"
                        + "|Miranda|Sucre|Petare|La Urbina|C|null||12|7|71",
                c.getString("nombre") + "|" + c.getString("apellido") + "|" + c.getString("rif") + "|" + c.getString("mail")
                        + "|" + c.getString("telefono") + "|" + c.getString("descripcion") + "|" + c.getString("estado")
                        + "|" + c.getString("ciudad") + "|" + c.getString("parroquia") + "|" + c.getString("urbanizacion")
                        + "|" + c.getString("tipo") + "|" + c.getString("formaj") + "|" + c.getString("dir")
                        + "|" + c.getString("user") + "|" + c.getString("cp") + "|" + c.getString("cid"));
    }

    @Test
    public void aZoneWithoutMunicipalitiesOrParishesOrNoZonesAtAllStillSave() throws Exception {
        open();
        choose(edo, "Amazonas");
        // Amazonas has no municipalities, so the municipality spinner empties; Apure has one but
        // no parishes.
        waitFor(() -> mun.getCount() == 0);
        choose(edo, "Apure");
        waitFor(() -> items(mun).contains("San Fernando") && par.getCount() == 0);
        fill("Luis", "Rojas", "7654321", "luis@correo.example", "0416-555.11.22", "Busca finca");
        save();
        waitFor(() -> "GUARDADO".equals(lastToast()));
        JSONObject c = server.clientes().getJSONObject(1);
        // A missing parish is stored as an empty string.
        assertEquals("Apure|San Fernando|", c.getString("estado") + "|" + c.getString("ciudad") + "|" + c.getString("parroquia"));

        // link_zonas gives no answer: the form opens with empty spinners and saves without a zone
        server.stop();
        // Built with no intent while the server is down, so the zone request fails; settle lets
        // that failure finish before the server comes back.
        a = Robolectric.buildActivity(AddCliente.class).setup().get();
        settle();
        server = StandInServer.start(8787);
        fill("Eva", "Mora", "999", "eva@correo.example", "0424", "Alquila");
        save();
        // A freshly started server holds only its initial client again, so this save becomes the
        // second entry.
        waitFor(() -> server.clientes().length() == 2);
        c = server.clientes().getJSONObject(1);
        assertEquals("Eva||", c.getString("nombre") + "|" + c.getString("estado") + "|" + c.getString("parroquia"));
    }

    @Test
    public void requiredFieldsAndServerAnswers() throws Exception {
        open();
        String[] values = {"Ana", "Perez", "123", "a@b.example", "0414", "Busca casa"};
        // Blanks each required field in turn; every save must stop at the form's check with the
        // same toast.
        for (int empty = 0; empty < values.length; empty++) {
            String[] v = values.clone();
            v[empty] = "";
            fill(v[0], v[1], v[2], v[3], v[4], v[5]);
            // Cleared so lastToast shows this save's toast and not one left from the previous
            // pass.
            ShadowToast.reset();
            save();
            assertEquals("* Campos Obligatorios", lastToast());
        }
        settle();
        // Still only the initial client, so none of the six saves reached the server.
        assertEquals(1, server.clientes().length());

        // the server refuses a blank name: its first line is not TRUE
        fill("   ", "Perez", "123", "a@b.example", "0414", "Busca casa");
        save();
        // Spaces get past the form's own emptiness check, but the server refuses them, so the form
        // shows NULL-102 and stays open.
        waitFor(() -> "NULL-102".equals(lastToast()));
        assertFalse(a.isFinishing());
        assertEquals(1, server.clientes().length());

        server.stop();
        fill("Ana", "Perez", "123", "a@b.example", "0414", "Busca casa");
        save();
        // With the server down the request fails, and the form shows NULL-103 and stays open.
        waitFor(() -> "NULL-103".equals(lastToast()));
        assertFalse(a.isFinishing());
    }
}
