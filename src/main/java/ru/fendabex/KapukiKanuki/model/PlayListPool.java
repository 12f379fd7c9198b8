/*
 * Parses the catalog JSON into a pool of playlists with their videos, plus version and lifetime
 * values. fromJson reads every field by name, URL-decodes each playlist title and builds PlayList
 * and Video objects. It then removes adjacent repeats from the collected playlist list. Any
 * exception makes it return null instead of a partial pool.
 */
package ru.fendabex.KapukiKanuki.model;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayListPool {
    private ArrayList<PlayList> playList;
    private long version;
    private long lifetime;

    public PlayListPool() {
    }

    public ArrayList<PlayList> getPlayList() {
        return playList;
    }

    public void setPlayList(ArrayList<PlayList> playLists) {
        this.playList = playLists;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getLifetime() {
        return lifetime;
    }

    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    public static PlayListPool fromJson(String reply) {
        PlayListPool ret = null;
        try {
            JSONObject jObject = new JSONObject(reply);
            ret = new PlayListPool();
            ret.setVersion(jObject.getLong("version"));
            ret.setLifetime(jObject.getLong("lifetime"));
            ArrayList<PlayList> playLists = new ArrayList<PlayList>();
            JSONArray jsonArray = jObject.getJSONArray("playlists");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PlayList playList = new PlayList();
                playList.setId(jsonObject.getString("id"));
                String title = jsonObject.getString("title");
                title = URLDecoder.decode(title, "UTF-8");
                playList.setTitle(title);
                JSONObject jsonThumbnailsArray = jsonObject.getJSONObject("thumbnails");
                // Repeats the same three reads once per key. If the thumbnails object is empty,
                // the loop never runs and the values stay null.
                for (int p = 0; p < jsonThumbnailsArray.length(); ++p) {
                    playList.setThumbnails480(jsonThumbnailsArray.getString("480_360"));
                    playList.setThumbnails640(jsonThumbnailsArray.getString("640_480"));
                    playList.setThumbnails1280(jsonThumbnailsArray.getString("1280_720"));
                }

                ArrayList<Video> videos = new ArrayList<Video>();
                JSONArray jsonVideoArray = jsonObject.getJSONArray("videos");
                for (int v = 0; v < jsonVideoArray.length(); ++v) {
                    JSONObject jsonObjectVideo = jsonVideoArray.getJSONObject(v);
                    Video video = new Video();
                    video.setId(jsonObjectVideo.getString("id"));
                    video.setTitle(jsonObjectVideo.getString("title"));
                    video.setDuration(jsonObjectVideo.getInt("duration"));
                    video.setUrl(jsonObjectVideo.getString("url"));
                    video.setDownloadUrl(jsonObjectVideo.getString("downloadUrl"));
                    JSONObject jsonThumbnailsVideoArray = jsonObjectVideo.getJSONObject("thumbnails");
                    video.setThumbnails480(jsonThumbnailsVideoArray.getString("480_360"));
                    video.setThumbnails640(jsonThumbnailsVideoArray.getString("640_480"));
                    video.setThumbnails1280(jsonThumbnailsVideoArray.getString("1280_720"));
                    videos.add(video);
                    // Adds the playlist once per video, so {A with 3 videos} yields [A, A, A]. A
                    // playlist with an empty videos array is never added.
                    playLists.add(playList);
                }
                playList.setVideos(videos);
            }

            ArrayList<PlayList> list = new ArrayList<PlayList>();
            String tmpEq = "";
            // Keeps an entry only when its id differs from the previous kept id, so [A, A, A, B]
            // becomes [A, B].
            for (int i = 0; i < playLists.size(); i++) {
                if (!tmpEq.equals(playLists.get(i).getId())) {
                    tmpEq = playLists.get(i).getId();
                    list.add(playLists.get(i));
                }
            }
            ret.setPlayList(list);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
