/*
 * Home tab. onCreateView builds the list over categoryList through CategoryAdapter, with this
 * fragment as the video click listener. It then starts the first load when online, wires pull to
 * refresh, and preloads an interstitial ad. getCategories runs ApiConnection on a background
 * executor, and its callbacks arrive on the main thread, where the list is cleared and refilled in
 * place and the adapter notified. requestInProgress is set before a request and cleared in both
 * callbacks, so two refreshes never overlap. A video tap shows the ad first when one is loaded,
 * otherwise it opens VideoPlayActivity at once.
 */
package com.ralvevio.bhojpurigana.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.ralvevio.bhojpurigana.adapters.CategoryAdapter;
import com.ralvevio.bhojpurigana.api.ApiConfig;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.models.Category;
import com.ralvevio.bhojpurigana.models.Video;
import com.ralvevio.bhojpurigana.ui.activities.VideoPlayActivity;
import com.ralvevio.bhojpurigana.utils.Const;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab: the categories, each with its first videos, loaded once on open and again on pull to
 * refresh. It is the click listener for every video row.
 */
public class HomeFragment extends Fragment implements OnItemClickListenerVideo {

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    /**
     * CategoryAdapter reads this list directly, so it is changed only on the main thread and each
     * change is followed by a notify.
     */
    private List<Category> categoryList;

    /**
     * One ad object is reused: each show is followed by loading the next ad into it.
     */
    private InterstitialAd mInterstitialAd;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Read and written only on the main thread: set in getCategories, which runs from onCreateView
     * or onRefresh, and cleared in callbacks posted to the main Handler.
     */
    private boolean requestInProgress = false;

    /**
     * Fragments are re-created by the framework through this no-argument constructor.
     */
    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        // A new list on every onCreateView, so a re-created view starts empty and is refilled from
        // the server.
        categoryList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new CategoryAdapter(HomeFragment.this, getContext(), categoryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Only the first load checks the network here; when offline, the list stays empty until a
        // later pull to refresh gets through.
        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())))
            getCategories();
        else
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A request starts only when online and none is in flight; the spinner then stays
                // on until one of the callbacks turns it off.
                if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !requestInProgress) {
                    getCategories();
                } else {
                    // A refresh while a request is in flight is dropped; only being offline shows
                    // the no-internet toast.
                    swipeRefreshLayout.setRefreshing(false);
                    if (!Const.isNetworkAvailable(getActivity()))
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first ad is requested as soon as the view exists, so one may be ready by the first
        // video tap.
        mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitialAd_home));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        return rootView;
    }

    /**
     * Fetches all categories on AsyncTask's background executor and replaces the list with them.
     */
    private void getCategories() {
        // Set before the task is queued, so a refresh that comes before the worker even starts is
        // already refused.
        requestInProgress = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                new ApiConnection().connect(new OnApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Cleared only after "data" parsed as an array, so a reply without it
                            // leaves the old categories on screen.
                            categoryList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // A category without a "videos" array throws here and ends the
                                // loop; the categories added before it stay.
                                JSONArray videos = jsonObject.getJSONArray("videos");
                                ArrayList<Video> videoArrayList = new ArrayList<>();
                                for (int j = 0; j < videos.length(); j++) {
                                    videoArrayList.add(new Video(videos.getJSONObject(j)));
                                }
                                categoryList.add(new Category(jsonObject.getString("id"), jsonObject.getString("name"), videoArrayList));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so whatever was added gets shown; then
                        // the spinner stops and the guard is released.
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        requestInProgress = false;
                    }

                    @Override
                    public void onFailed(String error) {
                        // The fragment may be detached by the time the answer arrives, and without
                        // an activity there is no context for the toast.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        requestInProgress = false;
                    }
                }, null, ApiConfig.GET_CATEGORY_VIDEOS);
            }
        });
    }

    @Override
    public void onItemClick(final Video video) {
        // Example: with an ad loaded, the tap shows it and requests the next one, and the video
        // opens only from onAdClosed. With no ad loaded, the video opens at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            loadVideo(video);
        }
        // Closing the ad opens the most recently clicked video.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadVideo(video);
            }
        });
    }

    /**
     * VideoPlayActivity reads the "videoid", "title" and "categoryid" extras; categoryid lets it
     * list videos of the same category.
     */
    private void loadVideo(Video mVideo) {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        intent.putExtra("videoid", mVideo.getyCode());
        intent.putExtra("title", mVideo.getName());
        intent.putExtra("categoryid", mVideo.getCategoryId());
        Objects.requireNonNull(getContext()).startActivity(intent);
    }
}
