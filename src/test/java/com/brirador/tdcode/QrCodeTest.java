/*
 * End-to-end Robolectric tests of QR generation against the local server in qrapi. The class first
 * makes that server the JVM's HTTP proxy, and each test then opens a fresh activity with TYPED
 * already entered. generate() presses the make button and waits for the result dialog. image()
 * takes the bitmap out of that dialog, decode() reads its content back with ZXing, and colours()
 * gathers its distinct RGB values, so the tests check what was actually drawn and saved.
 */
package com.brirador.tdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    /**
     * The ampersand, Chinese text and line break must all survive URL encoding to come back out of
     * the decoded image.
     */
    static final String TYPED = "Hi & 你好\nQR code";
    MainActivity activity;

    @BeforeClass
    public static void serve() throws Exception {
        // This runs once per class. From then on every HTTP request in this JVM goes to the
        // loopback server, so no test needs the network.
        Start.serveQrApi();
    }

    @Before
    public void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.tdTextEdit.setText(TYPED);
    }

    AlertDialog generate() throws Exception {
        AlertDialog dialog = Start.generate(activity);
        assertEquals("二维码", shadowOf(dialog).getTitle().toString());
        // The loading dialog must already be dismissed by the time the result dialog is the latest
        // one.
        assertFalse(activity.loadingDialog.isShowing());
        return dialog;
    }

    static Bitmap image(AlertDialog dialog) {
        return ((BitmapDrawable) ((ImageView) shadowOf(dialog).getView()).getDrawable()).getBitmap();
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /**
     * Alpha is masked off so each colour compares as RRGGBB.
     */
    static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                colours.add(bitmap.getPixel(x, y) & 0xffffff);
        return colours;
    }

    @Test
    public void generatesTheCodeTheFieldsAskFor() throws Exception {
        activity.tdSizeEdit.setText("400");
        activity.prosRgbEdit.setText("000080");
        activity.bordRgbEdit.setText("800000");
        activity.pointRgbEdit.setText("008000");
        Bitmap plain = image(generate());
        assertEquals(400, plain.getWidth());
        assertEquals(TYPED, decode(plain));
        // (31,31) lies just inside a 30 px quiet zone, on the outer ring of the top-left finder
        // pattern, which takes the bordRgbEdit colour.
        assertEquals(0x800000, plain.getPixel(31, 31) & 0xffffff);
        // With no gradient set, exactly four colours appear: the background, the foreground, the
        // finder frame and the finder centre.
        assertEquals(Set.of(0xffffff, 0x000080, 0x800000, 0x008000), colours(plain));

        activity.gradRgbEdit.setText("0000ff");
        // The typed CR LF comes back from the decoded image as a bare LF.
        activity.tdTextEdit.setText("50% off + #1\r\nQR");
        Bitmap shaded = image(generate());
        assertEquals("50% off + #1\nQR", decode(shaded));
        Set<Integer> shades = colours(shaded);
        // What is left after removing these colours is the gradient from 000080 to 0000ff. Each
        // value has red and green at 0 and blue between 0x80 and 0xff, and more than ten distinct
        // shades show a real blend rather than two flat colours.
        shades.removeAll(Set.of(0xffffff, 0x800000, 0x008000));
        assertTrue(shades.size() > 10);
        for (int rgb : shades)
            assertTrue(rgb >= 0x80 && rgb <= 0xff);
        assertNull(activity.tdCode.getTd("qr.topscan.com/api.php?text=QR"));
    }

    @Test
    public void checksTheFieldsBeforeAnyFetch() {
        EditText[] field = {activity.tdTextEdit, activity.backRgbEdit, activity.prosRgbEdit,
                activity.gradRgbEdit, activity.tdSizeEdit, activity.bordRgbEdit, activity.pointRgbEdit};
        String[] value = {"", "fff", "", "abc", "99", "12345", "1234567"};
        String[] toast = {"未输入内容哦…", "背景颜色格式错误哦", "前景颜色格式错误哦", "渐变颜色格式错误哦",
                "二维码大小最小100px哦", "定位点外框颜色格式错误哦", "定位点内点颜色格式错误哦"};
        for (int i = 0; i < field.length; i++) {
            activity.allInitButton.performClick();
            activity.tdTextEdit.setText(TYPED);
            // Progress 0 is 100 px, the smallest accepted size, so only the field broken next can
            // fail. For the size case, 99 then breaks that minimum.
            activity.tdSeekBar.setProgress(0);
            field[i].setText(value[i]);
            activity.tdMadeButton.performClick();
            assertEquals(toast[i], ShadowToast.getTextOfLatestToast());
            // No loading dialog was ever created, which shows that validation stopped before any
            // fetch.
            assertNull(activity.loadingDialog);
        }
    }

    @Test
    public void saveWritesThePng() throws Exception {
        AlertDialog dialog = generate();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("已保存至/sdcard/二维码生成器/"));
        // The file path is the part of the toast that follows its prefix.
        Bitmap saved = BitmapFactory.decodeFile(toast.substring("已保存至".length()));
        assertEquals(300, saved.getWidth());
        assertEquals(TYPED, decode(saved));
        assertFalse(dialog.isShowing());

        // 3000 bytes do not fit in a level-M QR code, so the server's encoder fails and answers
        // 400. Saving that result then fails.
        activity.tdTextEdit.setText("x".repeat(3000));
        generate().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheSavedImageAndKeepsTheDialog() throws Exception {
        AlertDialog dialog = generate();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("分享二维码", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(uri.getPath()).isFile());
        // Sharing leaves the result dialog attached, so the user can still save or cancel.
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
    }
}
