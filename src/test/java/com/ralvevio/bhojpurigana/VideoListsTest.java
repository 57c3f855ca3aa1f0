/*
 * Drives both video tabs against the stub server: paging on scroll, refresh after paging and after
 * the last page, each tab's sort order, the toasts for no network and for HTTP 500, and a row tap.
 * Answers come on background threads, so every check first polls with waitFor.
 */
package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.ralvevio.bhojpurigana.ui.activities.VideoPlayActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The Most liked and Popular tabs.
 */
public class VideoListsTest extends AppTestBase {

    @Test
    public void mostLikedPagesOnScrollAndStartsAgainOnRefresh() throws Exception {
        RecyclerView list = openTab(R.string.most_liked);
        waitFor(() -> count(list) > 0);
        // One page is ten rows; scrolling to row 9, the last, must append a second page, giving 20
        // rather than a swapped-in 10.
        assertEquals(10, count(list));
        assertEquals(Arrays.asList("Kaanch Hi Baans Ke Bahangiya", "Holi Khele Raghubira", "Rangwa Dalab Raja"),
                titles(list).subList(0, 3));

        list.scrollToPosition(9);
        waitFor(() -> count(list) > 10);
        assertEquals(20, count(list));

        // A refresh must drop the extra pages and load from the start again, so the count falls
        // back to one page.
        refresh(list);
        waitFor(() -> count(list) == 10);
        assertEquals(10, count(list));
        list.scrollToPosition(0);
        waitFor(() -> titles(list).get(0).startsWith("Kaanch"));
        assertEquals("Kaanch Hi Baans Ke Bahangiya", titles(list).get(0));
    }

    /** What a pull on the list's SwipeRefreshLayout calls. */
    private static void refresh(RecyclerView list) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field with no public
        // getter, so reflection reads it; calling onRefresh skips the pull gesture. The list's
        // parent must be that layout, or the cast fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    @Test
    public void bothListsKeepTheirPlaceOnScrollAndStillRefreshAfterTheLastPage() throws Exception {
        for (int title : new int[]{R.string.most_liked, R.string.popular}) {
            RecyclerView list = openTab(title);
            waitFor(() -> count(list) > 0);
            list.scrollToPosition(9);
            waitFor(() -> count(list) > 10);
            // The first visible row staying past 0 shows that appending a page did not reset the
            // scroll position.
            assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);

            list.scrollToPosition(count(list) - 1);
            waitFor(() -> count(list) > 20);
            // the page after the last is answered without "data"
            list.scrollToPosition(count(list) - 1);
            // An answer without data changes nothing on screen, so there is no condition to poll
            // for; the test lets a second pass before refreshing instead.
            long answered = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > answered);
            refresh(list);
            // Refresh must still work after the end was reached, bringing back a single page.
            waitFor(() -> count(list) == 10);
            assertEquals(10, count(list));
        }
    }

    @Test
    public void popularComesInOrderOfPlays() throws Exception {
        RecyclerView list = openTab(R.string.popular);
        waitFor(() -> count(list) > 0);
        // The stub sorts popular by plays, highest first, so these are the three most played
        // videos.
        assertEquals(Arrays.asList("Kaanch Hi Baans Ke Bahangiya", "Rang Barse Aangan Mein", "Dulha Ke Sehra"),
                titles(list).subList(0, 3));
    }

    @Test
    public void offlineShowsNoInternet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the app should toast no_internet and load no rows at all.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView list = openTab(R.string.most_liked);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(list));
    }

    @Test
    public void aFailingServerShowsSomethingWentWrong() throws Exception {
        // While failing is set, the stub answers every API request with HTTP 500, which the app
        // must report as something_went_wrong.
        stub.failing = true;
        openTab(R.string.popular);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnARowOpensTheVideo() throws Exception {
        RecyclerView list = openTab(R.string.popular);
        waitFor(() -> count(list) > 0);
        list.getChildAt(1).findViewById(R.id.tvTitle).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The second row's ycode, name and category id travel as videoid, title and categoryid.
        assertEquals("yc01", intent.getStringExtra("videoid"));
        assertEquals("Rang Barse Aangan Mein", intent.getStringExtra("title"));
        assertEquals("1", intent.getStringExtra("categoryid"));
    }
}
