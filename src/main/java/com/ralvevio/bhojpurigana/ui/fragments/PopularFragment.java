/*
 * Lists popular videos page by page from a server, with pull-to-refresh, scroll-triggered loading
 * of further pages, and an interstitial ad shown before a tapped video opens when one is ready.
 * onCreateView builds the list and both triggers and fetches the first page. getPopularVideos
 * sends one request on a background thread, and its success callback fills videoArrayList, which
 * the adapter draws, then advances offset. requestInProgress is set at the start of a fetch and
 * read by the refresh and scroll triggers, which keeps them from starting a second page while one
 * is loading. Tapped rows go through onItemClick to loadVideo, which starts the player.
 */
package com.ralvevio.bhojpurigana.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.adapters.VideoAdapter;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.models.Video;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;
import com.ralvevio.bhojpurigana.ui.activities.VideoPlayActivity;
import com.ralvevio.bhojpurigana.utils.Const;
import com.ralvevio.bhojpurigana.utils.EndLessScrollListener;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularFragment extends Fragment implements OnItemClickListenerVideo {

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private List<Video> videoArrayList;

    private InterstitialAd mInterstitialAd;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Set when a fetch begins and cleared in each callback branch and in the outer catch; the
     * refresh and scroll handlers start nothing while it is true.
     */
    private boolean requestInProgress = false;
    /**
     * Offset for the next request: 0 at start and after a refresh, then raised by limit after
     * every page holding a data array, e.g. from 0 to 10 to 20.
     */
    private int offset = 0;
    /**
     * Page size asked of the server, and the amount by which offset rises per page.
     */
    private int limit = 10;

    public PopularFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        videoArrayList = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Row taps call back into this fragment's onItemClick; the adapter draws videoArrayList,
        // which the fetch callbacks fill.
        adapter = new VideoAdapter(PopularFragment.this, getContext(), videoArrayList);
        LinearLayoutManagerWrapper linearLayoutManager = new LinearLayoutManagerWrapper(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Without a network at creation nothing is fetched and the list stays empty; since scroll
        // loading needs a non-empty list, only a pull-to-refresh can then start loading.
        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())))
            getPopularVideos(limit, offset);
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running request falls into the else branch, which shows the
                // no-internet toast only when offline.
                if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !requestInProgress) {
                    // With offset 0 the callback sees mOffset == 0 and clears the old rows, so
                    // refreshed data replaces them rather than following them.
                    offset = 0;
                    getPopularVideos(limit, offset);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    if (!Const.isNetworkAvailable(getActivity()))
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        EndLessScrollListener scrollListener = new EndLessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                if (videoArrayList.size() > 0) {
                    // Skips the trigger while a page is loading; the size check above stops scroll
                    // loading before the first page has arrived.
                    if (!requestInProgress) {
                        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())))
                            getPopularVideos(limit, offset);
                    }
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        // The ad starts loading with the view, so it may be ready by the first tap.
        mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitialAd_home));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        return rootView;
    }

    // Linear layout manager with predictive item animations turned off
    public static class LinearLayoutManagerWrapper extends LinearLayoutManager {

        public LinearLayoutManagerWrapper(Context context) {
            super(context);
        }

        public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Turning predictive animations off matches how this list is updated: each page ends with
         * one notifyDataSetChanged instead of per-item change calls.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Fetches mLimit rows from mOffset; the parameters are final copies, so the
     * clear-on-first-page test uses this request's offset even if a refresh resets the field
     * before the response arrives.
     */
    private void getPopularVideos(final int mLimit, final int mOffset) {
        // Raised before the task is queued, so a trigger arriving before the Runnable runs is
        // already refused.
        requestInProgress = true;
        // AsyncTask.execute queues the Runnable on AsyncTask's shared thread pool rather than
        // running it on the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query holds the user id from MainActivity plus limit and offset; after
                    // the first page it carries limit 10 and offset 10.
                    String url = "http://videos.example/videoapi_2020/get_popular.php?db=ohm_bhojpuri_gana&userid=" + MainActivity.userId + "&limit=" + mLimit + "&offset=" + mOffset;
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                if (object.has("data")) {
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    // A first page replaces the previously loaded list
                                    if (mOffset == 0) {
                                        videoArrayList.clear();
                                    }
                                    Video video;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // A missing or mistyped key makes getString or getInt
                                        // throw JSONException, which ends the loop with only the
                                        // earlier items added.
                                        video = new Video(jsonObject.getString("video_id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("ycode"),
                                                jsonObject.getInt("isfav"),
                                                jsonObject.getString("categoryid"),
                                                jsonObject.getInt("isbookmark"));
                                        videoArrayList.add(video);
                                    }
                                    // Rebinding every row shows the changed list, and the list
                                    // keeps its scroll position.
                                    adapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                    requestInProgress = false;
                                    // Grows by limit even on a short page: 4 items fetched at
                                    // offset 20 still leave offset at 30.
                                    offset = offset + limit;
                                } else {
                                    // No data array: the list and offset stay as they were, so the
                                    // next scroll requests the same offset.
                                    swipeRefreshLayout.setRefreshing(false);
                                    requestInProgress = false;
                                }
                            } catch (JSONException e) {
                                // The items read before the failing one are shown, and the page
                                // counts as read, so they are not added again.
                                e.printStackTrace();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                requestInProgress = false;
                                offset = offset + limit;
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // Toasts only while the fragment is attached; offset is not advanced,
                            // so the next trigger retries this page.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            requestInProgress = false;
                        }
                    }, null, url);
                } catch (Exception e) {
                    // Anything thrown inside the try lands here; clearing the flag lets refresh
                    // and scroll start again.
                    swipeRefreshLayout.setRefreshing(false);
                    requestInProgress = false;
                }
            }
        });
    }

    @Override
    public void onItemClick(final Video video) {
        // A loaded ad is shown and the video waits for onAdClosed; with no ad ready, the video
        // opens straight away.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // The next ad is requested right away, so a later tap can show one.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            } else {
                loadVideo(video);
            }
        } else {
            loadVideo(video);
        }

        // Set on every tap, replacing the previous listener, so closing the ad opens this tap's
        // video.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadVideo(video);
            }
        });
    }

    private void loadVideo(Video mVideo) {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        // The ycode is passed under the videoid key, with the name and category id as further
        // extras.
        intent.putExtra("videoid", mVideo.getyCode());
        intent.putExtra("title", mVideo.getName());
        intent.putExtra("categoryid", mVideo.getCategoryId());
        // requireNonNull throws if the fragment is no longer attached when the video opens.
        Objects.requireNonNull(getContext()).startActivity(intent);
    }

}
