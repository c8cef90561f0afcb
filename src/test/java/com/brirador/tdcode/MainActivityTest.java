package com.brirador.tdcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int swatch(ImageView image) {
        return ((ColorDrawable) image.getBackground()).getColor() & 0xffffff;
    }

    @Test
    public void mainScreenOpensWithDefaults() {
        assertEquals("", activity.tdTextEdit.getText().toString());
        assertEquals("ffffff", activity.backRgbEdit.getText().toString());
        assertEquals("300", activity.tdSizeEdit.getText().toString());
        assertEquals(200, activity.tdSeekBar.getProgress());
        assertEquals(0xffffff, swatch(activity.backImage));
    }
}
