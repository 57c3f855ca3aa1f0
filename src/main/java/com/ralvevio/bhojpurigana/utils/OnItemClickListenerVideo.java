/*
 * Implemented by screens that react to a tapped video; the adapters hold one and pass it the row's
 * Video.
 */
package com.ralvevio.bhojpurigana.utils;

import com.ralvevio.bhojpurigana.models.Video;

/**
 * Told which video of a list was tapped.
 */
public interface OnItemClickListenerVideo {
    void onItemClick(Video video);
}
