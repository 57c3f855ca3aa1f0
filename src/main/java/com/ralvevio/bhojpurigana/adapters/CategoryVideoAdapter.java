/*
 * Shows a list of videos as rows of a title and a thumbnail, and hands the tapped row's video to
 * the click listener. Each bind builds the thumbnail address from two string resources around the
 * video's code and loads it with Picasso. When that load fails, the video is taken out of the
 * list, reported to the server on a background task, and every row is redrawn. The constructor
 * keeps the caller's list as given, not copied, so those removals are seen by anyone else holding
 * it.
 */
package com.ralvevio.bhojpurigana.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.models.Video;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryVideoAdapter extends RecyclerView.Adapter<CategoryVideoAdapter.SingleItemRowHolder> {
    /**
     * The caller's list, shrunk in place when thumbnails fail; it may be null, which getItemCount
     * treats as empty.
     */
    private ArrayList<Video> itemModels;
    private Context mContext;
    private final OnItemClickListenerVideo clickListener;

    /**
     * Package-private, so only classes in this package can build the adapter.
     */
    CategoryVideoAdapter(OnItemClickListenerVideo clickListener, ArrayList<Video> itemModels, Context mContext) {
        this.itemModels = itemModels;
        this.mContext = mContext;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SingleItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent, the root's layout_ attributes are dropped and RecyclerView gives the row
        // its default layout params instead.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_video, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder singleItemRowHolder, final int position) {
        Video video = itemModels.get(position);
        singleItemRowHolder.tvTitle.setText(video.getName());

        // Example: a video code X gives thumbnail_url + X + thumnail_url_ending; the code is
        // appended as is, with no encoding.
        String url = mContext.getString(R.string.thumbnail_url) + video.getyCode() +
                mContext.getString(R.string.thumnail_url_ending);
        // Picasso shows the background drawable while loading and on failure, scales the image to
        // 500 by 380 pixels, and calls back on the main thread, where changing the list and
        // notifying are allowed.
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.thumbnail_background)
                .error(R.drawable.thumbnail_background)
                .resize(500, 380)
                .into(singleItemRowHolder.ivThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // thumbnail missing: report the video as deleted and drop it from the list
                        // Removed as an object: earlier removals may have moved it from the
                        // bind-time position, and a video already removed is not reported again.
                        if (itemModels.remove(video)) {
                            saveDeletedVideo(video.getyCode());
                            notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return (null != itemModels ? itemModels.size() : 0);
    }


    /**
     * creating viewholder class to specify all the elements
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView tvTitle;
        public ImageView ivThumbnail;

        /**
         * Title and thumbnail share one listener, so a tap on either opens the same video.
         */
        SingleItemRowHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            tvTitle.setOnClickListener(this);
            ivThumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not bind time, so it follows rows removed after
            // a thumbnail failure. Before the layout that follows such a refresh there is no
            // position yet, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clickListener.onItemClick(itemModels.get(getAdapterPosition()));
        }
    }

    /**
     * Fire-and-forget report of a vanished video: the request runs off the main thread on
     * AsyncTask's default executor, and both outcomes are ignored.
     */
    private void saveDeletedVideo(final String ytcode) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The code is appended to a fixed query string without encoding.
                    String url = "http://videos.example/videoapi_2020/save_deleted_video.php?db=ohm_bhojpuri_gana&ytcode=" + ytcode;
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    }, null, url);
                } catch (Exception e) {
                    // Exceptions from building or sending the request are only logged, so the
                    // background task ends quietly.
                    e.printStackTrace();
                }
            }
        });
    }

}
