/*
 * Tests CategoryMoreActivity against the stub API. They cover the first page of ten with a further
 * page loaded on scroll, asking again for a failed page on the next drag, and the rating dialog
 * shown on back. Each test opens the activity with the "catid" and "name" extras that the More
 * control sends. The stub's failing flag makes requests fail, and its feedback list records what
 * was sent.
 */
package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.ui.activities.CategoryMoreActivity;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;
import com.ralvevio.bhojpurigana.utils.Const;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoryMoreTest extends AppTestBase {

    private CategoryMoreActivity open(String catid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryMoreActivity.class)
                .putExtra("catid", catid).putExtra("name", name);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(CategoryMoreActivity.class, intent).setup().get();
    }

    /** Back, then the given stars and feedback, then Submit; returns the rating dialog. */
    private Dialog rate(CategoryMoreActivity activity, float stars, String feedback) {
        // While no rating is stored, back is expected to open the rating dialog, which then
        // becomes the latest dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.etFeedback)).setText(feedback);
        dialog.findViewById(R.id.tvSubmit).performClick();
        return dialog;
    }

    @Test
    public void showsTheCategoryPageByPage() throws Exception {
        CategoryMoreActivity activity = open("1", "Holi Geet");
        assertEquals("Holi Geet", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        // The stub's category 1 gives exactly 10 rows on the first page and 2 more after it, so
        // the later count is 12.
        assertEquals(10, count(list));
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        assertEquals("Rang Barse Aangan Mein", titles(list).get(0));

        // Showing row 9 brings the last visible row within the scroll listener's threshold of the
        // end, which requests the next page.
        list.scrollToPosition(9);
        waitFor(() -> count(list) > 10);
        assertEquals(12, count(list));
        // Checks that adding rows did not throw the list back to its top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextDrag() throws Exception {
        RecyclerView list = open("1", "Holi Geet").findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        // With the stub failing, the scroll requests a page that ends in onFailed; the fixed
        // half-second wait gives that answer time to arrive.
        stub.failing = true;
        list.scrollToPosition(9);
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        stub.failing = false;

        // The down, move and up events drag the list, which resets the listener's remembered count
        // so the same page is asked for again.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        waitFor(() -> count(list) > 10);
        assertEquals(12, count(list));
    }

    @Test
    public void submitNeedsStarsAndLowRatingsNeedFeedback() throws Exception {
        CategoryMoreActivity activity = open("1", "Holi Geet");
        // Zero stars must not submit, and three stars with empty feedback must not submit either.
        rate(activity, 0f, "");
        assertEquals("Please select Stars", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(3f);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        // Waits half a second so that any request that had been sent would already have reached
        // the stub.
        long sent = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > sent);
        assertTrue(stub.feedback.isEmpty());
    }

    @Test
    public void lowRatingSendsFeedbackWithTheUsersId() throws Exception {
        // Set before opening so that the feedback request carries it; the stub records it as
        // "userId: text".
        MainActivity.userId = 7;
        CategoryMoreActivity activity = open("1", "Holi Geet");
        Dialog rating = rate(activity, 2f, "more chhath songs");
        waitFor(() -> !stub.feedback.isEmpty());
        assertEquals(Collections.singletonList("7: more chhath songs"), stub.feedback);
        assertFalse(rating.isShowing());
        // After sending, a dialog holding tvOK replaces the rating dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvOK));
        // Submitting stores the flag 1, which backLeavesAtOnceOnceRated shows makes back finish at
        // once.
        assertEquals(1, Const.getRatingGiven(activity));
    }

    @Test
    public void highRatingLeadsToTheStore() throws Exception {
        CategoryMoreActivity activity = open("1", "Holi Geet");
        rate(activity, 5f, "");
        // Five stars lead to tvRateNow, which opens the app's store page through a market: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRateNow).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.ralvevio.bhojpurigana", intent.getDataString());
    }

    @Test
    public void backLeavesAtOnceOnceRated() {
        // Stored before the activity opens, so back skips the rating dialog.
        Const.saveRatingGivenStatus(RuntimeEnvironment.getApplication(), 1);
        CategoryMoreActivity activity = open("1", "Holi Geet");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
