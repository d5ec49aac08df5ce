/*
 * Builds the launcher screen under Robolectric and reads its six section titles straight from the
 * list adapter. It then clicks the second entry and checks the email composer intent that the
 * click starts: SENDTO with a bare mailto: URI, a one-element recipient array, a subject and a
 * body.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheSixSectionsAndTappingEmailStartsTheComposer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The array is sized from the adapter's count, so an extra or missing section fails the
        // array comparison below rather than throwing an index error here.
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = (String) list.getAdapter().getItem(i);
        }
        assertArrayEquals(new String[] { "Website", "Email", "Podcast One", "Podcast Two", "Podcast Three", "Radio" }, titles);

        // Position 1 is "Email" in the order just asserted. getNextStartedActivity hands back the
        // intent this click recorded.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[] { "contact@example.com" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello from the app", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I have a question about the app.", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
