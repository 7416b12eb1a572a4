package com.elmedor.cebo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elmedor.cebo.MainActivity;
import com.elmedor.cebo.nativecore.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the game as Android does, under Robolectric: the process with TouchApplication (created by
 * Robolectric from the manifest) and the manifest's content providers, then MainActivity from the
 * launcher intent, driven to resumed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** Creates the manifest's content providers, highest initOrder first, as the system does. */
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Highest initOrder first. Providers with equal order keep their manifest order, since
        // Arrays.sort on objects is stable.
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo info : providers) {
            // Creating from the manifest's ProviderInfo gives each provider its declared entry,
            // authority included.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /**
     * The launcher's start of the game: the process first, then MainActivity, resumed, on a display
     * turned to the landscape the manifest asks for.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        // Set before any provider or activity exists, so all are created in landscape rather than
        // turned later by a configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        // The process starts its providers before any activity, so they come first here too.
        installProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Runs what the start posted to the main looper before the controller is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        System.out.println("Calls into the native core:");
        Map<String, Integer> seen = new HashMap<>();
        for (String name : NativeCalls.names()) {
            // Counts how often each name has come up, so the nth call of a name prints its nth
            // recorded arguments. For example, the names a, b, a print a[0], b[0], a[1].
            int index = seen.merge(name, 1, Integer::sum) - 1;
            System.out.println("  " + name + " " + Arrays.deepToString(NativeCalls.of(name).get(index)));
        }
        View window = activity.getWindow().getDecorView();
        // At least 1x1: createBitmap rejects a zero width or height, which a window not yet laid
        // out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start/game.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write fails the run, so a missing image cannot go unnoticed.
            throw new AssertionError(e);
        }
        System.out.println("Window saved to " + png.getAbsolutePath());
    }
}
