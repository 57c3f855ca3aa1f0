/*
 * Plays one video and lists others from the same category. onCreate wires up the WebView and the
 * list, plays the intent's video, and, when online, fetches up to ten videos of the "categoryid"
 * extra with the user id and offset 0. VideoPlayAdapter shows the rows in the shared
 * videoArrayList and calls onItemClick on this activity. A tap loads another page into the same
 * WebView and changes the title without leaving the screen. Only the first page is fetched, since
 * no scroll listener asks for more.
 */
package com.ralvevio.bhojpurigana.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.adapters.VideoPlayAdapter;
import com.ralvevio.bhojpurigana.api.ApiConfig;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.models.Video;
import com.ralvevio.bhojpurigana.utils.Const;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video given by the "videoid" extra (a ycode) in a WebView, with the "title" extra in
 * the action bar, and lists the first page of videos of the "categoryid" extra below it. A tap on
 * one of those plays it here.
 */
public class VideoPlayActivity extends AppCompatActivity implements OnItemClickListenerVideo {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";
    private WebView webView;
    private VideoPlayAdapter adapter;
    /**
     * VideoPlayAdapter reads this same list; it grows only in onSuccess, on the main thread, and
     * each batch is followed by a notify.
     */
    private final List<Video> videoArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        webView = findViewById(R.id.webView);
        // The embed page loaded into this WebView needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoPlayAdapter(this, videoArrayList, this);
        recyclerView.setAdapter(adapter);

        // Playback starts before the network check, so the player still loads when the list
        // cannot.
        play(getIntent().getStringExtra("videoid"), getIntent().getStringExtra("title"));
        if (Const.isNetworkAvailable(this))
            getVideos(getIntent().getStringExtra("categoryid"));
        else
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    private void play(String yCode, String title) {
        webView.loadUrl(EMBED_URL + yCode);
        // requireNonNull fails at once if the theme gives the activity no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    @Override
    public void onItemClick(Video video) {
        play(video.getyCode(), video.getName());
    }

    private void getVideos(final String categoryId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // For example, categoryid "3" with userId 7 appends "3&userid=7&limit=10&offset=0"
                // directly after GET_VIDEOS_OF_CATEGORY.
                String url = ApiConfig.GET_VIDEOS_OF_CATEGORY + categoryId + "&userid=" + MainActivity.userId + "&limit=10&offset=0";
                new ApiConnection().connect(new OnApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Appends rather than replaces; each element is built by the Video
                                // constructor from its JSON object.
                                videoArrayList.add(new Video(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            // A malformed entry ends the loop, but the rows added before it stay
                            // and are still shown by the notify below.
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String error) {
                        // On failure the list is left as it was; only the toast reports it.
                        Toast.makeText(VideoPlayActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }, null, url);
            }
        });
    }
}
