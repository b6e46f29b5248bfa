package io.cordova.payjoy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the host is prepared and the backend's data is fresh before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void prepareHost() {
        Host.prepare();
    }

    /** Opens a screen as the system would, with the given intent's extras. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        return type.cast(Host.start(intent));
    }

    protected static <T extends Activity> T open(Class<T> type) throws Exception {
        return open(type, new Intent());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not shown: " + activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        Host.idle(Duration.ofMillis(300));
    }

    /** Touches the view as a finger does: a disabled view takes the touch and does nothing. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(Duration.ofMillis(300));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A plain HTTP server on this machine that answers every request with the body as given; stop it after use. */
    protected static HttpServer answering(String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(200, bytes.length); ex.getResponseBody().write(bytes); ex.close(); });
        server.start();
        return server;
    }

    /** Lets the app work (main looper and requests) until the condition holds, at most the given seconds. */
    protected static boolean waitUntil(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Host.idle(Duration.ofMillis(200));
        }
        return true;
    }

    /** The intent of the next screen that the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start a screen of the given class, and starts it. */
    protected static <T extends Activity> T follow(Class<T> type, int seconds) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue("not started: " + type.getSimpleName(), waitUntil(seconds, () -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        return type.cast(Host.start(found[0]));
    }

    /** All texts of the latest dialog shown, or "". */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** All texts on the screen. */
    protected static String screenText(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
