/*
 * Holds one video as the server lists it: its id, display name, video code, category id, and
 * favourite and bookmark flags kept as ints. An instance is built either field by field or from
 * one JSON entry. Afterwards only the id, name and the two flags can be changed.
 */
package com.ralvevio.bhojpurigana.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Video {

    private String id;
    private String name;
    private String yCode;
    /**
     * Kept as the int sent under "isfav"; this class gives its values no meaning.
     */
    private int isFav;
    private String categoryId;
    private int isBookmark;

    public Video(String id, String name, String yCode, int isFav, String categoryId, int isBookmark) {
        this.id = id;
        this.name = name;
        this.yCode = yCode;
        this.isFav = isFav;
        this.categoryId = categoryId;
        this.isBookmark = isBookmark;
    }

    /**
     * Reads one entry of a "data" array. A missing key throws.
     */
    public Video(JSONObject json) throws JSONException {
        // The JSON keys differ in spelling from the fields, so a server rename must be matched
        // here and wherever the same keys are read by hand.
        this(json.getString("video_id"), json.getString("name"), json.getString("ycode"),
                json.getInt("isfav"), json.getString("categoryid"), json.getInt("isbookmark"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getyCode() {
        return yCode;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getIsBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(int isBookmark) {
        this.isBookmark = isBookmark;
    }


}
