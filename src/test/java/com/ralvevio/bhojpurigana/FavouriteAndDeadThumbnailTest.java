/*
 * Checks the favourite heart on the Most liked tab. Also checks that videos whose thumbnails no
 * longer load are reported to the stub and dropped from each list that shows them. The stub
 * records favourites as "userId/ycode" and dead ycodes in the sets these tests watch.
 */
package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.ui.activities.CategoryMoreActivity;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;
import com.ralvevio.bhojpurigana.ui.activities.VideoPlayActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class FavouriteAndDeadThumbnailTest extends AppTestBase {

    /**
     * Drawables loaded from the same resource share a constant state, so comparing the states
     * tells whether the view shows that resource.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    @Test
    public void theHeartTogglesTheUsersFavourite() throws Exception {
        RecyclerView list = openTab(R.string.most_liked);
        waitFor(() -> count(list) > 0);
        ImageView heart = list.getChildAt(0).findViewById(R.id.ivFav);
        assertTrue(shows(heart, R.drawable.ic_favorite_border_black_24dp));

        // The first row is tapped twice, once to add the favourite and once to remove it; its
        // views are looked up again each time because the list may rebind the row.
        heart.performClick();
        waitFor(() -> !stub.favourites.isEmpty());
        assertTrue(shows((ImageView) list.getChildAt(0).findViewById(R.id.ivFav), R.drawable.ic_favorite_black_24dp));
        assertEquals(Collections.singleton(MainActivity.userId + "/yc13"), stub.favourites);

        list.getChildAt(0).findViewById(R.id.ivFav).performClick();
        waitFor(() -> stub.favourites.isEmpty());
        assertTrue(stub.favourites.isEmpty());
        assertTrue(shows((ImageView) list.getChildAt(0).findViewById(R.id.ivFav), R.drawable.ic_favorite_border_black_24dp));
    }

    /** Waits for the two reports, checks them and the rows left, and forgets them for the next list. */
    private void assertGoneAreRemoved(RecyclerView list, String... titles) throws Exception {
        // Each list reports the same two dead ycodes, so the check waits until both have arrived.
        waitFor(() -> stub.deleted.size() >= 2);
        assertEquals(new HashSet<>(Arrays.asList("yc21", "yc23")), stub.deleted);
        assertEquals(Arrays.asList(titles), titles(list));
        // Cleared so that the next list's reports are counted from zero.
        stub.deleted.clear();
    }

    @Test
    @Config(qualifiers = "w800dp-h800dp") // room for every row, so that all thumbnails load at once
    public void onlyVideosWhoseThumbnailsAreGoneAreReportedAndRemoved() throws Exception {
        // Category 3 is checked in three places: its More page, the player's list of the same
        // category, and its row on Home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryMoreActivity.class)
                .putExtra("catid", "3").putExtra("name", "Shaadi Geet");
        assertGoneAreRemoved(Robolectric.buildActivity(CategoryMoreActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView), SHAADI);

        intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoid", "yc20").putExtra("title", "Dulha Ke Sehra").putExtra("categoryid", "3");
        assertGoneAreRemoved(Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView), SHAADI);

        RecyclerView home = openTab(R.string.home);
        waitFor(() -> count(home) > 0);
        // Home's third row is this category, and only the first three live titles appear in its
        // inner list.
        assertGoneAreRemoved(home.getChildAt(2).findViewById(R.id.recyclerView), Arrays.copyOf(SHAADI, 3));
    }

    /** Shaadi Geet's live videos, in order. */
    private static final String[] SHAADI = {"Dulha Ke Sehra", "Mehandi Lagaibe", "Baraat Aail Duaare", "Sohar Geet", "Kohbar Ke Geet"};
}
