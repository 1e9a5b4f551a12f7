package cn.net.prisanex.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import cn.net.prisanex.kehu.model.UserModel;
import cn.net.prisanex.kehu.utils.GsonUtil;
import cn.net.prisanex.kehu.utils.SPUtils;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the screens against the API server stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick any free port; port() reports the one actually bound, and
        // the next line builds the base URL from it.
        server = new ApiServer(0, Paths.get("stubs/server/data.properties"));
        System.setProperty("kehu.api", "http://localhost:" + server.port() + "/index.php/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the main looper run the server's answers until done holds. */
    protected static void await(BooleanSupplier done) {
        // Polls every 10 ms for up to 10 s. Each loop idles the main looper, which runs the
        // callbacks the server's answers posted there, so done can turn true only between idles.
        // On time-out the error carries the latest toast, since the screens report their outcome
        // that way.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void awaitToast(String text) {
        // Only the latest toast is compared, so awaiting the same text twice in a row would return
        // at once on the earlier toast.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that "from" started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the last started screen is another class. getNextStartedActivity also takes
        // the intent off Robolectric's list, so each start can be followed only once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static UserModel savedUser() {
        // The tests expect null here while nobody is signed in.
        return (UserModel) SPUtils.readObject(App.mApp, "usermodel");
    }

    /** Builds the app's engine on a path the server does not serve, so every call answers HTTP 404. */
    protected static void serverAnswersNotFound() {
        String api = System.getProperty("kehu.api");
        System.setProperty("kehu.api", api.replace("/index.php/", "/gone/"));
        // The property differs only while onCreate runs, so whatever onCreate builds keeps the
        // /gone/ path, which the JDK server answers with 404 because only /index.php/ has a
        // handler. Later reads of the property see the working URL again.
        App.mApp.onCreate();
        System.setProperty("kehu.api", api);
    }

    /** Saves the seeded partner as the signed-in user, as LoginActivity does. */
    protected static void signInPartner() {
        SPUtils.saveObject(App.mApp, "usermodel", GsonUtil.jsonToUserBean(
                "{\"user_id\":\"1\",\"mobile\":\"13800000001\",\"nickname\":\"合伙人\",\"user_type\":\"2\",\"alipay\":\"partner@pay.example\"}"));
    }
}
