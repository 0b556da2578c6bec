/*
 * The start, not a test (surefire runs it only when asked by name): runs the real app in its host, Robolectric,
 * against the back-end stand-in (Backend), as it starts on a device: the stand-in first, then the Application,
 * then MainActivity on a 1920x1080 landscape screen with native graphics, the main looper run in real time.
 *
 *   mvn -q initialize && mvn test -Dtest=StartApp -Dstart.seconds=120 -Dstart.data=stubs/data
 *
 * It writes a PNG of the window into target/start/ at each screen change and at the end (with the view tree beside
 * it in a -views.txt file), and prints the app's log ([app]) and the stand-in's log ([backend]) as they come, also
 * kept in target/start/app.log and backend.log. When the data's backend.json names claim_after_seconds, the
 * enrolment code is claimed that long after it is issued, as an operator would. Robolectric draws no video frame
 * and no web page: the players' events in the log (and the view tree files) show them.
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
import org.robolectric.shadows.ShadowChoreographer;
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
        File[] old = OUT.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".txt") || name.endsWith(".log"));
        if (old != null) for (File file : old) file.delete();
        PrefixStream appLog = new PrefixStream("[app] ", new File(OUT, "app.log"));
        ShadowLog.stream = new PrintStream(appLog, true, StandardCharsets.UTF_8);
        say("running the app for " + seconds + " s with data " + dataDir.getAbsolutePath());

        // An exception no code catches would close the app on a device; here it is shown, and the run goes on.
        java.util.concurrent.atomic.AtomicInteger uncaught = new java.util.concurrent.atomic.AtomicInteger();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            uncaught.incrementAndGet();
            say("uncaught exception in thread \"" + thread.getName() + "\" (a device would close the app):");
            error.printStackTrace(System.out);
        });

        // Frames come when the clock reaches them, so animations run in real time (by default Robolectric moves
        // the clock on by a frame whenever a frame is asked for, and a 5 s animation ends at once).
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        // appMs is the app's time: the main looper's clock follows the wall clock, except while a PNG is made.
        long appMs = 0;
        long last = System.nanoTime();
        String shown = null;
        String seen = null;
        long seenSince = 0;
        long changedSince = -1;
        String claimCode = null;
        long claimAt = -1;
        int shots = 0;
        Throwable crash = null;
        while (crash == null && appMs < seconds * 1000) {
            long now = System.nanoTime();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.NANOSECONDS);
            } catch (Throwable e) {
                crash = e;
            }
            appMs += (now - last) / 1_000_000;
            last = now;
            if (claimAfterMs >= 0 && claimCode == null && backend.lastCode() != null) {
                claimCode = backend.lastCode();
                claimAt = appMs + claimAfterMs;
                say("code " + claimCode + " issued; claiming it in " + claimAfterMs / 1000 + " s");
            }
            if (claimAt >= 0 && appMs >= claimAt) {
                claimAt = -1;
                say("claiming code " + claimCode);
                backend.claim(claimCode);
            }
            // A screen change is photographed once it has held for 300 ms (so not in the middle of a transition),
            // or after 2 s of continuous change.
            String screen = describe(activity);
            if (!screen.equals(seen)) {
                seen = screen;
                seenSince = appMs;
            }
            if (screen.equals(shown)) {
                changedSince = -1;
            } else {
                if (changedSince < 0) changedSince = appMs;
                if ((appMs - seenSince >= 300 || appMs - changedSince >= 2000) && shots < 500) {
                    shown = screen;
                    changedSince = -1;
                    shot(activity, ++shots, appMs, fragments(activity));
                    last = System.nanoTime();
                }
            }
            Thread.sleep(10);
        }
        if (crash != null) {
            say("the main looper threw, the app stops here:");
            crash.printStackTrace(System.out);
        }
        shot(activity, ++shots, appMs, "end");
        try {
            controller.pause().stop().destroy();
        } catch (Throwable e) {
            say("closing the activity threw:");
            e.printStackTrace(System.out);
        }
        ShadowLog.stream = System.out;
        appLog.close();

        Files.write(new File(OUT, "backend.log").toPath(), backend.log());
        Files.write(new File(OUT, "app-uploaded.log").toPath(), backend.appLogs());
        say("logs: target/start/app.log (the app's android.util.Log), target/start/backend.log (the stand-in), "
            + "target/start/app-uploaded.log (" + backend.appLogs().size() + " entries the app sent on its log topic)");
        say(shots + " PNGs in " + OUT.getAbsolutePath() + "; uncaught exceptions: " + uncaught.get());
        Thread.setDefaultUncaughtExceptionHandler(null);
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

    /** The view tree beside each PNG: what is on screen where Robolectric draws nothing (video, web page). */
    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                out.append(" #").append(view.getId());
            }
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
            .append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ').append(view.getWidth())
            .append('x').append(view.getHeight()).append(']');
        if (view.getRotation() != 0) out.append(" rotation=").append(view.getRotation());
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ImageView) out.append(" drawable=").append(((ImageView) view).getDrawable());
        if (view instanceof android.widget.ProgressBar) out.append(" progress=").append(((android.widget.ProgressBar) view).getProgress());
        out.append('\n');
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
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

    private static void shot(Activity activity, int number, long appMs, String name) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1920;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1080;
        File file = new File(OUT, String.format("%03d-%05.1fs-%s.png", number, appMs / 1000.0, name));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            decor.draw(canvas);
            // Robolectric's native PNG encoder stores the pixels uncompressed at quality 100; 0 compresses.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            StringBuilder tree = new StringBuilder();
            dump(decor, "", tree);
            Files.writeString(new File(OUT, file.getName().replace(".png", "-views.txt")).toPath(), tree);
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
