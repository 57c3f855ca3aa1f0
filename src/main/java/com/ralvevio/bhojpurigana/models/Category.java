/*
 * Holds one category's id and name as strings, together with the videos parsed alongside them. The
 * fields are set only in the constructor, and getVideos hands back the same list it was given.
 */
package com.ralvevio.bhojpurigana.models;

import java.util.ArrayList;

/**
 * One row of the Home tab: a category with its first videos, filled from the JSON keys id, name
 * and videos.
 */
public class Category {

    private String id;
    private String name;
    private ArrayList<Video> videos;

    public Category(String id, String name, ArrayList<Video> videos) {
        this.id = id;
        this.name = name;
        this.videos = videos;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
