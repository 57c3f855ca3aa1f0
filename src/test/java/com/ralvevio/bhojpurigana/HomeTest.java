/*
 * Checks the Home tab against the stub server: once loaded, it holds three category rows, the
 * second names Chhath Geet and begins with two of its videos, and its More link starts
 * CategoryMoreActivity carrying that category's id and name.
 */
package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.ui.activities.CategoryMoreActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {

    @Test
    public void showsTheCategoriesWithTheirVideosAndMoreOpensOne() throws Exception {
        RecyclerView list = openTab(R.string.home);
        // The rows come from a background request, so the test polls until some exist before
        // counting; counting at once would see an empty list.
        waitFor(() -> count(list) > 0);
        assertEquals(3, count(list));
        View row = list.getChildAt(1);
        assertEquals("Chhath Geet", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // The stub orders a category's videos by numeric id, so these are that category's two
        // lowest ids.
        assertEquals(Arrays.asList("Kaanch Hi Baans Ke Bahangiya", "Uga Ho Suruj Dev"),
                titles(row.findViewById(R.id.recyclerView)).subList(0, 2));

        row.findViewById(R.id.tvMore).performClick();
        // Robolectric records started activities instead of launching them, so the click's intent
        // is read back here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CategoryMoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("catid"));
        assertEquals("Chhath Geet", intent.getStringExtra("name"));
    }
}
