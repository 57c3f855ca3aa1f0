/*
 * Builds the server's request URLs as constants. Each one names a script under one shared base
 * path and passes the database name as its first query parameter. Most of them end in an open
 * parameter such as userid, catid, deviceid, ycode or ytcode, so the caller appends that value and
 * any further parameters. CategoryMoreActivity, for example, adds the category id, then
 * "&userid=", the limit and the offset.
 */
package com.ralvevio.bhojpurigana.api;

public class ApiConfig {
    private static final String BASE_URL = "http://api.example/videos/";
    private static final String DATABASE = "ohm_bhojpuri_gana";

    public static final String GET_KEYS = BASE_URL + "get_keys.php?db=" + DATABASE;
    public static final String GET_CATEGORY_VIDEOS = BASE_URL + "get_categories.php?db=" + DATABASE;
    /**
     * Unlike the other list URLs this one ends in catid, so callers add the category id first and
     * then their own userid parameter.
     */
    public static final String GET_VIDEOS_OF_CATEGORY = BASE_URL + "get_video_of_category.php?db=" + DATABASE +  "&catid=";
    public static final String GET_RECENT_VIDEOS = BASE_URL + "get_recent.php?db=" + DATABASE + "&userid=";
    public static final String GET_MOST_LIKED_VIDEOS = BASE_URL + "get_most_liked.php?db=" + DATABASE+ "&userid=";
    public static final String GET_BOOKMARKS_VIDEOS = BASE_URL + "get_bookmarks.php?db=" + DATABASE+ "&userid=";
    public static final String GET_FAVOURITES_VIDEOS = BASE_URL + "get_favourites.php?db=" + DATABASE+ "&userid=";
    public static final String GET_SEARCH_VIDEOS = BASE_URL + "get_search.php?db=" + DATABASE+ "&userid=";
    public static final String GET_POPULAR_VIDEOS = BASE_URL + "get_popular.php?db=" + DATABASE+ "&userid=";
    public static final String GET_SUGGESTED_VIDEOS = BASE_URL + "get_suggested.php?db=" + DATABASE+ "&userid=";
    public static final String GET_RECENTLY_PLAYED = BASE_URL + "get_recently_played.php?db=" + DATABASE+ "&userid=";

    /**
     * Keyed by device id, because it is called before a user id exists to send.
     */
    public static final String SAVE_USER = BASE_URL + "save_user.php?db=" + DATABASE + "&deviceid=";
    public static final String SAVE_FEEDBACK = BASE_URL + "save_feedback.php?db=" + DATABASE + "&userid=";
    public static final String SAVE_USER_VIDEO = BASE_URL + "save_user_video.php?db=" + DATABASE + "&userid=";
    /**
     * The bookmark, favourite and deleted-video URLs take the video code first rather than a user
     * id.
     */
    public static final String SET_BOOKMARK = BASE_URL + "set_bookmark_video.php?db=" + DATABASE + "&ycode=";
    public static final String SET_FAVOURITE = BASE_URL + "set_favourite_video.php?db=" + DATABASE + "&ycode=";
    public static final String SAVE_DELETED_VIDEO = BASE_URL + "save_deleted_video.php?db=" + DATABASE + "&ytcode=";

}
