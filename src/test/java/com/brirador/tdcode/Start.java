package com.brirador.tdcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app here: MainActivity in Robolectric, with the QR image service stand-in from
 * stubs/ as its HTTP proxy. It draws the main screen to target/main.png; with -Dtext it types
 * that text, presses 生成 and then 保存至本地. README: mvn -q test -Dtest=Start -Dtext=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    /** Starts the stand-in on a free loopback port and makes it the JVM's HTTP proxy. */
    static void serveQrApi() throws Exception {
        int port = qrapi.QrApiServer.serve(0).getLocalPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Presses 生成 and waits for the dialog that follows the loading one. */
    static AlertDialog generate(MainActivity activity) throws Exception {
        activity.tdMadeButton.performClick();
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != activity.loadingDialog)
                return (AlertDialog) ShadowDialog.getLatestDialog();
        }
        throw new AssertionError("no QR dialog");
    }

    @Test
    public void start() throws Exception {
        serveQrApi();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen opened, drawn to target/main.png");
        String text = System.getProperty("text");
        if (text == null)
            return;
        activity.tdTextEdit.setText(text);
        generate(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ShadowToast.getTextOfLatestToast());
    }
}
