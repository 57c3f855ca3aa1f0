/*
 * Opens VideoPlayActivity directly with the extras a row tap would send, checks that the web view
 * loads that video's embed URL and the toolbar shows its title, then waits for the category's
 * video list and taps a row.
 */
package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ralvevio.bhojpurigana.ui.activities.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoPlayTest extends AppTestBase {

    @Test
    public void playsTheVideoAndListsItsCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoid", "yc13").putExtra("title", "Kaanch Hi Baans Ke Bahangiya").putExtra("categoryid", "2");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/embed/yc13", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Kaanch Hi Baans Ke Bahangiya", activity.getSupportActionBar().getTitle());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        assertEquals(7, count(list));

        // A row tap reloads this activity's own web view and title instead of starting another
        // activity, so the last loaded URL and the title change in place.
        list.getChildAt(1).findViewById(R.id.cardView).performClick();
        assertEquals("https://www.youtube.com/embed/yc14", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Uga Ho Suruj Dev", activity.getSupportActionBar().getTitle());
    }
}
