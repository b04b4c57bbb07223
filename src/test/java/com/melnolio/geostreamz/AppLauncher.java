/*
 * A single Robolectric test that runs the app end to end against StubServer and reports its first
 * screen. It polls the main looper until a toast or a fragment appears, then prints any toast, any
 * open dialog and every visible text. It also saves a bitmap of the decor view. The server is
 * always stopped, even when a step throws.
 */
package com.melnolio.geostreamz;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (see README): the host's part. Starts the server stand-in with the data shipped in
 * stubs/data, lets Robolectric create SolidIPTV and MainActivity as Android does, waits for the
 * servers' answers, then prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // The API path comes from the app's own resources, so the stub answers on the path the app
        // requests.
        StubServer server = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_path), new File("stubs/data"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // At most 200 rounds of 50 ms, about 10 s. The loop stops early once a toast or the
            // first fragment exists, and does not fail on timeout.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null
                    && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // One more pause and looper pass so that answers arriving just after the loop are
            // processed.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing skips a dialog that was already dismissed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + text(dialog.findViewById(R.id.alertTitle))
                        + " - " + text(dialog.findViewById(android.R.id.message)));
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen:");
            printTexts(root);
            // Sized to the laid-out decor view. NATIVE graphics mode is what lets draw put real
            // pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static void printTexts(View view) {
        // Only shown, non-empty text views are printed, in depth-first view order.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
