package com.syrira.syriraSDK.start;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the loyalty screens as the game does, under Robolectric, on a phone-sized display: the
 * replacement loyalty server, Syrira.init against it, then Syrira.showLoyalty from the host's
 * activity and the main menu it starts. Saves the loaded menu to target/start/main-menu.png, then
 * taps each offer tile, the featured offer, a spend chip and the how-to-win button, saving each
 * screen or dialog they open (target/start/tap-*.png), and last the menu turned to landscape
 * (main-menu-land.png). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyStart {

    @Test
    public void start() throws Exception {
        // Set before the server, the host and the menu are created, so every screen starts at this
        // phone size.
        RuntimeEnvironment.setQualifiers("w360dp-h740dp-port-xhdpi");
        // Stopped in the finally below, whatever fails in between.
        LoyaltyServer server = LoyaltyTestSupport.startSdk();
        try {
            // The SDK starts its menu from this activity. open reads the started intent back from
            // it.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityController<MainMenuActivity> controller = open(host);
            MainMenuActivity menu = controller.get();
            save(menu.getWindow().getDecorView(), "main-menu");

            RecyclerView tiles = menu.findViewById(R.id.recycler_view);
            for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
                // Each tap is followed by its save before the next tap, so the started intent or
                // dialog found belongs to this tap alone.
                tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
                showTapped(menu, "tap-tile-" + i);
            }
            menu.findViewById(R.id.featured_view).performClick();
            showTapped(menu, "tap-featured");
            ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.chips_view)).getChildAt(0)).getChildAt(0).performClick();
            showTapped(menu, "tap-chip");
            menu.findViewById(R.id.toolbar_how_to_win_button).performClick();
            showTapped(menu, "tap-how-to-win");

            // The portrait menu is ended first, so the landscape one opened next is the only menu
            // alive.
            menu.finish();
            controller.pause().stop().destroy();
            // Changed after the destroy, so the new menu is created in landscape rather than
            // turned.
            RuntimeEnvironment.setQualifiers("w740dp-h360dp-land-xhdpi");
            save(open(host).get().getWindow().getDecorView(), "main-menu-land");
            // Counts the requests of the whole run, both menus and every tap included.
            System.out.println(server.requests().size() + " requests reached the loyalty server.");
        } finally {
            server.stop();
        }
    }

    /** Opens the menu through the SDK and waits until its tiles and chips are shown. */
    private static ActivityController<MainMenuActivity> open(Activity host) {
        Syrira.getInstance().showLoyalty(host);
        // Under Robolectric, showLoyalty only records the intent. The menu is built from it here.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Shown and laid out before it resumes and asks for the card: the chips are sized from
        // their row's width, which the first layout pass gives (on a device it comes long before
        // the server's answer; here the answer could come first).
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, intent)
                .create().start().postCreate(null).visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Resumed and given window focus, as a device does after the first layout.
        controller.resume().postResume().windowFocusChanged(true);
        MainMenuActivity menu = controller.get();
        // Both fill only after the server's answer, so this polls until each shows at least one
        // item.
        await(() -> ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0
                && ((ViewGroup) menu.findViewById(R.id.chips_view)).getChildCount() > 0);
        // Gives the images and a layout pass time to land before the screenshot.
        settle();
        return controller;
    }

    /** Saves the screen the last tap started, or the dialog it showed; some taps open nothing. */
    private static void showTapped(MainMenuActivity menu, String name) throws Exception {
        // getNextStartedActivity consumes the intent, so a later tap never sees this one. It is
        // null when the tap started nothing.
        Intent started = shadowOf(menu).getNextStartedActivity();
        if (started != null) {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // Robolectric does not start the screen itself, so it is built and set up from the
            // intent.
            Activity activity = Robolectric.buildActivity(screen, started).setup().get();
            settle();
            save(activity.getWindow().getDecorView(), name + "-" + screen.getSimpleName());
            return;
        }
        settle();
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            // getDialog is null for a dialog fragment that is not showing, so only a shown dialog
            // is saved.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                save(((DialogFragment) fragment).requireDialog().getWindow().getDecorView(), name + "-dialog");
                ((DialogFragment) fragment).dismiss();
                settle();
                return;
            }
        }
        System.out.println(name + " opened nothing");
    }

    /** Lets the server's answers, the images and a layout pass arrive. */
    private static void settle() {
        // 40 rounds, each 100 ms of main-looper time and a 25 ms real sleep for background
        // threads: about 4 s of looper time in about 1 s of wall time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the view into target/start/NAME.png. */
    static void save(View view, String name) {
        // At least 1x1, as createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.out.println(name + " saved to " + png.getAbsolutePath());
    }
}
