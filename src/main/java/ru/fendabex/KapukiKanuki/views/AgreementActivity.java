/*
 * Shows the user agreement from a bundled HTML asset in a WebView, under a title in a custom asset
 * font, and mutes the system sound stream. While the screen is started it binds to MusicService,
 * and the connection callback starts the music. Leaving by the back button or back key sets
 * isPlayingMusic, so onStop leaves the music running. Any other stop pauses it, and onDestroy
 * stops the service.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.utils.MusicService;

public class AgreementActivity extends Activity {

    Intent intent;
    /**
     * Set true by onServiceConnected and false by onServiceDisconnected.
     */
    boolean bound = false;
    MusicService musicService;
    ServiceConnection sConn;
    /**
     * Set only when the screen is left by a back action; it tells onStop not to pause the music.
     */
    boolean isPlayingMusic = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agreement);
        
        // Mutes the system stream; any failure is swallowed so the screen still opens.
        try {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
        } catch (Exception e) { }
        
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DesdaC.ttf");
        textTitle.setTypeface(font);

        WebView webViewAgr = (WebView) findViewById(R.id.webViewAgr);
        webViewAgr.getSettings().setDefaultTextEncodingName("utf-8");
        webViewAgr.loadUrl("file:///android_asset/agreement.html");
        
        // This must run in onCreate, because onStart runs next and binds using the intent and
        // sConn created here.
        initSound();
    }
    public void initSound(){
        try {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
        } catch (Exception e) { }
        
        intent = new Intent(this, MusicService.class);

        sConn = new ServiceConnection() {
            // This fires on every bind, so each onStart that connects calls startMusic again.
            public void onServiceConnected(ComponentName name, IBinder binder) {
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

    /**
     * musicService stays null until the first connection, so the click sound is skipped if the
     * user leaves before then.
     */
    public void backButton(View v){
        if (musicService != null)
            musicService.playClick();
        isPlayingMusic = true;
        finish();
    }
    @Override
    public void onBackPressed() {
        isPlayingMusic = true;
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Keep the music playing when going back to the previous screen
        if (!isPlayingMusic) {
            if (musicService != null)
                musicService.pauseMusic();
        }
        // Unbinds on every stop, pairing with the bindService call in onStart.
        unbindService(sConn);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(intent, sConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intent != null) {
            stopService(intent);
        }
    }
}
