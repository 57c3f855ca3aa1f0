/*
 * On start, onCreate reads ANDROID_ID and sends it to the SAVE_USER URL on a background thread.
 * Either answer calls showTabs, which then runs on the main thread. The tab adapter is set only
 * after that, so the fragments are created after userId is updated and read it into their URLs.
 * The tests treat a non-null ViewPager adapter as the sign that startup has finished.
 */
package com.ralvevio.bhojpurigana.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.api.ApiConfig;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.ui.fragments.HomeFragment;
import com.ralvevio.bhojpurigana.ui.fragments.MostLikedFragment;
import com.ralvevio.bhojpurigana.ui.fragments.PopularFragment;

import org.json.JSONObject;

/**
 * Launcher. Registers the device with the server, then shows the tabs, so that their first
 * requests already carry the user id.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The id the server gave this device. Every list and favourite URL sends it.
     */
    public static int userId;

    /**
     * The order of the titles must match the positions in getItem: 0 is Home, 1 is Most liked, and
     * any other position is Popular.
     */
    private static final int[] TAB_TITLES = {R.string.home, R.string.most_liked, R.string.popular};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The device id is appended directly to SAVE_USER, so it travels in the URL's
                // query.
                new ApiConnection().connect(new OnApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // optInt keeps the current value when "userid" is missing or not a number,
                        // so such a reply leaves userId unchanged (0 at the start of each test).
                        userId = jsonObject.optInt("userid", userId);
                        showTabs();
                    }

                    @Override
                    public void onFailed(String error) {
                        // The lists still open, and show the error themselves.
                        showTabs();
                    }
                }, null, ApiConfig.SAVE_USER + deviceId);
            }
        });
    }

    /**
     * Only ever called from the listener callbacks, which ApiConnection runs on the main thread as
     * setAdapter needs.
     */
    private void showTabs() {
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Only the visible tab is resumed; getCount gives three pages from TAB_TITLES.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new MostLikedFragment();
                    default:
                        return new PopularFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
    }
}
