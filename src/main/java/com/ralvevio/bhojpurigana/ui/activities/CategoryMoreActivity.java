/*
 * Shows the videos of one category in a vertical list that loads ten at a time as the user
 * scrolls; the category comes from the launching intent as "catid" and "name". getVideos runs each
 * page request on a background task, appends the parsed entries to the list it shares with the
 * adapter, and moves offset forward; requestInProgress keeps pages from overlapping. Tapping a
 * video shows an interstitial ad when one has loaded and opens VideoPlayActivity once it closes,
 * or at once otherwise. The first back press may open a rating dialog, which sends written
 * feedback for low ratings or leads to a store prompt for high ones; the choices are kept in
 * shared preferences.
 */
package com.ralvevio.bhojpurigana.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.adapters.VideoAdapter;
import com.ralvevio.bhojpurigana.api.ApiConfig;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.models.Video;
import com.ralvevio.bhojpurigana.utils.Const;
import com.ralvevio.bhojpurigana.utils.EndLessScrollListener;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryMoreActivity extends AppCompatActivity implements OnItemClickListenerVideo {

    /**
     * Not read: the feedback and video requests both send MainActivity.userId, the id the server
     * gave this device.
     */
    public static int userId;
    /**
     * The rating dialog: created once in onCreate, then given its layout and listeners each time
     * ratingPopUp runs.
     */
    Dialog dialog;
    /**
     * The store prompt, built again on each showPopUp call.
     */
    Dialog dialogMessage;
    VideoAdapter adapter;
    RecyclerView recyclerView;
    String categoryName;
    String categoryId;
    private InterstitialAd mInterstitialAd;
    /**
     * The same object the adapter holds; it is only ever appended to, so rows accumulate across
     * pages.
     */
    private List<Video> videoArrayList;
    /**
     * Keeps a second page load from starting while one is running. It is set before the background
     * task starts and cleared once the answer, or the failure, has come.
     */
    private boolean requestInProgress = false;
    /**
     * Advances by limit after each page with "data", even one read only in part: 0, 10, 20, and so
     * on.
     */
    private int offset = 0;
    /**
     * Page size, sent as the limit parameter and added to offset after each page.
     */
    private int limit = 10;
    SharedPreferences sharedPrefs;
    int App_Open = 0;
    /**
     * Set by the back press that first offers the rating dialog, so the next back press leaves the
     * activity instead.
     */
    private boolean shownRatingDialog = false;
    /**
     * Hidden after each answer or failure; nothing in this class shows it again.
     */
    ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_more);

        loader = findViewById(R.id.loader);
        // A spin-kit Wave animation is the indeterminate drawable; bringToFront keeps it drawn
        // above the list.
        loader.setIndeterminateDrawable(new Wave());
        loader.bringToFront();

        // A missing extra is null, and a null categoryId would go into the URL as the text "null".
        categoryId = getIntent().getStringExtra("catid");
        categoryName = getIntent().getStringExtra("name");
        //set action bar title to category name
        Objects.requireNonNull(getSupportActionBar()).setTitle(categoryName);
        // array to store videos
        videoArrayList = new ArrayList<>();
        // recyclerview
        recyclerView = findViewById(R.id.recyclerView);
        // The list's own size does not depend on its content, so adapter updates skip re-measuring
        // the RecyclerView.
        recyclerView.setHasFixedSize(true);

        //video adapter
        adapter = new VideoAdapter(CategoryMoreActivity.this, CategoryMoreActivity.this, videoArrayList);

        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The page and count passed to onLoadMore are ignored; offset tracked here decides what is
        // requested.
        EndLessScrollListener endLessScrollListener = new EndLessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The first page comes only from onCreate, so an empty list never loads on scroll:
                // if that first request failed or had no "data", scrolling asks for nothing.
                if (videoArrayList.size() > 0) {
                    // Skipped while a page is loading, so the same offset is not requested twice.
                    if (!requestInProgress && Const.isNetworkAvailable(CategoryMoreActivity.this)) {
                        getVideos(limit, offset);
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(endLessScrollListener);

        // Without a network at start, only a toast appears and the list stays empty.
        if (Const.isNetworkAvailable(CategoryMoreActivity.this)) {
            getVideos(limit, offset);
        } else {
            Toast.makeText(CategoryMoreActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same preferences file that the rating dialogs write OPEN_APP and NEVER into.
        sharedPrefs = this.getSharedPreferences(Const.SHAREDPREFERENCE, Context.MODE_PRIVATE);
        dialog = new Dialog(CategoryMoreActivity.this);


        // One ad is loaded now so it may be ready by the first tap; onItemClick starts the next
        // load after each show.
        mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getApplicationContext()));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitialAd_home));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    // fetch videos from server
    void getVideos(final int mLimit, final int mOffset) {
        // Set on the calling thread before the task is queued, so a scroll event that arrives
        // before the task runs is already blocked.
        requestInProgress = true;
        // AsyncTask.execute runs the runnable on the shared serial background executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The offset comes from the argument captured at call time; with limit 10 the
                    // first request ends in "&limit=10&offset=0" and the one after a page in
                    // "&limit=10&offset=10".
                    String url = ApiConfig.GET_VIDEOS_OF_CATEGORY + categoryId + "&userid=" + MainActivity.userId + "&limit=" + mLimit + "&offset=" + mOffset;
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // An answer without "data" leaves offset unchanged, so the next
                                // scroll asks for the same page again.
                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    //loop to save in array of models
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // Built field by field with the same keys that the
                                        // Video(JSONObject) constructor reads.
                                        Video video = new Video(
                                                object.getString("video_id"),
                                                object.getString("name"),
                                                object.getString("ycode"),
                                                object.getInt("isfav"),
                                                object.getString("categoryid"),
                                                object.getInt("isbookmark")
                                        );

                                        videoArrayList.add(video);
                                    }


                                    // show the new rows; the list keeps its scroll position
                                    adapter.notifyDataSetChanged();
                                    requestInProgress = false;
                                    // The offset moves by the full page size even when fewer rows
                                    // came back: 4 rows at offset 20 still lead to offset 30.
                                    offset = offset + limit;
                                    loader.setVisibility(View.GONE);
                                } else {
                                    requestInProgress = false;
                                    loader.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                // Items parsed before the failing one remain in the list and are
                                // shown; the page counts as read, so they are not added again.
                                e.printStackTrace();
                                adapter.notifyDataSetChanged();
                                requestInProgress = false;
                                offset = offset + limit;
                                loader.setVisibility(View.GONE);

                            }


                        }

                        @Override
                        public void onFailed(String error) {
                            // A failed request keeps the offset, so the next scroll retries the
                            // same page.
                            requestInProgress = false;
                            loader.setVisibility(View.GONE);
                        }
                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick (Video video){
// show interstitial ad and then open video after ad is closed.

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            //load the next ad so that it is available when user clicks on next video
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            loadVideo(video);
        }

        // Set again on every tap, replacing the earlier listener, so closing an ad opens the video
        // from the latest tap.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadVideo(video);
            }
        });


    }

    /**
     * Passes the video code as "videoid", along with the title and category id; the video's own id
     * is not passed.
     */
    private void loadVideo(Video video) {
        //open new activity to play the video
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("videoid", video.getyCode());
        intent.putExtra("title", video.getName());
        intent.putExtra("categoryid", video.getCategoryId());

        startActivity(intent);
    }

    /**
     * Any menu item, not only Up, ends the activity through the base back handling, so this path
     * never reaches the rating dialog in onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The rating dialog is offered at most once per activity instance and only while
     * Const.getRatingGiven returns 0; the back press that offers it does not leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (!shownRatingDialog) {
            if (Const.getRatingGiven(getApplicationContext()) == 0) {
                shownRatingDialog = true;
                ratingPopUp();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Ratings of 1 to 3 need written feedback; ratings of 4 and 5 go to the store prompt.
     */
    private void ratingPopUp() {
        // Cancelling by back or by a touch outside only dismisses the dialog and changes no
        // preference.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(true);
        final TextView tvLater = dialog.findViewById(R.id.tvLater);
        final TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);

        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final EditText etFeedback = dialog.findViewById(R.id.etFeedback);
        // The feedback box starts hidden and appears only for ratings of 1 to 3.
        etFeedback.setVisibility(View.GONE);
        ratingBar.setRating(0f);
        // Any value other than a whole 1 to 5, such as 0 or 2.5, matches no branch and leaves the
        // box as it was.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 1f) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (rating == 2f) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (rating == 3f) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (rating == 4f) {
                    etFeedback.setVisibility(View.GONE);
                } else if (rating == 5f) {
                    etFeedback.setVisibility(View.GONE);
                }
            }
        });
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Later stores 0 under OPEN_APP and saves no rating status.
                editor.putInt("OPEN_APP", 0);
                editor.apply();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ratingBar.getRating();
                // 0 means no star was chosen; the dialog stays open and a toast appears.
                if (rating == 0.0f) {
                    Toast.makeText(CategoryMoreActivity.this.getApplicationContext(), "Please select Stars", Toast.LENGTH_LONG).show();
                } else if (rating > 0f && rating < 4f) {
                    if (TextUtils.isEmpty(etFeedback.getText().toString())) {
                        Toast.makeText(CategoryMoreActivity.this.getApplicationContext(), "Please enter feedback", Toast.LENGTH_LONG).show();
                    } else {
                        // The feedback is sent in the background, and the rating status is saved
                        // as 1 without waiting for the server's answer.
                        saveFeedback(etFeedback.getText().toString());
                        Const.saveRatingGivenStatus(CategoryMoreActivity.this.getApplicationContext(), 1);
                        dialog.cancel();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("OPEN_APP", 0);
                        editor.apply();
                        // This local dialog shadows the field, so tvOk cancels only this thank-you
                        // message.
                        final Dialog dialog = new Dialog(CategoryMoreActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialog_rating_message);
                        final TextView tvOk = dialog.findViewById(R.id.tvOK);
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setGravity(Gravity.CENTER);
                        }
                    }
                } else if (rating > 3f) {
                    dialog.cancel();
                    showPopUp();
                }
            }
        });
        // When NEVER is set, the dialog is not shown, but shownRatingDialog is already true; that
        // back press does nothing visible and the next one leaves.
        if (!sharedPrefs.getBoolean("NEVER", false)) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }

        } else {
            dialog.cancel();
        }
    }
    /**
     * Offers three choices after a high rating, and each one closes this dialog.
     */
    private void showPopUp() {
        dialogMessage = new Dialog(this);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setCancelable(true);
        dialogMessage.setContentView(R.layout.dialog_rating_playstore);
        TextView tvAlreadyDid = dialogMessage.findViewById(R.id.tvAlreadyDid);
        TextView tvLater = dialogMessage.findViewById(R.id.tvLater);
        TextView tvRateNow = dialogMessage.findViewById(R.id.tvRateNow);
        tvRateNow.setTextColor(getResources().getColor(R.color.colorRateNowText));
        tvLater.setTextColor(getResources().getColor(R.color.colorRateDialogText));
        tvAlreadyDid.setTextColor(getResources().getColor(R.color.colorRateDialogText));

        tvAlreadyDid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Const.saveRatingGivenStatus(CategoryMoreActivity.this.getApplicationContext(), 1);
                dialogMessage.cancel();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Already rated saves the rating status and sets NEVER, which keeps this prompt
                // and the rating dialog from being shown by later calls.
                editor.putBoolean("NEVER", true);
                editor.apply();
            }
        });
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                SharedPreferences.Editor editor =sharedPrefs.edit();
                editor.putInt("OPEN_APP", 0);
                editor.apply();
            }
        });
        tvRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Const.saveRatingGivenStatus(CategoryMoreActivity.this.getApplicationContext(), 1);
                dialogMessage.cancel();
                SharedPreferences.Editor editor =sharedPrefs.edit();
                // Rate now saves the rating status but leaves NEVER false.
                editor.putBoolean("NEVER", false);
                editor.apply();

                final String appPackageName = CategoryMoreActivity.this.getApplicationContext().getPackageName();
                try {
                    // The market: link opens the store app; if no app can handle it, the web page
                    // for the same listing opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        // The same NEVER check as in ratingPopUp; here the dialog is built before the check is
        // made.
        if (!sharedPrefs.getBoolean("NEVER", false)) {
            dialogMessage.show();
            dialogMessage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogMessage.getWindow().setGravity(Gravity.CENTER);
        } else {
            dialogMessage.cancel();
        }
    }

    /**
     * Sends the text with MainActivity's server-assigned user id; a success answer is ignored and
     * a failure shows a toast.
     */
    private void saveFeedback(final String feedback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // feedback is free text, so it is encoded before going into the query string
                    String url = ApiConfig.SAVE_FEEDBACK + MainActivity.userId + "&feedback=" + URLEncoder.encode(feedback, "UTF-8");
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                        }

                        @Override
                        public void onFailed(String error) {
                            Toast.makeText(CategoryMoreActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * A LinearLayoutManager that reports no support for predictive item animations, so
     * RecyclerView does not run them when the adapter changes.
     */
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

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
