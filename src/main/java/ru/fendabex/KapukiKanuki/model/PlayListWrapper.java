/*
 * Holds the one shared PlayListPool and loads it from the catalog request. On a parsable reply it
 * stores the pool and caches the raw JSON. Otherwise it falls back to the cached copy and reports
 * ServerError or ConnectionError through PlayListLoadInterface.
 */
package ru.fendabex.KapukiKanuki.model;

import android.content.Context;

import ru.fendabex.KapukiKanuki.api.AsyncRequest;
import ru.fendabex.KapukiKanuki.api.ErrorCode;
import ru.fendabex.KapukiKanuki.api.Requests;
import ru.fendabex.KapukiKanuki.api.RequestsCompleteInterface;

/**
 * Wrapper for PlayListPool with loading support
 */
public class PlayListWrapper {
    private Context context;

    private static PlayListWrapper instance = null;
    private PlayListPool playListPool;

    public PlayListPool getPlayListPool() {
        return playListPool;
    }

    public void setPlayListPool(PlayListPool playListPool) {
        this.playListPool = playListPool;
    }

    public static PlayListWrapper getInstance() {
        if (instance == null)
            instance = new PlayListWrapper();
        return instance;
    }

    PlayListWrapper() {
    }


    /**
     * Loads catalog with all videos and playlists
     * @param cn Context
     * @param listener Load callback
     */
    public void load(Context cn, final PlayListLoadInterface listener) {
        // Stored so the callback, which runs later on the main thread, can read and write the
        // cache.
        context = cn;
        Requests.getInstance().getList(new RequestsCompleteInterface() {
            @Override
            public void onRequestComplete(boolean successfully, int code, String reply) {
                // A 200 reply with unparsable JSON takes the same fallback path as a failed
                // request.
                PlayListPool playListPool = successfully ? PlayListPool.fromJson(reply) : null;
                if (playListPool != null) {
                    setPlayListPool(playListPool);

                    AsyncRequest.setCachedCatalog(context, reply);

                    listener.onLoaded(true, null);
                } else {
                    // If the cache holds no parsable catalog, the pool becomes null.
                    setPlayListPool(PlayListPool.fromJson(AsyncRequest.getCachedCatalog(context)));

                    // Only status 500 maps to ServerError. Everything else does not, including 0
                    // after a network exception and a 200 reply that failed to parse.
                    if (code == 500)
                        listener.onLoaded(false, ErrorCode.ServerError);
                    else
                        listener.onLoaded(false, ErrorCode.ConnectionError);
                }
            }
        });

    }

    public interface PlayListLoadInterface {
        void onLoaded(boolean success, ErrorCode error);
    }

}
