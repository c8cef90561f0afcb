/*
 * Robolectric tests for the main screen and its palette dialog. Each test starts from a freshly
 * set-up MainActivity and drives its widget fields directly: it types into edits, moves seek bars
 * and clicks buttons, then reads back text, progress, toasts and swatch colours. The helpers below
 * do shared work. One turns a swatch into a plain RGB value. Another opens the palette from a
 * choose button. A third presses a dialog button and then runs the main looper, so that posted
 * work finishes before anything is asserted.
 */
package com.brirador.tdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void open() {
        // setupActivity takes the activity through create, start and resume, so every field below
        // is bound and holds its default value before a test body runs.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    static int swatch(ImageView image) {
        // Masking with 0xffffff drops the alpha byte, so a swatch compares as plain RRGGBB. The
        // cast only holds while the background is a ColorDrawable, which is why the gradient
        // swatch is checked for null after a reset instead.
        return ((ColorDrawable) image.getBackground()).getColor() & 0xffffff;
    }

    static String text(EditText edit) {
        return edit.getText().toString();
    }

    AlertDialog palette(Button choose) {
        choose.performClick();
        // Robolectric records the last AlertDialog shown, so the palette that the click opened is
        // read back from there.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs what the click posted, such as the dialog's dismissal,
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenOpensWithDefaults() {
        assertEquals("", text(activity.tdTextEdit));
        assertEquals("ffffff", text(activity.backRgbEdit));
        assertEquals("000000", text(activity.prosRgbEdit));
        assertEquals("", text(activity.gradRgbEdit));
        assertEquals("300", text(activity.tdSizeEdit));
        // The size bar counts up from 100 px, so 300 px shows as progress 200. The quiet-zone bar
        // counts from 0, so 30 shows as 30.
        assertEquals(200, activity.tdSeekBar.getProgress());
        assertEquals("30", text(activity.margSizeEdit));
        assertEquals(30, activity.margSeekBar.getProgress());
        assertEquals(0xffffff, swatch(activity.backImage));
        assertEquals(0x000000, swatch(activity.pointImage));
    }

    @Test
    public void aboutShowsItsText() {
        shadowOf(activity).clickMenuItem(R.id.About);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关于", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("00968c"));
        assertEquals("好的", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(about, AlertDialog.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
    }

    @Test
    public void clearEmptiesTheText() {
        activity.tdTextEdit.setText("hello");
        activity.tdClearButton.performClick();
        assertEquals("", text(activity.tdTextEdit));
    }

    @Test
    public void paletteKeepsItsControlsInStep() {
        AlertDialog dialog = palette(activity.backChooseButton);
        assertEquals("调色板", shadowOf(dialog).getTitle().toString());
        // Red starts at 0, so one press gives 1 and the hex string becomes 010000.
        activity.redAddButton.performClick();
        assertEquals("1", text(activity.redEditText));
        assertEquals("010000", text(activity.rgbText));
        assertEquals(0x010000, swatch(activity.rgbImage));
        activity.greenSeekBar.setProgress(128);
        assertEquals("128", text(activity.greenEditText));
        // 300 is over the channel limit, so it gives a toast and leaves the bar at its maximum of
        // 255. Green 128 is hex 80 and blue 255 is ff, so the result is 0180ff.
        activity.blueEditText.setText("300");
        assertEquals("请输入不大于255的B值", ShadowToast.getTextOfLatestToast());
        assertEquals(255, activity.blueSeekBar.getProgress());
        assertEquals("0180ff", text(activity.rgbText));
        activity.redMinusButton.performClick();
        assertEquals("0080ff", text(activity.rgbText));

        // Preview parses the hex back into channels, so ff8000 gives red 255, green 128 and blue
        // 0.
        activity.rgbText.setText("ff8000");
        activity.previewButton.performClick();
        assertEquals("255", text(activity.redEditText));
        assertEquals(128, activity.greenSeekBar.getProgress());
        assertEquals("0", text(activity.blueEditText));
        assertEquals(0xff8000, swatch(activity.rgbImage));
        // A string that is not hex only gives a toast, and the channels keep the values from
        // ff8000.
        activity.rgbText.setText("ff80zz");
        activity.previewButton.performClick();
        assertEquals("请输入正确的RGB值", ShadowToast.getTextOfLatestToast());
        assertEquals(255, activity.redSeekBar.getProgress());

        activity.rgbText.setText("ff8000");
        // Confirming copies the palette's hex into the field of the button that opened it and
        // repaints that field's swatch.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("ff8000", text(activity.backRgbEdit));
        assertEquals(0xff8000, swatch(activity.backImage));
    }

    @Test
    public void eachChooseButtonFillsItsOwnField() {
        Button[] choose = {activity.backChooseButton, activity.prosChooseButton,
                activity.gradChooseButton, activity.bordChooseButton, activity.pointChooseButton};
        EditText[] field = {activity.backRgbEdit, activity.prosRgbEdit, activity.gradRgbEdit,
                activity.bordRgbEdit, activity.pointRgbEdit};
        ImageView[] image = {activity.backImage, activity.prosImage, activity.gradImage,
                activity.bordImage, activity.pointImage};
        // For i from 0 to 4 the text runs from 123450 to 123454. While i stays below 10 the last
        // hex digit equals i, so 0x123450 + i is the same colour.
        for (int i = 0; i < choose.length; i++) {
            AlertDialog dialog = palette(choose[i]);
            activity.rgbText.setText("12345" + i);
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals("12345" + i, text(field[i]));
            assertEquals(0x123450 + i, swatch(image[i]));
        }
        AlertDialog dialog = palette(activity.backChooseButton);
        activity.rgbText.setText("abcdef");
        // Cancel discards abcdef, so the background keeps 123450 from the first pass of the loop.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals("123450", text(activity.backRgbEdit));
    }

    @Test
    public void sizeAndQuietZoneKeepInStep() {
        activity.tdAddButton.performClick();
        assertEquals("301", text(activity.tdSizeEdit));
        activity.margMinusButton.performClick();
        assertEquals("29", text(activity.margSizeEdit));
        activity.tdSizeEdit.setText("");
        // Typing digit by digit passes through 5 and 50 before reaching 500, so the field has to
        // accept short values partway through entry. 500 px then shows as progress 400.
        for (String digit : new String[] {"5", "0", "0"})
            activity.tdSizeEdit.append(digit);
        assertEquals("500", text(activity.tdSizeEdit));
        assertEquals(400, activity.tdSeekBar.getProgress());
        activity.tdSeekBar.setProgress(0);
        // Progress 0 maps back to 100 px, the low end of the bar.
        assertEquals("100", text(activity.tdSizeEdit));
        activity.margSizeEdit.setText("45");
        assertEquals(45, activity.margSeekBar.getProgress());
        // 1500 is over the limit, so it gives a toast, and both the field and the bar are pulled
        // back to 1000 px, which is progress 900.
        activity.tdSizeEdit.setText("1500");
        assertEquals("请输入不大于1000的二维码大小", ShadowToast.getTextOfLatestToast());
        assertEquals(900, activity.tdSeekBar.getProgress());
        assertEquals("1000", text(activity.tdSizeEdit));
        activity.margSizeEdit.setText("250");
        assertEquals("请输入不大于200的二维码静区", ShadowToast.getTextOfLatestToast());
        assertEquals("200", text(activity.margSizeEdit));
    }

    @Test
    public void colourFieldRepaintsItsSwatchAtSixCharacters() {
        // Five characters are not a colour yet, so the swatch keeps its default black. A sixth
        // valid character repaints it, and a sixth invalid one leaves the last good colour.
        activity.prosRgbEdit.setText("00968");
        assertEquals(0x000000, swatch(activity.prosImage));
        activity.prosRgbEdit.setText("00968c");
        assertEquals(0x00968c, swatch(activity.prosImage));
        activity.prosRgbEdit.setText("00968g");
        assertEquals(0x00968c, swatch(activity.prosImage));
    }

    @Test
    public void resetRestoresEveryDefault() {
        activity.backRgbEdit.setText("123456");
        activity.gradRgbEdit.setText("ff0000");
        activity.tdSizeEdit.setText("500");
        activity.margSizeEdit.setText("0");
        activity.pointRgbEdit.setText("00ff00");
        activity.allInitButton.performClick();
        assertEquals("ffffff", text(activity.backRgbEdit));
        assertEquals(0xffffff, swatch(activity.backImage));
        assertEquals("", text(activity.gradRgbEdit));
        // With the gradient field emptied, its swatch has no background at all rather than a
        // colour.
        assertNull(activity.gradImage.getBackground());
        assertEquals(200, activity.tdSeekBar.getProgress());
        assertEquals("30", text(activity.margSizeEdit));
        assertEquals(0x000000, swatch(activity.pointImage));
    }
}
