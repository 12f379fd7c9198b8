/*
 * Shows one playlist's videos as a paged grid of previews. onCreate reads the shared playlist
 * pool, restarting at the splash screen if it is not available. It then picks the playlist from
 * the "playlist_index" extra, prepares a MusicService connection and builds the grid with initUI.
 * onStart binds the service, sets up banners and may raise a rating prompt, and onStop unbinds.
 * Network changes rebuild the grid through the no-internet dialog callback or updateUI, and
 * offline only downloaded videos appear.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.FlurryHelper;
import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.model.Video;
import ru.fendabex.KapukiKanuki.utils.InternetChecking;
import ru.fendabex.KapukiKanuki.utils.MusicService;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class PlayListActivity extends Activity implements
		PreviewView.OnLoadedInterface, PasswordDialog.OnLoadedInterface {

	NoInternetDialog noInternetDialog = null;
	NoInternetShortDialog noInternetShortDialog = null;

	Intent intent;
	ServiceConnection sConn;
	MusicService musicService;
	boolean bound = false;
	boolean isPlayingMusic = false;

	PlayList playList;
	int playlistIndex;
	int widgetCount, currentLoadCount;

	LinearLayout scrollLinear;
	PageIndicatorView pageIndicatorView;
	List<PreviewView> previews = null;

	SharedPreferences sPref;
	public static final String PURCHASE_SETTINGS = "purchase";

	Dialog ratingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playlist);
		ArrayList<PlayList> playList;
		try {
			// A NullPointerException from this chain is handled by restarting the splash screen
			// and finishing this activity.
			playList = PlayListWrapper.getInstance().getPlayListPool().getPlayList();
		} catch (NullPointerException e1) {
			Intent splashIntent = new Intent(this, SplashActivity.class);
			// NEW_TASK together with CLEAR_TASK discards the current task, so going back from the
			// splash screen does not return here.
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(splashIntent);
			finish();
			return;
		}		

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// A missing key yields 0, which selects the first playlist, and an index past the end
			// makes get throw.
			playlistIndex = extras.getInt("playlist_index");
			this.playList = playList.get(playlistIndex);

			// This must run before onStart, which binds using the intent and sConn created here.
			this.initSound();

			InternetChecking.getInstance(PlayListActivity.this).setOnUpdateInterface(new  InternetChecking.OnUpdateInterface() {
				
				@Override
				public void showPopup(boolean isOnline) {
					// A new short dialog is created for each status change, and only the latest
					// one is kept for dismissal in onDestroy.
					noInternetShortDialog = new NoInternetShortDialog(PlayListActivity.this, isOnline);
					
				}
			});
			noInternetDialog = new NoInternetDialog(this);
			noInternetDialog.setOnUpdateInterface(new NoInternetDialog.OnUpdateInterface() {
				
				@Override
				public void updateUI(boolean isOnline) {
					initUI(isOnline);
					
				}
			});
			initUI(Utils.isOnline(this));
		} else
			finish();
	}
	
	private void initRating(){
		
		sPref = getSharedPreferences(PURCHASE_SETTINGS, MODE_PRIVATE);		
		boolean isPurchase = sPref.getBoolean("isPurchase", false);		
		boolean isRating = sPref.getBoolean("isRating", false);
		
		if (!isRating) {

			
			// Counts starts while no rating is stored, and every fifth start shows the rating
			// dialog and resets the counter. Example: a stored 4 becomes 5, 5 % 5 == 0, so the
			// dialog appears and 0 is saved.
			int countOpen = sPref.getInt("countOpen", 0);
			countOpen++;
			if (countOpen % 5 == 0) {
				countOpen = 0;
				ratingDialog = new RatingDialog(this);
			}
			
			SharedPreferences.Editor ed = sPref.edit();
			ed.putInt("countOpen", countOpen);
			ed.commit();
		}
		
		
	}
	
	public void initSound() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        	// Mutes the system stream, and any failure is ignored so that music setup continues.
        	audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		} catch(Exception e){}
		
		intent = new Intent(this, MusicService.class);
		sConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {

				// Music starts as soon as each bind made in onStart connects.
				musicService = ((MusicService.MusicBinder) binder).getService();

				musicService.startMusic();
				bound = true;
			}

			public void onServiceDisconnected(ComponentName name) {
				Log.e("MB", "PLActivity onServiceDisconnected");
				bound = false;
			}
		};
	}

	
	private void initUI(boolean isOnline) {

		pageIndicatorView = (PageIndicatorView) findViewById(R.id.groupRadioPages);
		// Each call rebuilds from scratch, with new pages, new previews and a new adapter
		// replacing the old ones.
		ArrayList<Video> videoList = playList.getVideos();
		widgetCount = videoList.size();

		// Формирование листалки
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> pages = new ArrayList<View>();

		previews = new ArrayList<PreviewView>();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		double height = displaymetrics.heightPixels;
		double width = displaymetrics.widthPixels;

		int typeScreen;
		int countContainer;

		boolean widescreen = false;
		// Only an exact 1:1 display uses the four-slot page. Any other ratio, such as 1080x1920
		// giving 0.5625, uses the six-slot widescreen page.
		if (width / height == 1) {
			typeScreen = R.layout.page;
			countContainer = 4;
		} else {

			widescreen = true;
			typeScreen = R.layout.page_widescreen;
			countContainer = 6;
		}

		View page;
		// Both counters start at -1 so the first video creates page 0, and a new page is inflated
		// once numContainer reaches countContainer. Example: with 4 slots and 9 videos online, the
		// pages hold 4, 4 and 1 previews, numPage ends at 2, and the indicator gets 3.
		int numPage = -1;
		int numContainer = -1;
		for (int i = 0; i < widgetCount; i++) {

			final Video tmpVideo = playList.getVideos().get(i);

			// The downloaded flag is refreshed from disk on every rebuild, so files added or
			// deleted since the last build are taken into account.
			check_downloaded(tmpVideo);

			// When offline, videos without a local file get no preview and use up no slot, so the
			// downloaded ones fill the slots in order.
			if (!isOnline) {
				if (numContainer >= countContainer || numContainer < 0) {
					page = inflater.inflate(typeScreen, null);
					pages.add(page);
					numContainer = 0;
					numPage++;
				}

				if (tmpVideo.isDownloaded()) {

					// i is the video's index in the playlist, and previews.size() is the new
					// preview's index in previews.
					PreviewView preview = new PreviewView(this, this,
							playlistIndex, i, previews.size());
					preview.setNumContainer(numContainer);
					preview.setNumPage(numPage);
					previews.add(preview);
					numContainer++;
				}

			} else {
				if (numContainer >= countContainer || numContainer < 0) {
					page = inflater.inflate(typeScreen, null);
					pages.add(page);
					numContainer = 0;
					numPage++;
				}

				PreviewView preview = new PreviewView(this, this,
						playlistIndex, i, previews.size());
				preview.setNumContainer(numContainer);
				preview.setNumPage(numPage);
				previews.add(preview);
				numContainer++;
			}
		}
		
		// There are no previews when the playlist is empty, or when it is offline with nothing
		// downloaded. finish() only schedules closing, so the setup below still runs.
		if (previews.size() == 0) {
			finish();
		}

		// numPage holds the last page index, so adding 1 gives the page count.
		pageIndicatorView.setPageIndicator(numPage + 1);
		PagerAdapter pagerAdapter;
		pagerAdapter = new PagerAdapterPreviewView(pages, previews, widescreen);

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Keeps the radio row in step with swipes.
				pageIndicatorView.setCurrentPageIndicator(page);
			}

			@Override
			public void onPageScrolled(int page, float f1, int f2) {
			}

			@Override
			public void onPageScrollStateChanged(int page) {
			}
		});

		TextView textName = (TextView) findViewById(R.id.textName);
		textName.setText(playList.getTitle());
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/DesdaC.ttf");
		textName.setTypeface(font);
	}

	private void initBanner() {
		sPref = getSharedPreferences(PURCHASE_SETTINGS, MODE_PRIVATE);		
		boolean isPurchase = sPref.getBoolean("isPurchase", false);		
		
		final RelativeLayout bannerView = (RelativeLayout) findViewById(R.id.bannerView);
		
		// Without the purchase flag, banners are shown. The banner button appears from the
		// small-banner callback only while ADS_DEF is false.
		if (!isPurchase) {
			bannerView.setVisibility(View.VISIBLE);
			final Button bannerButton = (Button) findViewById(R.id.bannerButton);
			FlurryHelper.getInstance().showBannerSmall(bannerView, new Runnable() {
				@Override
				public void run() {
					if (!MainActivity.ADS_DEF) {
						bannerButton.setVisibility(View.VISIBLE);
					}
				}
			});
			FlurryHelper.getInstance().showBannerBig(PlayListActivity.this);
			if (MainActivity.ADS_DEF){
				bannerButton.setVisibility(View.GONE);
			} else {
			bannerButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					new PasswordDialog(PlayListActivity.this, PlayListActivity.this, new Runnable() {
						
						@Override
						public void run() {
							bannerButton.setVisibility(View.GONE);
							// ADS_DEF is a static field, so after a successful password entry it
							// stays set for as long as the process lives.
							MainActivity.ADS_DEF = true;
						}
					});
				}
			});
			}
		}
		else
			bannerView.setVisibility(View.INVISIBLE);
	}

	private void check_downloaded(Video item) {

		// A video counts as downloaded only if ID_<id>.mp4 exists under SplashActivity.path.
		String tmpNameFile = SplashActivity.path + File.separator + "ID_" + item.getId() + ".mp4";
		File check_file = new File(tmpNameFile);
		if (check_file.exists()) {

			item.setDownloaded(true);
		} else {
			item.setDownloaded(false);
		}
	}

	
	@Override
	public void setPlayingMusic() {
		
		// Before the service connects, musicService is null, so only the flag is set.
		if (musicService != null)
			musicService.playClick();
		isPlayingMusic = true;
	}

	@Override
	public void playClickSound(){
		if (musicService != null)
			musicService.playClick();		
	}
	
	
	@Override
	public void updateUI(){
		initUI(Utils.isOnline(this));
	}
	
	
	
	public void backButton(View view) {
		
		// Sets the shared static flag before leaving. onStart skips initRating while the flag is
		// true and then clears it.
		MainActivity.FLAG_CREATE_ACTIVITY = true;
		if (musicService != null)
			musicService.playClick();
		isPlayingMusic = true;

		finish();
	}

	@Override
	public void onBackPressed() {
		MainActivity.FLAG_CREATE_ACTIVITY = true;
		isPlayingMusic = true;

		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding on every stop pairs with the bind done on every start.
		unbindService(sConn);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The rating counter advances only on starts not preceded by a flagged navigation, and the
		// flag is cleared right after.
		if (!MainActivity.FLAG_CREATE_ACTIVITY) {
			initRating();
		}
		
		MainActivity.FLAG_CREATE_ACTIVITY = false;

		this.initBanner();
		bindService(intent, sConn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		
		// Open dialogs are dismissed before the activity goes away so their windows do not outlive
		// it.
		if (ratingDialog != null)
			ratingDialog.dismiss();
		
		if (noInternetDialog != null)
			noInternetDialog.dismiss();
		
		if (noInternetShortDialog != null)
			noInternetShortDialog.dismiss();
		
		super.onDestroy();
		// intent is null when onCreate returned early, because initSound never ran.
		if(intent!=null)
			stopService(intent);
	
	}
}
