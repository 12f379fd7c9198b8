/*
 * A bound and started service that loops the main theme at half volume from onCreate, with a
 * SoundPool for the click sound. Clients bind to reach it through MusicBinder. A background thread
 * runs each second under the service lock. It pauses the music when the app is not in the
 * foreground or the screen is locked. Otherwise it flushes deferred analytics: counted downloads
 * first, then offline watches once a network is available. onDestroy takes the same lock, so the
 * loop never runs alongside the release.
 */
package ru.fendabex.KapukiKanuki.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fendabex.KapukiKanuki.R;

public class MusicService extends Service {
	
	private static final String TAG = "MusicService";
	private static final String PACKAGE = "ru.fendabex.KapukiKanuki";
	
	MediaPlayer player;
	
	SoundPool spClick;
	int soundIdClick;
	/**
	 * Upper limit on click sounds playing at the same time.
	 */
	final int MAX_STREAMS = 5; 
	public void playClick() {
		// Arguments are left and right volume 1, priority 0, no loop and normal rate.
		spClick.play(soundIdClick, 1, 1, 0, 0, 1);
	}
	
	
	public void startMusic() {
		player.start();
	}	
	
	public void pauseMusic() {
		player.pause();
	}

	MusicBinder binder;
	public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	public MusicService() {
		binder = new MusicBinder();
	}
	
	 /**
	  * Cleared by onDestroy. The loop checks it again after taking the lock.
	  */
	 boolean run = true;

	@Override
	public void onCreate() {
		run = true;
		player = MediaPlayer.create(this, R.raw.maintheme);
		player.setLooping(true);
		player.setVolume(0.5f, 0.5f);
		
		spClick = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		soundIdClick = spClick.load(this, R.raw.cartoonsqueak, 1);
		
	    player.start();
		
		// Once a second: pause music in background or on the lock screen, otherwise flush queued analytics events
		new Thread(new Runnable() {
			public void run() {
				try {
					while (run) {
						Thread.sleep(1000);
						synchronized (MusicService.this) {
						// onDestroy may have released the player during the sleep, so the loop
						// exits before touching it.
						if (!run) break;
						
				                if(!isForeground(PACKAGE) && player != null) {		                	
				                	player.pause();
				                }
				                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				                if( myKM.inKeyguardRestrictedInputMode() ) {
				                	player.pause();
				                } else {
				               	 
				               	 SharedPreferences sPref = getSharedPreferences("event_pref", Context.MODE_PRIVATE);
									
									// Example: count 3 logs three "video_downloaded" events, then
									// stores 0. This flush does not wait for a network.
									int count = sPref.getInt("count_downloaded", 0);
									
									if(count > 0) {
									
										for(int i=0; i<count; i++) {
											FlurryAgent.logEvent("video_downloaded");
										}
										
										count = 0;
										SharedPreferences.Editor editor = sPref.edit();
										editor.putInt("count_downloaded", count);
										editor.commit();
									}

				               	 	int watched = sPref.getInt("watched_offline", 0);
				               	 	// Offline watches are sent only when online, each as a plain
				               	 	// event and as one carrying its id.
				               	 	if(watched > 0 && Utils.isOnline(getApplicationContext())) {
				               	 	String youtubeId = "";
					               	SharedPreferences.Editor editor = sPref.edit();
				               	 	for(int i=0; i<watched; i++) {
				               	 		FlurryAgent.logEvent("video_watched");
				               	 		// Keys are 1-based, so watched = 2 reads youtubeId1 and
				               	 		// youtubeId2; a missing key gives "".
				               	 		youtubeId = sPref.getString("youtubeId"+Integer.toString(i+1), "");
							               						        
							            Map<String, String> articleParams = new HashMap<String, String>(); 
							            articleParams.put("YotubeID", youtubeId); 
							            Utils.log("yotubeIdSend = "+youtubeId);
							            FlurryAgent.logEvent("video_watched_offline", articleParams);
				               	 	}
				               	 	
				               	 	// Only the counter is reset; the stored ids are left as they
				               	 	// are.
				               	 	editor.putInt("watched_offline", 0);
									editor.commit();
				               	 	}
				                	
				               }
						}
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			}).start();
		
	}
	
	/**
	 * Uses the first process whose name matches, and returns false when none does or the list is
	 * null.
	 */
	public boolean isForeground(String myPackage) {
	    ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    List< ActivityManager.RunningAppProcessInfo > processes = manager.getRunningAppProcesses();
	    if (processes != null)
	    	for (ActivityManager.RunningAppProcessInfo process : processes)
	    		if (process.processName.equals(myPackage))
	    			return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	    return false;
	}
	
	@Override
	public synchronized void onDestroy() {
		run = false;
		player.stop();
		player.release();
		spClick.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	
}
