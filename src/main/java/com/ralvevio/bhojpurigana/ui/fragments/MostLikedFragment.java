/*
 * Shows a scrolling list of most-liked videos fetched from a server in pages of ten, with
 * pull-to-refresh and an interstitial ad before playback. onCreateView wires the list, the refresh
 * and scroll listeners and starts the first fetch. getMostLikedVideos runs the request off the
 * calling thread, and its callbacks replace or append rows and then move offset forward. The
 * offset and requestInProgress fields are shared by the refresh handler, the scroll handler and
 * those callbacks. onItemClick shows the ad if one is ready and opens the player once it closes;
 * otherwise it opens the player at once.
 */
package com.ralvevio.bhojpurigana.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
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

public class MostLikedFragment extends Fragment implements OnItemClickListenerVideo {

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Backing list given to the adapter; the fetch callbacks clear it on a first page or append to
     * it on later ones, then notify the adapter.
     */
    private List<Video> videoArrayList;

    /**
     * Created and set loading in onCreateView; after each show a new ad is requested, so a later
     * tap may show one too.
     */
    private InterstitialAd mInterstitialAd;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Stops page requests from overlapping. It is set before a fetch starts and cleared on the
     * success, no-data, JSON-error, failure and exception paths. Both refresh and load-more check
     * it.
     */
    private boolean requestInProgress = false;
    /**
     * Offset of the next page to request: it starts at 0, a refresh sets it back to 0, and it
     * grows by limit after each page that had a data array, e.g. 0, 10, 20.
     */
    private int offset = 0;
    /**
     * Page size sent to the server, and also the step by which offset grows whatever number of
     * items a page actually held.
     */
    private int limit = 10;

    public MostLikedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_most_liked, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        videoArrayList = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The fragment is passed as the click listener, so row taps come back to onItemClick.
        adapter = new VideoAdapter(MostLikedFragment.this, getContext(), videoArrayList);
        LinearLayoutManagerWrapper linearLayoutManager = new LinearLayoutManagerWrapper(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The first page is requested only when online; otherwise the list stays empty, and since
        // the scroll handler needs a non-empty list, only a refresh can then start loading.
        // requireNonNull throws if the fragment is not attached.
        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())))
            getMostLikedVideos(limit, offset);
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is in flight is dropped; only being offline shows the
                // no-internet toast.
                if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !requestInProgress) {
                    // Resetting offset makes the request's mOffset 0, so the callback clears the
                    // old rows before adding the fresh page.
                    offset = 0;
                    getMostLikedVideos(limit, offset);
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
                    // Skips the trigger while a page is still loading; with no request running but
                    // no network, the trigger is dropped without a message.
                    if (!requestInProgress) {
                        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())))
                            getMostLikedVideos(limit, offset);
                    }
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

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
         * Predictive animations are off; the list changes without per-item notifications, and the
         * adapter is told after each page that the whole list changed.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Requests one page of mLimit items starting at mOffset; both are final copies, so the
     * callback decides whether to clear the list from this request's offset even if the offset
     * field changes meanwhile.
     */
    private void getMostLikedVideos(final int mLimit, final int mOffset) {
        // Set before the task is queued, so a second trigger arriving before the task runs is
        // rejected.
        requestInProgress = true;
        // AsyncTask.execute runs the Runnable on AsyncTask's shared thread pool, so building the
        // request and calling connect happen off the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query carries the user id from MainActivity plus the page size and
                    // offset; after two full pages it asks with limit 10 and offset 20.
                    String url = "http://videos.example/videoapi_2020/get_most_liked.php?db=ohm_bhojpuri_gana&userid=" + MainActivity.userId + "&limit=" + mLimit + "&offset=" + mOffset;
                    Log.e("Url", url);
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
                                        // getString and getInt throw JSONException when a key is
                                        // missing or has the wrong type, which jumps to the catch
                                        // below and stops reading the rest of the array.
                                        video = new Video(jsonObject.getString("video_id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("ycode"),
                                                jsonObject.getInt("isfav"),
                                                jsonObject.getString("categoryid"),
                                                jsonObject.getInt("isbookmark"));
                                        videoArrayList.add(video);
                                    }
                                    // Rebinding every row shows the updated list, and the list
                                    // keeps its scroll position.
                                    adapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                    requestInProgress = false;
                                    // Advances by limit rather than by the number of rows added: a
                                    // page of 7 items still moves offset from 10 to 20.
                                    offset = offset + limit;
                                } else {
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
                            // The toast needs an attached activity; the list and offset are left
                            // as they were, so a later scroll or refresh retries the same page.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            requestInProgress = false;
                        }
                    }, null, url);
                } catch (Exception e) {
                    // Reached when anything inside the try throws; clearing the flag lets refresh
                    // and scroll start requests again.
                    swipeRefreshLayout.setRefreshing(false);
                    requestInProgress = false;
                }
            }
        });
    }

    @Override
    public void onItemClick(final Video video) {
        // With a loaded ad the video is not opened here but in onAdClosed; with none, it opens at
        // once.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // Requests the next ad straight after showing this one, so a later tap can show a
                // fresh one.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            } else {
                loadVideo(video);
            }
        } else {
            loadVideo(video);
        }

        // Each tap replaces the listener, so closing the ad opens the video from the most recent
        // tap.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadVideo(video);
            }
        });
    }

    private void loadVideo(Video mVideo) {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        // The player receives the video's ycode under the videoid key, along with its name and
        // category id.
        intent.putExtra("videoid", mVideo.getyCode());
        intent.putExtra("title", mVideo.getName());
        intent.putExtra("categoryid", mVideo.getCategoryId());
        // requireNonNull throws if the fragment has been detached by the time the video opens.
        Objects.requireNonNull(getContext()).startActivity(intent);
    }

}
