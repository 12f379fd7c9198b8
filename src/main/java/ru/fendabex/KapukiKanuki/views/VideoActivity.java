/*
 * Plays the episodes of the playlist whose index comes in the launching intent. onCreate builds a
 * strip of previews, onSelect marks one and plays it, and play either uses the downloaded file in
 * the VideoView or hands the episode link to another app. While started, the activity stays bound
 * to MusicService, which pauses music on connect and supplies click sounds. Views are counted
 * through Flurry when online, or stored in preferences when offline.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.FlurryHelper;
import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.model.Video;
import ru.fendabex.KapukiKanuki.utils.MusicService;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class VideoActivity extends Activity implements
		PreviewSimpleView.OnLoadedInterface, PreviewSimpleView.OnSelectInterface {

	private static final String YOUTUBE_MARKET = "market://details?id=com.google.android.youtube";

	Intent intent;
	ServiceConnection sConn;
	MusicService musicService;
	boolean bound = false;

	PlayList playList;
	int selected = 0;
	VideoView videoView;
	HorizontalScrollView scrollView;
	List<PreviewSimpleView> previews = new ArrayList<PreviewSimpleView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		// If any step of this lookup hits null, the activity restarts the splash screen in a fresh
		// task and finishes instead of showing anything.
		int playlistIndex = getIntent().getIntExtra("playlist_index", 0);
		try {
			playList = PlayListWrapper.getInstance().getPlayListPool().getPlayList().get(playlistIndex);
		} catch (NullPointerException e1) {
			Intent splashIntent = new Intent(this, SplashActivity.class);
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(splashIntent);
			finish();
			return;
		}

		// Only prepares the intent and the connection; the binding itself happens in onStart,
		// which runs after onCreate.
		initSound();

		videoView = (VideoView) findViewById(R.id.videoView);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		LinearLayout scrollLinear = (LinearLayout) findViewById(R.id.scrollLinear);

		// Онлайн - все серии, без интернета - только скачанные
		boolean isOnline = Utils.isOnline(this);
		ArrayList<Video> videos = playList.getVideos();
		for (int i = 0; i < videos.size(); i++) {
			if (isOnline || getFile(videos.get(i)).exists()) {
				// Passes both the video's index in the playlist (i) and its position in the strip
				// (previews.size()). Offline these differ: with only videos 1 and 3 downloaded,
				// they sit at strip positions 0 and 1.
				PreviewSimpleView preview = new PreviewSimpleView(this, this, this,
						playlistIndex, i, previews.size(), videos.size());
				previews.add(preview);
				scrollLinear.addView(preview);
			}
		}

		// This extra indexes the previews in the strip, not the playlist videos.
		onSelect(getIntent().getIntExtra("offline_video_index", 0));
	}

	public void initSound() {
		intent = new Intent(this, MusicService.class);
		sConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				musicService = ((MusicService.MusicBinder) binder).getService();
				// во время просмотра музыка не играет
				musicService.pauseMusic();
				bound = true;
			}

			public void onServiceDisconnected(ComponentName name) {
				Log.e("MB", "VideoActivity onServiceDisconnected");
				bound = false;
			}
		};
	}

	private File getFile(Video video) {
		// Downloaded episodes live under SplashActivity.path as ID_<id>.mp4, and this path decides
		// both the offline listing and local playback.
		return new File(SplashActivity.path + File.separator + "ID_" + video.getId() + ".mp4");
	}

	private void play(Video video) {
		FlurryHelper.setCountPlaying();
		countWatched(video);

		File file = getFile(video);
		if (file.exists()) {
			videoView.setVideoPath(file.getAbsolutePath());
			videoView.start();
			return;
		}

		// With no local file, the episode link goes to any app that handles it. If no app does,
		// NotYoutubeDialog is shown with a callback that opens the YouTube app's store page.
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse(video.getUrl()));
		if (youtube.resolveActivity(getPackageManager()) != null) {
			startActivity(youtube);
		} else {
			new NotYoutubeDialog(this, new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_MARKET)));
				}
			});
		}
	}

	/**
	 * Без интернета просмотр запоминается и отправляется MusicService при появлении сети
	 */
	private void countWatched(Video video) {
		if (Utils.isOnline(this)) {
			FlurryAgent.logEvent("video_watched");
			return;
		}
		SharedPreferences sPref = getSharedPreferences(MainActivity.EVENT_PREF, Context.MODE_PRIVATE);
		// Each offline view takes the next number n and stores its id under "youtubeId"+n. With
		// two already stored, the next goes to youtubeId3 and the count becomes 3.
		int count = sPref.getInt("watched_offline", 0) + 1;
		Uri uri = Uri.parse(video.getUrl());
		// Covers both link forms: watch?v=ID reads the v parameter, and a short link ending in /ID
		// falls back to the last path segment.
		String youtubeId = uri.getQueryParameter("v");
		if (youtubeId == null)
			youtubeId = uri.getLastPathSegment();

		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt("watched_offline", count);
		editor.putString("youtubeId" + count, youtubeId);
		editor.commit();
	}

	@Override
	public void onSelect(int index) {
		for (PreviewSimpleView preview : previews)
			preview.deselect();
		// Kept so allLoaded can scroll the strip to this preview.
		selected = index;
		previews.get(index).select();
		play(previews.get(index).video);
	}

	@Override
	public void allLoaded() {
		// после построения и разметки ленты
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(previews.get(selected).getLeft(), 0);
			}
		});
	}

	@Override
	public void playClickSound() {
		// Stays null until the service connection reports in, so clicks made before that are
		// silent.
		if (musicService != null)
			musicService.playClick();
	}

	public void backButton(View view) {
		MainActivity.FLAG_CREATE_ACTIVITY = true;
		playClickSound();
		finish();
	}

	@Override
	public void onBackPressed() {
		MainActivity.FLAG_CREATE_ACTIVITY = true;
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		videoView.stopPlayback();
		// Pairs with the bindService call in onStart, so the binding is held only between start
		// and stop.
		unbindService(sConn);
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindService(intent, sConn, Context.BIND_AUTO_CREATE);
	}
}
