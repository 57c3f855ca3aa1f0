/*
 * Shows videos as tappable cards with a title, a thumbnail and a heart for the favourite flag, and
 * hands the tapped card's video to the click listener. Each bind picks the heart icon from the
 * flag and loads the thumbnail with Picasso; a failed load removes the video from the caller's
 * list, reports its code on a background task and refreshes every row. Tapping the heart flips the
 * flag on the Video object, sends a favourite request with the video code and user id in the
 * background, and rebinds that row. Bind, heart and card taps all overwrite the shared video
 * field, so it holds only the most recent one.
 */
package com.ralvevio.bhojpurigana.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.api.ApiConnection;
import com.ralvevio.bhojpurigana.api.OnApiResponseListener;
import com.ralvevio.bhojpurigana.models.Video;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.util.List;

import org.json.JSONObject;

public class VideoPlayAdapter extends RecyclerView.Adapter<VideoPlayAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list, used without copying; removals after failed thumbnails are visible to the
     * caller as well.
     */
    private List<Video> videoList;
    /**
     * Scratch reference written by onBindViewHolder, the heart listener and the card listener; it
     * is only meaningful right after one of them sets it.
     */
    private Video video;
    private final OnItemClickListenerVideo itemClickListenerVideo;
    public String url;

    public VideoPlayAdapter(Context context, List<Video> videoList, OnItemClickListenerVideo itemClickListenerVideo) {
        this.context = context;
        this.videoList = videoList;
        this.itemClickListenerVideo = itemClickListenerVideo;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps its layout_ attributes
        // and RecyclerView attaches it itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vido_play, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        video = videoList.get(position);
        // The field changes with every bind and click; the thumbnail callback needs this row's video.
        final Video boundVideo = video;

        holder.tvTitle.setText(video.getName());
        // Any flag other than 0 counts as favourite; for example, 1 shows the filled heart.
        if (video.getIsFav() == 0)
            holder.ivFav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        else
            holder.ivFav.setImageResource(R.drawable.ic_favorite_black_24dp);

        // This local url hides the public field of the same name; example: code X gives
        // thumbnail_url + X + thumnail_url_ending.
        String url = context.getString(R.string.thumbnail_url) + video.getyCode() +
                context.getString(R.string.thumnail_url_ending);
        // Picasso shows the background drawable while loading and on failure, scales to 500 by 380
        // pixels, and calls back on the main thread.
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.thumbnail_background)
                .error(R.drawable.thumbnail_background)
                .resize(500, 380)
                .into(holder.ivThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // thumbnail missing: report the video as deleted and drop it from the list
                        // Removed as an object: earlier removals may have moved it from the
                        // bind-time position, and a video already removed is not reported again.
                        if (videoList.remove(boundVideo)) {
                            saveDeletedVideo(boundVideo.getyCode());
                            notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    public int getItemCount() {
        // Follows the list size, which drops by one for each video removed after a failed
        // thumbnail.
        return videoList.size();
    }

    /**
     * Title and thumbnail get no listeners here; opening a video goes through the card, and the
     * heart only toggles the favourite.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        private ImageView ivThumbnail;
        private ImageView ivFav;
        CardView cardView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            cardView = itemView.findViewById(R.id.cardView);
            ivFav = itemView.findViewById(R.id.ivFav);
            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is read at click time so it follows earlier removals.
                    // The flag flips on the device first, and a failed request does not flip it
                    // back. A row tapped before the layout that follows a full refresh has no
                    // position yet, and the tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    video = videoList.get(getAdapterPosition());
                    // Example: a flag of 1 becomes 0, and the rebind below draws the empty heart.
                    if (video.getIsFav() == 0)
                        video.setIsFav(1);
                    else
                        video.setIsFav(0);
                    setFavourite(video.getyCode());
                    // Rebinding redraws the heart from the new flag and reloads the thumbnail,
                    // which can still remove the row if that load fails.
                    notifyItemChanged(getAdapterPosition());
                }
            });
            // The position is read at tap time, so the card opens the video currently at that row
            // even after earlier removals.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    video = videoList.get(getAdapterPosition());
                    itemClickListenerVideo.onItemClick(video);
                }
            });
        }
    }

    /**
     * The address is built inside the task, so MainActivity.userId is read when the task runs, not
     * at tap time; success needs no action.
     */
    private void setFavourite(final String ycode) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://videos.example/videoapi_2020/set_favourite_video.php?db=ohm_bhojpuri_gana" +
                            "&ycode="+ycode+"&userid=" + MainActivity.userId;
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailed(String error) {
                            // A failed request only shows a generic error message; the flag
                            // already flipped on the device is kept.
                            Toast.makeText(context,R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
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
    /**
     * Reports a video whose thumbnail failed; runs off the main thread on AsyncTask's default
     * executor, and both outcomes are ignored.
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
                    // Failures are only logged; the video stays removed from the list either way.
                    e.printStackTrace();
                }
            }
        });
    }
}
