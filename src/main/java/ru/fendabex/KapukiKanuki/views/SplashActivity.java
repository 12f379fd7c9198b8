/*
 * Runs the splash screen: prepares a media folder, plays a logo sound and keeps trying to load the
 * playlist until it can open MainActivity. load is reached from several places: onStart, the end
 * of the logo sound, a 3-second poller, the retry dialog and a network-waiting thread. For that
 * reason, both load and its callback return early once isLoaded is set or the activity is
 * destroyed. MainActivity opens on a successful load, or offline when files and a cached catalog
 * exist; otherwise a retry dialog appears, only one at a time.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.api.AsyncRequest;
import ru.fendabex.KapukiKanuki.api.ErrorCode;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class SplashActivity extends Activity{
	
	private static final String PURCHASE_SETTINGS = "purchase";

	Context context;
	
	MediaPlayer player;
	
	/**
	 * Read by the polling threads and set in the load callback, hence volatile.
	 */
	private volatile boolean isLoaded = false;
	
	/**
	 * True only while the retry dialog is on screen. It pauses the 3-second poller and stops a
	 * second dialog from being built.
	 */
	private boolean isShowDialog = false;
	
	private MediaPlayer.OnCompletionListener playLogo = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			load();
			mp.release();
		}
	};
	
	public static boolean sendReport = false;
	
	/**
	 * The media folder chosen in onCreate. load counts its entries to decide whether an offline
	 * start is possible.
	 */
	public static String path = "";
	
	Dialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Fabric.with(this, new Crashlytics());
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		setContentView(R.layout.activity_splash);
		
		context = this;
		
		if (Utils.isExternalStorageWritable()) {
			// External storage is used when writable, otherwise internal app storage. mkdir
			// creates only the last folder level, and its result is ignored.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.app_path);
			
		    File  SDCardRoot = new File(path);
		    
		    SDCardRoot.mkdir();
		}else{
			path = getFilesDir().getAbsolutePath() + context.getString(R.string.app_path);

		    File  SDCardRoot = new File(path);
		    
		    SDCardRoot.mkdir();
		}
		
		// The system stream stays muted during the splash. onDestroy unmutes it only if loading
		// never finished.
		try{
			AudioManager manager = (AudioManager)getSystemService(AUDIO_SERVICE);
			manager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		}catch(Exception e){}		
		
		player = MediaPlayer.create(this, R.raw.kapukikanuki);
		player.setOnCompletionListener(playLogo);
		player.start();
		

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.ERROR);
        FlurryAgent.init(this, getString(R.string.VK_API));
		
        
		// Retries load every 3 seconds until loaded or destroyed, skipping rounds while the retry
		// dialog is up.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while (!isLoaded && !isDestroyed()) {
						Thread.sleep(3000);
						if (!isShowDialog){
							load();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	private void load(){
		if (isLoaded || isDestroyed()) return;
		
		// Загружаем плейлист
		PlayListWrapper.getInstance().load(SplashActivity.this,new PlayListWrapper.PlayListLoadInterface() {
			
			@Override
			public void onLoaded(boolean isSuccess,ErrorCode errorCode) {
				if (isLoaded || isDestroyed()) return;
				
				SharedPreferences sPref = getSharedPreferences(PURCHASE_SETTINGS, Context.MODE_PRIVATE);
				boolean isPurchase = sPref.getBoolean("isPurchase", false);
				
				File f = new File(path);
	
				int countFiles = 0;
				if(f.listFiles()!=null){
					countFiles = f.listFiles().length;
				}	
				
				// An offline start needs all three: no network, at least one entry in the media
				// folder, and a non-empty cached catalog. In that case the load result is ignored.
				if (!Utils.isOnline(context) && countFiles > 0 && AsyncRequest.getCachedCatalog(context).length() > 0){
					finish();
					Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            getApplicationContext().startActivity( myIntent );
		            isLoaded = true;
				}else
					
	            // обрабатываем результаты
	            if(isSuccess){
	            	 // Setting isLoaded after starting MainActivity makes every pending poll,
	            	 // retry and callback return early.
	            	 finish();
		             Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
		             myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		             getApplicationContext().startActivity( myIntent );
		             isLoaded = true;
	            }else if (!isShowDialog) {
				
				// The dialog's action dismisses it unless the activity is finishing, then calls
				// load again.
				dialog = new NoInternetDialogSplash(SplashActivity.this, new Runnable() {
					
					@Override
					public void run() {
						try {
							if (!isFinishing()) {
								dialog.dismiss();
							}
						} catch (IllegalArgumentException e) {
						} catch (Exception e) {
						}

						load();
					}
				});
				try {
					if (!isFinishing()) {
						dialog.show();
						isShowDialog = true;
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
				
				// Clearing the flag on dismiss lets the poller run again and lets a later failure
				// show the dialog anew.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowDialog = false;
					}
				});

				final Activity context = SplashActivity.this;
				// Waits in 1-second steps for the network, then retries load. After destruction,
				// load returns at once.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							while (!Utils.isOnline(context) && !isDestroyed()) {
								Thread.sleep(1000);
							}
							load();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
	            }
			}
		});
	}
	
	@Override
	protected void onStart() {		
		super.onStart();

		load();
	}
	
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!isLoaded) {
			try{
				((AudioManager)getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
			}catch(Exception e){}
		}
		super.onDestroy();
	}
}
