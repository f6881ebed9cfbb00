/*
 * Robolectric test that builds a MiddleBubble from a hand-made attribute set. It checks the title,
 * date and location texts, the image's layout width, and that an image drawable is set.
 */
package com.example.kebuac.meetmapperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bubble view takes the event's texts and image size from its XML attributes. */
@RunWith(RobolectricTestRunner.class)
public class MiddleBubbleTest {

    @Test
    public void attributesFillTheBubble() {
        // A plain Activity that is set up supplies the Context the bubble is built in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The width is given as "64px", which is in pixels, so the expected layout width is 64
        // with no density scaling.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.eventTitle, "AIWW 2017")
                .addAttribute(R.attr.eventDate, "20-21 September")
                .addAttribute(R.attr.eventLocation, "Barcelona")
                .addAttribute(R.attr.imageWidth, "64px")
                .build();

        MiddleBubble bubble = new MiddleBubble(activity, attrs);

        assertEquals("AIWW 2017", ((TextView) bubble.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("20-21 September", ((TextView) bubble.findViewById(R.id.eventDate)).getText().toString());
        assertEquals("Barcelona", ((TextView) bubble.findViewById(R.id.eventLocation)).getText().toString());
        assertEquals(64, bubble.findViewById(R.id.eventImage).getLayoutParams().width);
        // This only checks that some drawable is set, not which one.
        assertNotNull(((ImageView) bubble.findViewById(R.id.eventImage)).getDrawable());
    }
}
