/*
 * Shows videos as rows of a title, a thumbnail and a heart for the favourite flag, and passes the
 * video of a tapped title or thumbnail to the click listener. Binding picks the heart icon from
 * the flag and loads the thumbnail with Picasso; a failed load removes the video from the caller's
 * list, reports its code in the background and refreshes all rows. Tapping the heart flips the
 * flag on the Video object, sends a favourite request with the video code and user id on a
 * background task, and rebinds that row. The video field is overwritten by every bind and heart
 * tap, so it holds only the latest one.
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

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list, kept without copying, so removals after a thumbnail failure change it for
     * the caller too.
     */
    private List<Video> videoList;
    /**
     * Scratch reference shared by onBindViewHolder and the heart listener; it is only meaningful
     * right after one of them sets it.
     */
    private Video video;
    private final OnItemClickListenerVideo clickListener;

    public VideoAdapter(OnItemClickListenerVideo clickListener, Context context, List<Video> videoList) {
        this.context = context;
        this.videoList = videoList;
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps its layout_ attributes
        // and RecyclerView attaches it itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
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

        // Example: a video code X gives thumbnail_url + X + thumnail_url_ending, with the code
        // appended unencoded.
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
     * Title and thumbnail open the video through the shared onClick; the heart has its own
     * listener, so tapping it only toggles the favourite.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitle;
        private ImageView ivThumbnail;
        private ImageView ivFav;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            tvTitle.setOnClickListener(this);
            ivThumbnail.setOnClickListener(this);
            ivFav = itemView.findViewById(R.id.ivFav);
            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped on the device before the request is sent, so the heart
                    // redraws at once. A failed request only shows a toast and does not flip the
                    // flag back. A row tapped before the layout that follows a full refresh has no
                    // position yet, and the tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Example: a video with flag 0 becomes 1, and the rebind below draws the
                    // filled heart.
                    video = videoList.get(getAdapterPosition());
                    if (video.getIsFav() == 0)
                        video.setIsFav(1);
                    else
                        video.setIsFav(0);
                  setFavourite(video.getyCode() );
                  // Rebinding redraws the heart from the new flag; it also reloads the thumbnail,
                  // which can still remove the row if that load fails.
                  notifyItemChanged(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clickListener.onItemClick(videoList.get(getAdapterPosition()));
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
                            Toast.makeText(context,R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);
                } catch (Exception e) {
                    // Exceptions from building or sending the request are only logged, and the
                    // flipped flag is left as it is.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reports a video whose thumbnail failed; runs off the main thread, and both outcomes of the
     * request are ignored.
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
                    // Failures are only logged, so the background task ends quietly.
                    e.printStackTrace();
                }
            }
        });
    }
}
