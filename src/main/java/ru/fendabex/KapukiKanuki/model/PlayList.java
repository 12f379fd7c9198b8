/*
 * Holds one playlist's id, title, three thumbnail sizes and its videos, and builds a localized
 * episode-count label.
 */
package ru.fendabex.KapukiKanuki.model;

import java.util.ArrayList;

public class PlayList {
    private String id;
    private String title;
    private String thumbnails480;
    private String thumbnails640;
    private String thumbnails1280;

    private ArrayList<Video> videos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Defaults to the 640 thumbnail.
     */
    public String getThumbnails() {
        return getThumbnails640();
    }

    public String getThumbnails480() {
        return thumbnails480;
    }

    public void setThumbnails480(String thumbnails) {
        this.thumbnails480 = thumbnails;
    }

    public String getThumbnails640() {
        return thumbnails640;
    }

    public void setThumbnails640(String thumbnails) {
        this.thumbnails640 = thumbnails;
    }

    public String getThumbnails1280() {
        return thumbnails1280;
    }

    public void setThumbnails1280(String thumbnails) {
        this.thumbnails1280 = thumbnails;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    /**
     * Requires videos to be set. The count is followed by the noun form matching Russian plural
     * rules.
     */
    public String getVideosCount() {
        int count = videos.size();
        String postfix = "серий";
        // The last digit picks the form. Traces: 1 and 21 take the first form, 3 takes the second,
        // and 12 and 112 take the third because tens is 12.
        int dev = count % 10;
        // 11..14 take the same form as 5..9
        int tens = count % 100;
        if (tens >= 11 && tens <= 14)
            dev = 0;
        if (dev == 1)
            postfix = "серия";
        else if (dev == 2 || dev == 3 || dev == 4)
            postfix = "серии";
        return count + " " + postfix;
    }
}
