/*
 * Subclasses do the loading in onLoadMore. They receive a page number that starts at 1 and grows
 * by one per call, plus the item count at that moment. They are expected to add rows, and the new
 * length lets the next check fire.
 */
package com.ralvevio.bhojpurigana.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the last row shown comes within VISIBLE_THRESHOLD rows of the end, once
 * for each list length in one drag, so one scroll does not ask for the same page again and again;
 * the next drag may ask again, as for a page whose request failed.
 */
public abstract class EndLessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    /**
     * -1 means no request has been made for the current length, since no real count equals it.
     */
    private int loadRequestedAtCount = -1;

    public EndLessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 10 items and the last visible row at position 5, 5 + 5 >= 10, so page 1 is
        // requested; further scrolls at 10 items ask nothing until the count changes or a new drag
        // starts.
        if (totalItemCount != loadRequestedAtCount
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            loadRequestedAtCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Forgetting the remembered count lets the check fire again for the same length, which
            // is how a failed page gets requested again.
            loadRequestedAtCount = -1;
            // Checks at once with dx and dy of 0, because a drag that starts at the bottom may not
            // scroll any further.
            onScrolled(view, 0, 0);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
