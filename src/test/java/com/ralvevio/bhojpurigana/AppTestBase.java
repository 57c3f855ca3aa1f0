/*
 * Base for Robolectric tests. Before each test it resets MainActivity.userId to 0, starts a new
 * StubApi and calls Host.createProviders; after each test it stops the stub. Helpers open the app
 * on a named tab and read a list's item count and the titles on screen.
 */
package com.ralvevio.bhojpurigana;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralvevio.bhojpurigana.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.StubApi;

/**
 * Each test gets a fresh stub web API with the data of stubs/run/videos.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubApi stub;

    @Before
    public void startStub() throws Exception {
        // userId is static and would otherwise carry the previous test's value into the URLs.
        MainActivity.userId = 0;
        stub = StubApi.start();
        Host.createProviders();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Host.waitFor(condition);
    }

    /** Starts the app, waits for its tabs and returns the list of the tab with the given title. */
    protected RecyclerView openTab(int title) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        // The adapter is only set after the registration request answers, so its presence marks
        // the end of startup.
        waitFor(() -> viewPager.getAdapter() != null);
        int tab = 0;
        // Looks the tab up by its title text rather than its position; a title that matches no tab
        // ends in an out-of-range index.
        while (!activity.getString(title).equals(viewPager.getAdapter().getPageTitle(tab))) {
            tab++;
        }
        viewPager.setCurrentItem(tab, false);
        return Host.tabList(activity, tab);
    }

    protected static int count(RecyclerView list) {
        // Returns 0 while no adapter is set, so waits can poll before the list is ready.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The titles of the rows on screen, top first. */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }
}
