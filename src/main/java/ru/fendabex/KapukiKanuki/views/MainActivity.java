/*
 * Main screen: it arranges playlist previews into pages of a ViewPager, keeps a music service
 * running, restores the purchase state, and shows rating, offline and banner UI. onCreate goes
 * back to SplashActivity when the playlist pool is not loaded. Otherwise it stores the playlist
 * count, which initUI uses to build the pages. initSound has to run in onCreate because onStart
 * binds with the intent and connection it creates, and onStop unbinds them. The "purchase"
 * preferences are shared: initRating stores an open counter there, the billing listener writes
 * "isPurchase", and initBanner reads "isPurchase" on every start.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.gcm.RegistrationIntentService;
import ru.fendabex.KapukiKanuki.model.FlurryHelper;
import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.utils.Billing;
import ru.fendabex.KapukiKanuki.utils.InternetChecking;
import ru.fendabex.KapukiKanuki.utils.MusicService;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class MainActivity extends FragmentActivity implements PlayListPreview.OnLoadedInterface, PasswordDialog.OnLoadedInterface {
    private static final String TAG = "MainActivity";
    public static final String EVENT_PREF = "event_pref";
    /**
     * Dim amount behind the dialogs in this package, on the 0 to 1 scale of
     * WindowManager.LayoutParams.dimAmount, so 0.3 darkens the screen by 30%.
     */
    public static final float SHADOW_DIALOG = 0.3f;
    /**
     * Time in milliseconds that the self-dismissing dialogs sleep before they close: 3000 ms, or 3
     * seconds.
     */
    public static final int TOTAL_TIME_DIALOG = 3000;
    private static final String PURCHASE_SETTINGS = "purchase";
    /**
     * Static, so once the password callback in initBanner sets it to true, the banner button stays
     * hidden for the rest of the process, including in new instances of this activity.
     */
    public static boolean ADS_DEF = false;

    /**
     * onStart reads this flag and then clears it, so the offline popup and the extra rating count
     * are skipped for only one start after the flag is set.
     */
    public static boolean FLAG_CREATE_ACTIVITY = false;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    boolean allLoaded = false;
    LinearLayout scrollLinear;
    NoInternetDialog noInternetDialog = null;
    NoInternetShortDialog noInternetShortDialog = null;
    Dialog ratingDialog = null;
    SharedPreferences sPref;
    Billing billing;

    /**
     * Number of playlists read in onCreate; initUI builds one preview for each index below this
     * count.
     */
    int widgetCount;
    int currentLoadCount;
    int page_count;

    // музыка
    boolean bound = false;
    Intent intent;
    ServiceConnection sConn;
    /**
     * Set by setPlayingMusic and cleared by onBackPressed.
     */
    boolean isPlayingMusic = false;
    MusicService musicService = null;

    PageIndicatorView pageIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        try{
            // A null list sends the user back to SplashActivity. The catch below handles a null
            // instance or pool in the same way, but clears the task. When finish() is called in
            // onCreate, Android goes straight to onDestroy and skips onStart, which is why
            // onDestroy checks its fields for null.
            if (PlayListWrapper.getInstance().getPlayListPool().getPlayList() != null) {
                ArrayList<PlayList> playList = PlayListWrapper.getInstance().getPlayListPool().getPlayList();
                widgetCount = playList.size();
            } else {
                finish();
                Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
        } catch (NullPointerException e){
            Intent intent = new Intent(this,SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // The restore result arrives through billingListener, which writes the "isPurchase" flag
        // that initBanner reads.
        billing = new Billing();
        billing.setOnListenerBilling(billingListener);
        billing.getBilling(this, "restore");

        initRating();
        initSound();


        // Each connectivity change creates a new short dialog, which shows itself from its
        // constructor. The field keeps only the latest one so that onDestroy can dismiss it.
        InternetChecking.getInstance(this).setOnUpdateInterface(new InternetChecking.OnUpdateInterface() {
            @Override
            public void showPopup(final boolean isOnline) {
                noInternetShortDialog = new NoInternetShortDialog(MainActivity.this, isOnline);
            }
        });

        // The constructor starts a thread that polls connectivity. When the state changes, the
        // listener set here rebuilds the pages for the new state.
        noInternetDialog = new NoInternetDialog(this);
        noInternetDialog.setOnUpdateInterface(new NoInternetDialog.OnUpdateInterface() {
            @Override
            public void updateUI(boolean isOnline) {
                initUI(isOnline);
            }
        });
        initUI(Utils.isOnline(this));

        // checkPlayServices may finish the activity if the device has no supported Play Services.
        initGCM();
    }

    /**
     * Counts how often the screen opens until "isRating" is true. For example, a stored count of 4
     * becomes 5; 5 % 5 == 0, so the count resets to 0, a RatingDialog is created and 0 is saved. A
     * stored 0 becomes 1 and is saved.
     */
    private void initRating(){
        sPref = getSharedPreferences(PURCHASE_SETTINGS, MODE_PRIVATE);
        boolean isRating = sPref.getBoolean("isRating", false);
        if (!isRating) {
            int countOpen = sPref.getInt("countOpen", 0);
            countOpen++;
            if (countOpen % 5 == 0) {
                countOpen = 0;
                ratingDialog = new RatingDialog(MainActivity.this);
            }
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt("countOpen", countOpen);
            editor.commit();
        }
    }

    /**
     * Only the restore result is handled; purchase and price results are ignored.
     */
    Billing.OnListenerBilling billingListener = new Billing.OnListenerBilling() {
        @Override
        public void purchase(boolean isPurchased) {
        }

        @Override
        public void restore(boolean isPurchased) {
            // When the purchase is not restored, "isPurchase" is cleared and every entry directly
            // inside SplashActivity.path is deleted. listFiles returns null when the path is not a
            // readable directory, and then nothing is deleted.
            if(!isPurchased) {
                SharedPreferences sPref = getSharedPreferences(PURCHASE_SETTINGS,MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putBoolean("isPurchase", false);
                editor.commit();
                if(new File (SplashActivity.path).listFiles() != null){
                    File [] FILES = new File(SplashActivity.path).listFiles();
                    for (File file : FILES) {
                        file.delete();
                    }
                }
            } else {
                SharedPreferences sPref = getSharedPreferences(PURCHASE_SETTINGS,MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putBoolean("isPurchase", true);
                editor.commit();
            }
         }

        @Override
        public void price(String value) {
        }
    };

    /**
     * Mutes the system stream until onDestroy unmutes it, and any failure is ignored. startService
     * keeps MusicService alive between the bind in onStart and the unbind in onStop. Because
     * onServiceConnected calls startMusic, the music starts again on every bind.
     */
    public void initSound(){
        // установим mute по-умолчанию
        try {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        } catch (Exception e) {

        }

        // музыка
        intent = new Intent(this, MusicService.class);
        startService(intent);
        sConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                musicService = ((MusicService.MusicBinder) binder).getService();
                musicService.startMusic();
                bound = true;
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.e("MB", "MainActivity onServiceDisconnected");
                bound = false;
            }
        };
    }

    /**
     * Rebuilds all pages and the adapter on every call. A width/height ratio of exactly 1.0 uses
     * the square layout with 4 slots; any other ratio, such as 1080/1920 = 0.5625, uses the
     * widescreen layout with 6 slots.
     */
    private void initUI(boolean isOnline){
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.groupRadioPages);
        LayoutInflater inflater  = LayoutInflater.from(this);

        List<View> pages = new ArrayList<>();
        List<PlayListPreview> previews = new ArrayList<>();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double height = displaymetrics.heightPixels;
        double width = displaymetrics.widthPixels;

        int typeScreen;

        int countContainer;
        boolean widescreen = false;
        if (width/height == 1.0){
            typeScreen = R.layout.page;
            countContainer = 4;
        } else {
            typeScreen = R.layout.page_widescreen;
            countContainer = 6;
            widescreen = true;
        }

        // Both counters start at -1, so the first preview that is placed opens page 0. Example
        // with 6 slots and 14 previews online: the pages hold slots 0–5, 0–5 and 0–1, and numPage
        // ends at 2.
        int numPage = -1;
        int numContainer = -1;
        for(int i = 0; i < widgetCount; i++){
            PlayListPreview preview = new PlayListPreview(this, this,i);

            // When offline, only previews whose video is downloaded get a slot. If none are
            // downloaded, numPage stays -1 and the indicator receives 0 pages.
            if(!isOnline) {
                if(preview.getVideoisDownloaded()){
                    if(numContainer >= countContainer || numContainer < 0) {
                        View page = inflater.inflate(typeScreen, null);
                        pages.add(page);
                        numPage++;
                        numContainer = 0;
                    }
                    preview.setNumContainer(numContainer);
                    preview.setNumPage(numPage);
                    previews.add(preview);
                    numContainer++;
                }
            }else {
                if(numContainer >= countContainer || numContainer < 0) {
                    View page = inflater.inflate(typeScreen, null);
                    pages.add(page);
                    numPage++;
                    numContainer = 0;
                }
                preview.setNumContainer(numContainer);
                preview.setNumPage(numPage);
                previews.add(preview);
                numContainer++;
            }

        }
        // numPage is zero-based, so adding 1 gives the page count.
        pageIndicatorView.setPageIndicator(numPage+1);

        PagerAdapterPlayList pagerAdapter = new PagerAdapterPlayList(pages, previews, widescreen);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Keeps the indicator dot in step with the page the user swipes to.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                pageIndicatorView.setCurrentPageIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Настройки
     */
    public void openSetting(View v){
        // musicService is non-null only after the first connection, so the click sound plays only
        // once the service is bound.
        if(musicService != null){
            musicService.playClick();
        }
        try{
            // The null runnable means no action runs after the password; exceptions from opening
            // the dialog are ignored.
            new PasswordDialog(this, this, null);
        } catch (Exception e){

        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void initGCM(){
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Runs on every start, so a purchase restored later hides the banner area at the next start.
     * INVISIBLE keeps the banner's layout space, unlike GONE. When not purchased, the small-banner
     * callback shows the button unless ADS_DEF is set, and a correct password hides the button and
     * sets ADS_DEF.
     */
    private void initBanner(){
        sPref = getSharedPreferences(PURCHASE_SETTINGS, MODE_PRIVATE);
        final boolean isPurchase = sPref.getBoolean("isPurchase", false);

        final RelativeLayout bannerView = (RelativeLayout)findViewById(R.id.bannerView);
        if (!isPurchase) {
            bannerView.setVisibility(View.VISIBLE);
            //Flurry
            FlurryHelper.getInstance().showBannerBig(this);

            final Button bannerButton = (Button) findViewById(R.id.bannerButton);
            FlurryHelper.getInstance().showBannerSmall(bannerView, new Runnable() {
                @Override
                public void run() {
                    if (!ADS_DEF) {
                        bannerButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (ADS_DEF) {
                bannerButton.setVisibility(View.GONE);
            } else {
                bannerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PasswordDialog(MainActivity.this, MainActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                bannerButton.setVisibility(View.GONE);
                                ADS_DEF = true;
                            }
                        });
                    }
                });
            }
        }else bannerView.setVisibility(View.INVISIBLE);
    }

    /**
     * OnLoadedInterface
     */
    @Override
    public void setPlayingMusic(){
        // Callback from the previews and the password dialog; it plays a click only when the
        // service is already connected.
        if(musicService != null){
            musicService.playClick();
        }
        isPlayingMusic = true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.
        isPlayingMusic = false;
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bindService call in onStart, so the activity is bound only while it is
        // started.
        unbindService(sConn);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The short offline popup and another count of openings happen on every start unless the
        // flag was set.
        if(!FLAG_CREATE_ACTIVITY) {
            noInternetDialog.showShortPopup(Utils.isOnline(this));
            initRating();
        }
        FLAG_CREATE_ACTIVITY = false;
        initBanner();
        // BIND_AUTO_CREATE creates the service if it is not running; the connection then calls
        // startMusic.
        bindService(intent, sConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialogs before the activity is destroyed keeps their windows from
        // outliving it. The null checks cover the case where onCreate returned early. The service
        // is stopped and the system stream mute set in initSound is undone.
        if(ratingDialog != null) ratingDialog.dismiss();
        if(noInternetDialog != null) noInternetDialog.dismiss();
        if(noInternetShortDialog != null) noInternetShortDialog.dismiss();
        super.onDestroy();
        if(billing != null) billing.destroy();
        billing = null;
        if(intent != null) stopService(intent);
        try {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
        } catch (Exception e) {

        }
    }
}
