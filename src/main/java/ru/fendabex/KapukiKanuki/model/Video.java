/*
 * Plain data holder for one episode, filled through setters and read by the views: id, title,
 * links, thumbnail strings in three sizes, duration in seconds and local download state.
 */
package ru.fendabex.KapukiKanuki.model;

public class Video {
    private String id;
    private String title;
    /**
     * Whole seconds; it is read only in formatted form, through getDurationString.
     */
    private int duration;
    private String url;
    private String downloadUrl;
    private String thumbnails480;
    private String thumbnails640;
    private String thumbnails1280;
    /**
     * Set by callers; nothing here checks it against a file on disk.
     */
    private boolean downloaded;
    private double fileSize;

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

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Длительность в виде "m:ss"
     */
    public String getDurationString() {
        // Minutes are not wrapped into hours and seconds are zero-padded, so 125 gives "2:05" and
        // 3725 gives "62:05".
        return String.format("%d:%02d", duration / 60, duration % 60);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns the value set through setThumbnails640.
     */
    public String getThumbnails() {
        return thumbnails640;
    }

    public void setThumbnails480(String thumbnails) {
        this.thumbnails480 = thumbnails;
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

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }
}
