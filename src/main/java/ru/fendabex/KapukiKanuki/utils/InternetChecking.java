/*
 * A singleton that polls connectivity once a second on a background thread and, when the online
 * state changes, uses a Handler to call showPopup with the current state. repaintUI holds the
 * opposite of the last known state, so a poll equal to it means a change.
 */
package ru.fendabex.KapukiKanuki.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class InternetChecking {

	private OnUpdateInterface onUpdateInterface;	
	
	private boolean repaintUI = true;	
	
	private static Activity context = null;
	private static InternetChecking instance = null;
	
	private Handler handler = null; 
	private boolean stopCheckInet = false;
	
	public static boolean isNotInternetShowed = false;
	
	public interface OnUpdateInterface {
		public void showPopup(boolean isOnline);
	}	

	public void setOnUpdateInterface(OnUpdateInterface onUpdateInterface) {
		this.onUpdateInterface = onUpdateInterface;
	}
		
	private InternetChecking() {
		// Example: online at start gives repaintUI = false, so the first offline poll, which
		// equals false, fires.
		if(Utils.isOnline(context)) {
		  repaintUI = false;
		}
		else {
		  repaintUI = true;
		}
		
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// The update interface must be set before the first change, because it is called
				// without a null check.
				onUpdateInterface.showPopup(Utils.isOnline(context));				
			}			
		};
		
    	new Thread(new Runnable() {
			public void run() {
				try {
					while(!stopCheckInet) {		
						if(repaintUI == Utils.isOnline(context)) {
							handler.sendEmptyMessage( 0 );
							if(repaintUI) repaintUI = false;
							else repaintUI = true;
						}
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			}).start();
	
	}
	
	/**
	 * Each call replaces the static activity used for all later polls; only the first call creates
	 * the thread.
	 */
	public static InternetChecking getInstance(Activity cnt) {
		context = cnt;
		if(instance == null) instance = new InternetChecking() ;
		return instance;
	}
	
	
}
