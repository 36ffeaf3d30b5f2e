package dkdk.kka.ikd.aaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: a fresh AppData, as in a new process, and the stand-in server; helpers
 * that run the app in Robolectric as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    StandInServer server;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Field instance = AppData.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new StandInServer("tvcatalogpages");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in's files, with one of them replaced. */
    void serve(String name, String text) throws Exception {
        server.stop();
        for (File f : new File("stubs/standin").listFiles()) {
            Files.copy(f.toPath(), folder.getRoot().toPath().resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(folder.getRoot().toPath().resolve(name), text);
        server = new StandInServer(folder.getRoot().toPath(), "tvcatalogpages");
    }

    /** Steps the main looper (and its delayed messages) until the condition holds, 20 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The first column of a query on the app's database, a string a row. */
    static java.util.List<String> column(android.content.Context context, String sql) {
        java.util.List<String> values = new java.util.ArrayList<>();
        android.database.sqlite.SQLiteDatabase db = context.openOrCreateDatabase("dbisupandowns", 0, null);
        android.database.Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        db.close();
        return values;
    }

    /** The next activity of this type that the given one started, created and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) throw new AssertionError("no " + type.getSimpleName() + " started");
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The next started intent with this action, skipping the others. */
    static Intent nextStarted(Activity from, String action) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) throw new AssertionError("no " + action + " started");
        } while (!action.equals(next.getAction()));
        return next;
    }

    /** A view under root that shows the text, or null. */
    static android.view.View findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Splash, then MainActivity once the first list is shown. */
    static MainActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(() -> main.videoListAdapter != null && main.videoListAdapter.getCount() > 0);
        return main;
    }
}
