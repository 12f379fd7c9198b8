/*
 * Shows the settings screen: app version, a 3G toggle, purchase and restore entries, and agreement
 * and support links. Background music runs through a bound MusicService. Purchase state lives in
 * the "purchase" preference file as isPurchase. The billing listener writes it, and it decides
 * whether layoutPurchase is shown. onCreate prepares the service connection and billing. onStart
 * binds the service and, unless returning from a screen this activity opened, counts openings for
 * the rating prompt. onStop unbinds the service.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.Settings;
import ru.fendabex.KapukiKanuki.utils.Billing;
import ru.fendabex.KapukiKanuki.utils.InternetChecking;
import ru.fendabex.KapukiKanuki.utils.MusicService;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class SettingsActivity extends Activity {

	private static final String PURCHASE_SETTINGS = "purchase";
	private static final int RC_REQUEST = 10001;
	Billing billing;
	LinearLayout layoutPurchase;
	SharedPreferences sPref;
	
	NoInternetShortDialog noInternetShortDialog = null;
	Dialog ratingDialog = null;

	MusicService musicService;
	boolean bound = false;
	ServiceConnection sConn;
	Intent intent;
	
	/**
	 * Set before leaving for another screen or finishing, and never cleared, so every later
	 * onStart of this instance skips initRating.
	 */
	boolean isPlayingMusic = false;

	/**
	 * Billing callbacks. A purchase or a positive restore stores isPurchase and hides the purchase
	 * block; a failed restore shows NotPurchasedDialog.
	 */
	Billing.OnListenerBilling billingListener = new Billing.OnListenerBilling() {

		@Override
		public void purchase(boolean isPurchased) {
			sPref = getSharedPreferences(PURCHASE_SETTINGS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sPref.edit();
			editor.putBoolean("isPurchase", true);
			editor.commit();
			layoutPurchase.setVisibility(View.GONE);
		}

		@Override
		public void price(String amount) {
			// Expects dialog to be the PurchaseDialog assigned in openPurchase. The price is
			// appended to the button's label text.
			dialog.btnText.setText(getResources().getString(R.string.premium_dialog_button) + " " + amount);
		}

		@Override
		public void restore(boolean isRestore) {
			if (isRestore) {
				sPref = getSharedPreferences(PURCHASE_SETTINGS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sPref.edit();
				editor.putBoolean("isPurchase", true);
				editor.commit();
				layoutPurchase.setVisibility(View.GONE);
			} else {
				new NotPurchasedDialog(SettingsActivity.this);
			}
		}

	};

	PurchaseDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		initSound();

		// The connectivity callback builds a NoInternetShortDialog with the online flag. It is
		// kept in a field so onDestroy can dismiss it.
		InternetChecking.getInstance(this).setOnUpdateInterface(
				new InternetChecking.OnUpdateInterface() {

					@Override
					public void showPopup(boolean isOnline) {
						noInternetShortDialog = new NoInternetShortDialog(SettingsActivity.this, isOnline);
					}
				});

		// Получаем версию приложения
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView textView = (TextView) findViewById(R.id.textView);
			textView.setText(getResources().getString(R.string.settings_title1) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		layoutPurchase = (LinearLayout) findViewById(R.id.layoutPurchase);
		sPref = getSharedPreferences(PURCHASE_SETTINGS, Context.MODE_PRIVATE);
		// A missing key defaults to false, so the purchase block stays visible until a purchase or
		// restore is recorded.
		boolean isPurchase = sPref.getBoolean("isPurchase", false);
		if (!isPurchase) {
			layoutPurchase.setVisibility(View.VISIBLE);
		} else {
			layoutPurchase.setVisibility(View.GONE);
		}
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
		// The listener is attached before setChecked, so when the stored value changes the box, it
		// also passes through Settings.setUse3g.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.setUse3g(SettingsActivity.this, isChecked);
			}
		});
		checkBox.setChecked(Settings.isUse3g(this));
		

		billing = new Billing();
		billing.setOnListenerBilling(billingListener);
	}

	/**
	 * Counts screen openings while the app is unrated and shows RatingDialog on every fifth.
	 * Example: a stored 4 becomes 5, and 5 % 5 == 0, so the dialog opens and 0 is saved. A stored
	 * 2 just becomes 3. Once isRating is set, nothing is counted.
	 */
	private void initRating() {
		sPref = getSharedPreferences(PURCHASE_SETTINGS, Context.MODE_PRIVATE);
		boolean isPurchase = sPref.getBoolean("isPurchase", false);
		boolean isRating = sPref.getBoolean("isRating", false);
		//если не оценено
		if (!isRating){
			int countOpen = sPref.getInt("countOpen", 0);
			//увеличиваем счетчик открытий
			countOpen++;
			//каждое пятое открытие
			if (countOpen % 5 == 0){
				//обнуляем счетчик и показываем оповещение об оценке
				countOpen =0;
				ratingDialog = new RatingDialog(this);
			}
			SharedPreferences.Editor editor = sPref.edit();
			 editor.putInt("countOpen", countOpen);
			 editor.commit();
		}
	}

	/**
	 * Must run before onStart, which binds with the intent and sConn created here. It also mutes
	 * the system sound stream and ignores any failure.
	 */
	public void initSound() {
		
		try{
			AudioManager manager = (AudioManager)getSystemService(AUDIO_SERVICE);
			manager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		}catch(Exception e){}	

		intent = new Intent(this, MusicService.class);

		sConn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Music starts only when the bind completes, and each rebind from onStart calls
				// startMusic again.
				musicService = ((MusicService.MusicBinder)binder).getService();
				musicService.startMusic();
				bound = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.e("MB", "PLActivity onServiceDisconnected");
				bound = false;
			}
		};
	}

	public void backButton(View v){
		if(musicService != null)
			musicService.playClick();
		
		isPlayingMusic = true;
		finish();
	}
	
	
	public void openAgreement(View v) {
		if(musicService != null)
			musicService.playClick();
		
		isPlayingMusic = true;
		Intent myIntent = new Intent(getApplicationContext(), AgreementActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(myIntent);
	}
	
	public void openPurchase(View v) {
		if(musicService != null)
			musicService.playClick();
		
		// The "price" request fills the dialog's button through billingListener.price. The button
		// itself later starts the purchase with "buy".
		billing.getBilling(this, "price");
		dialog = new PurchaseDialog(this);
		dialog.setOnClickInterface(new PurchaseDialog.OnClickInterface() {

			@Override
			public void onClickDButton() {
				
				if(musicService != null)
					musicService.playClick();
				
				billing.getBilling(SettingsActivity.this, "buy");
			}
		});
	}
	
	public void restorePurchase(View v) {
		if(musicService != null)
			musicService.playClick();
		
		sPref = getSharedPreferences(PURCHASE_SETTINGS, Context.MODE_PRIVATE);
		boolean isPurchase = sPref.getBoolean("isPurchase", false);
		// Restore is requested only when no purchase is recorded locally; otherwise
		// IsPurchasedDialog is shown.
		if (!isPurchase) {
			billing.getBilling(this, "restore");
		} else {
			new IsPurchasedDialog(this);
		}
	}


	public void clickWifi(View v){
		if(musicService != null)
			musicService.playClick();
	}
	
	public void openSupport(View v) {
		if(musicService != null)
			musicService.playClick();
		
		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.setType("plain/text");
		 // The email is prefilled with app version, device model and OS. The MIME type is then
		 // replaced with message/rfc822 so the chooser offers mail apps.
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@developer.example"});
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Обращение в техническую поддержку");
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT," - Версия приложения: "+Utils.versionAppName(this)+"\n - Модель устройства: "+Build.MODEL+"\n - Версия ОС: "+Utils.versionOS()+"\n\n\n\nОтправлено с "+Build.DEVICE);
		 emailIntent.setType("message/rfc822");
		 startActivity(Intent.createChooser(emailIntent, "Отправка письма..."));  
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass on the activity result to the helper for handling
		if (!billing.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onBackPressed() {
		isPlayingMusic = true;
		finish();
	}


	@Override
	protected void onStop() {
		super.onStop();
				
		// Releases the binding made by the matching onStart, so each start/stop pair binds once.
		unbindService(sConn);
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		if(!isPlayingMusic)
		initRating();
		
		bindService(intent, sConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (noInternetShortDialog != null) {
			noInternetShortDialog.dismiss();
		}
		if (ratingDialog != null) {
			ratingDialog.dismiss();
		}
		super.onDestroy();
		if (billing != null)
			billing.destroy();
		billing = null;
		
		// Stopping the service ends the music when the screen is destroyed. Billing is released
		// and nulled just before.
		if(intent != null)
			stopService(intent);
	}
}
