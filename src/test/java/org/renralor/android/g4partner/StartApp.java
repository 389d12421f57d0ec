package org.renralor.android.g4partner;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The program's start, with Robolectric as its host (not part of the test run): starts the stub
 * server, launches MainActivity as a new user who goes on through the permissions, the information
 * dialog and the terms, lets it settle, writes target/screenshot.png and prints the texts on screen.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "hu-rHU-w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        ConnUtils.setServerUrl("http://localhost:" + server.getPort());
        try {
            MainActivity activity = MainActivityTest.launch();
            settle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    printTexts("Párbeszédablak", dialog.getWindow().getDecorView());
                    dialog.dismiss();
                }
            }
            View accept = activity.findViewById(R.id.btnAccept);
            if (accept != null && accept.getVisibility() == View.VISIBLE) {
                printTexts("Felhasználási feltételek", activity.getWindow().getDecorView());
                accept.performClick();
            }
            settle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // The banner slider turns to its page only as frames are drawn and its clock runs.
            for (int i = 0; i < 5; i++) {
                screen.draw(new Canvas(bitmap));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts("Kezdőképernyő", screen);
            System.out.println("Képernyőkép: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lets the background work (catalogue sync, banners) finish and the main thread run what it posted. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idleMainLooper();
        }
    }

    private static void printTexts(String title, View root) {
        System.out.println("== " + title + " ==");
        print(root);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
