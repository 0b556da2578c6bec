/*
 * The start, not a test (surefire runs it only when asked by name): runs the real app in its host, Robolectric,
 * against the back-end stand-in (Backend), as it starts on a device: the stand-in first, then the Application,
 * then MainActivity on a 1920x1080 landscape screen with native graphics, the main looper run in real time.
 *
 *   mvn -q initialize && mvn test -Dtest=StartApp -Dstart.seconds=120 -Dstart.data=stubs/data
 *
 * It writes a PNG of the window into target/start/ at each screen change and at the end, prints the app's log
 * ([app]) and the stand-in's log ([backend]) as they come, and the stand-in's log again at the end. When the data's
 * backend.json names claim_after_seconds, the enrolment code is claimed that long after it is issued, as an
 * operator would. Robolectric draws no video frame and no web page: the players' events in the log show them.
 */
package backend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivik.screachtv.components.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    private static final File OUT = new File("target/start");
    private static Backend backend;
    private static File dataDir;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Robolectric prints android.util.Log to System.out from the Application's start on.
        System.setProperty("robolectric.logging", "stdout");
        dataDir = new File(System.getProperty("start.data", "stubs/data"));
        backend = Backend.start(dataDir);
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) backend.stop();
    }

    @Test
    public void start() throws Exception {
        long seconds = Long.getLong("start.seconds", 120L);
        File options = new File(dataDir, "backend.json");
        JsonObject data = options.isFile()
            ? JsonParser.parseString(Files.readString(options.toPath())).getAsJsonObject() : new JsonObject();
        long claimAfterMs = data.has("claim_after_seconds") ? data.get("claim_after_seconds").getAsLong() * 1000 : -1;
        OUT.mkdirs();
        File[] old = OUT.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".log"));
        if (old != null) for (File file : old) file.delete();
        PrefixStream appLog = new PrefixStream("[app] ", new File(OUT, "app.log"));
        ShadowLog.stream = new PrintStream(appLog, true, StandardCharsets.UTF_8);
        say("running the app for " + seconds + " s with data " + dataDir.getAbsolutePath());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        long start = System.nanoTime();
        long last = start;
        long lastCheck = -500;
        String lastScreen = null;
        String claimCode = null;
        long claimAt = -1;
        int shots = 0;
        Throwable crash = null;
        while (crash == null) {
            long now = System.nanoTime();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.NANOSECONDS);
            } catch (Throwable e) {
                crash = e;
            }
            last = now;
            long elapsedMs = (now - start) / 1_000_000;
            if (claimAfterMs >= 0 && claimCode == null && backend.lastCode() != null) {
                claimCode = backend.lastCode();
                claimAt = elapsedMs + claimAfterMs;
                say("code " + claimCode + " issued; claiming it in " + claimAfterMs / 1000 + " s");
            }
            if (claimAt >= 0 && elapsedMs >= claimAt) {
                claimAt = -1;
                say("claiming code " + claimCode);
                backend.claim(claimCode);
            }
            if (elapsedMs - lastCheck >= 500 || elapsedMs >= seconds * 1000) {
                lastCheck = elapsedMs;
                String screen = describe(activity);
                if (!screen.equals(lastScreen) && shots < 500) {
                    lastScreen = screen;
                    shot(activity, ++shots, elapsedMs, fragments(activity));
                }
            }
            if (elapsedMs >= seconds * 1000) break;
            Thread.sleep(10);
        }
        if (crash != null) {
            say("the main looper threw, the app stops here:");
            crash.printStackTrace(System.out);
        }
        shot(activity, ++shots, (System.nanoTime() - start) / 1_000_000, "end");
        try {
            controller.pause().stop().destroy();
        } catch (Throwable e) {
            say("closing the activity threw: " + e);
        }
        ShadowLog.stream = System.out;
        appLog.close();

        Files.write(new File(OUT, "backend.log").toPath(), backend.log());
        Files.write(new File(OUT, "app-uploaded.log").toPath(), backend.appLogs());
        say("stand-in log (" + backend.log().size() + " lines, also in target/start/backend.log):");
        for (String line : backend.log()) System.out.println("  " + line);
        say("app log: target/start/app.log; entries received on the log topic: " + backend.appLogs().size()
            + " (target/start/app-uploaded.log)");
        say(shots + " PNGs in " + OUT.getAbsolutePath());
    }

    private static void say(String line) {
        System.out.println("[start] " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
    }

    /** What is on screen: the shown fragments and the visible views with their texts and images. */
    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(fragments(activity));
        View decor = activity.getWindow().getDecorView();
        describe(decor, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append('|').append(view.getClass().getSimpleName()).append(view.getWidth()).append('x')
            .append(view.getHeight());
        if (view instanceof TextView) out.append('"').append(((TextView) view).getText()).append('"');
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            out.append('@').append(drawable == null ? 0 : System.identityHashCode(drawable));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    private static String fragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
        }
        return names.isEmpty() ? "window" : String.join("+", names);
    }

    private static void fragments(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            if (!fragment.isAdded() || fragment.isHidden()) continue;
            if (!fragment.getClass().getName().startsWith("androidx.")) names.add(fragment.getClass().getSimpleName());
            fragments(fragment.getChildFragmentManager().getFragments(), names);
        }
    }

    private static void shot(Activity activity, int number, long elapsedMs, String name) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1920;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1080;
        File file = new File(OUT, String.format("%03d-%05.1fs-%s.png", number, elapsedMs / 1000.0, name));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            decor.draw(canvas);
            // Robolectric's native PNG encoder stores the pixels uncompressed at quality 100; 0 compresses.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            say("screen " + name + " -> " + file.getPath());
        } catch (Throwable e) {
            say("screen " + name + ": no PNG (" + e + ")");
        }
    }

    /** Prints each line the app logs with a tag and the time, and keeps it in a file. */
    private static final class PrefixStream extends OutputStream {
        private final String prefix;
        private final PrintStream file;
        private final StringBuilder line = new StringBuilder();
        private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();

        PrefixStream(String prefix, File file) throws java.io.IOException {
            this.prefix = prefix;
            this.file = new PrintStream(new FileOutputStream(file), true, StandardCharsets.UTF_8);
        }

        @Override
        public synchronized void close() {
            file.close();
        }

        @Override
        public synchronized void write(int b) {
            if (b != '\n') {
                bytes.write(b);
                return;
            }
            line.setLength(0);
            line.append(prefix).append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())).append(' ')
                .append(bytes.toString(StandardCharsets.UTF_8));
            bytes.reset();
            System.out.println(line);
            file.println(line.substring(prefix.length()));
        }
    }
}
