package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.ui.activities.CategoryMoreActivity;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FavouriteAndDeadThumbnailTest extends AppTestBase {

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

        heart.performClick();
        waitFor(() -> !stub.favourites.isEmpty());
        assertTrue(shows((ImageView) list.getChildAt(0).findViewById(R.id.ivFav), R.drawable.ic_favorite_black_24dp));
        assertEquals(Collections.singleton(MainActivity.userId + "/yc13"), stub.favourites);

        list.getChildAt(0).findViewById(R.id.ivFav).performClick();
        waitFor(() -> stub.favourites.isEmpty());
        assertTrue(stub.favourites.isEmpty());
        assertTrue(shows((ImageView) list.getChildAt(0).findViewById(R.id.ivFav), R.drawable.ic_favorite_border_black_24dp));
    }

    @Test
    public void onlyVideosWhoseThumbnailsAreGoneAreReportedAndRemoved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryMoreActivity.class)
                .putExtra("catid", "3").putExtra("name", "Shaadi Geet");
        RecyclerView list = Robolectric.buildActivity(CategoryMoreActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView);
        waitFor(() -> stub.deleted.size() >= 2);
        assertEquals(new HashSet<>(Arrays.asList("yc21", "yc23")), stub.deleted);
        assertEquals(Arrays.asList("Dulha Ke Sehra", "Mehandi Lagaibe", "Baraat Aail Duaare", "Sohar Geet"),
                titles(list).subList(0, 4));
        assertEquals(5, count(list));
    }
}
