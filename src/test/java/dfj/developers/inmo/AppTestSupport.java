package dfj.developers.inmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * What every test needs: the stand-in server on its port with fresh data, empty singletons (the
 * app keeps its session and search in static fields), Picasso's provider, and a way to let the
 * AsyncTasks finish.
 */
public abstract class AppTestSupport {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        reset(GlobalsVar.class, "instance");
        reset(LogData.class, "instance");
        Field lista = GlobalsVar.class.getDeclaredField("lista_inmuebles");
        lista.setAccessible(true);
        lista.set(null, new ArrayList<Inmueble>());
        // Another test JVM on this machine may hold the port for the length of one test.
        long end = System.currentTimeMillis() + 300_000;
        while (server == null) {
            try {
                server = StandInServer.start(8787);
            } catch (java.io.UncheckedIOException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
        // Android creates manifest providers at start; Robolectric only on first use.
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("dfj.developers.inmo.com.squareup.picasso");
        if (client != null) {
            client.close();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Restarts the stand-in server on a copy of data.json where the listing has these key/value pairs. */
    protected void restartWithListing(String codigo, String... keyValues) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA_PATH)),
                StandardCharsets.UTF_8));
        JSONArray pubs = data.getJSONArray("publicaciones");
        for (int i = 0; i < pubs.length(); i++) {
            JSONObject p = pubs.getJSONObject(i);
            if (p.getString("Codigo").equals(codigo)) {
                for (int k = 0; k < keyValues.length; k += 2) {
                    p.put(keyValues[k], keyValues[k + 1]);
                }
            }
        }
        File changed = File.createTempFile("data", ".json");
        Files.write(changed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty(StandInServer.DATA_PROPERTY, changed.getPath());
        try {
            server = StandInServer.start(8787);
        } finally {
            System.clearProperty(StandInServer.DATA_PROPERTY);
            changed.delete();
        }
    }

    /** Answers the next request on the stopped stand-in's port once, with this body. */
    protected static Thread answerOnce(String body) throws Exception {
        final ServerSocket other = new ServerSocket(8787);
        Thread t = new Thread(() -> {
            try (ServerSocket o = other; Socket s = o.accept(); OutputStream out = s.getOutputStream()) {
                s.getInputStream().read(new byte[4096]);
                byte[] b = body.getBytes("UTF-8");
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(b);
            } catch (Exception ignored) {
                // the test fails on what the app shows
            }
        });
        t.start();
        return t;
    }

    /** Logs in as the app does after a found user. */
    protected static void login(User user) {
        GlobalsVar.getInstance().setLogin(true, user);
        LogData.getInstance().setLogeado(true);
    }

    /** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the requests in flight finish and their results reach the screen. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts MainActivity as the launcher does and waits for its first screen. */
    protected static MainActivity startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.conten_main) != null);
        return main;
    }

    /** Every text shown under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
