/*
 * Bottom-anchored dialog built on each connectivity change; it shows itself from the constructor,
 * so callers only construct it. It counts the entries in SplashActivity.path. If any exist or the
 * device is online, it shows a popup for TOTAL_TIME_DIALOG with the online or offline texts.
 * Otherwise nothing can be shown offline, so it finishes the host activity and opens
 * SplashActivity.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class NoInternetShortDialog extends Dialog {

    private TextView text1;
    private TextView text2;
    private Activity context;

    /**
     * Number of entries in SplashActivity.path; it stays 0 when listFiles returns null, for
     * example when the directory is missing.
     */
    public  int count = 0;

    public static boolean isNotInternetShowed = false;

    public NoInternetShortDialog(Activity cnt, boolean isOnline) {
        super(cnt);
        context = cnt;

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_not_internet);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = MainActivity.SHADOW_DIALOG;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        text1 = (TextView) findViewById(R.id.textView11);
        text2 = (TextView) findViewById(R.id.textView12);

        dialogNoInternet(isOnline);
    }

    private void dialogNoInternet(boolean isOnline){
        if(new File(SplashActivity.path).listFiles() != null){
            count = new File(SplashActivity.path).listFiles().length;
        }

        // Examples: offline with 0 files opens the splash screen; offline with 2 files shows the
        // offline text; online with 0 files shows the online text.
        if (count >= 1 || isOnline) {
            showPopup(isOnline);
        } else {
            context.finish();
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
    /**
     * Появление диалога при пропадании или появлении интернета
     */
    public void showPopup(boolean isOnline){
        Utils.log("ShowShortpopup");
        if(isOnline) {
            text1.setText(context.getString(R.string.true_inet_dialog_text1));
            text2.setText(context.getString(R.string.true_inet_dialog_text2));
        } else {
            text1.setText(context.getString(R.string.not_inet_dialog_text1));
            text2.setText(context.getString(R.string.not_inet_dialog_text2));
        }
        try {
            // Nothing is shown while the activity is finishing. The dismiss timer starts even if
            // show() threw, and it closes the dialog only if it is still visible.
            if(!context.isFinishing()){
                try{
                    show();
                } catch (Exception e){

                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(MainActivity.TOTAL_TIME_DIALOG);
                            try{
                                if(isShowing()) dismiss();
                            }catch (IllegalArgumentException e2){

                            } catch (Exception e){

                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (IllegalArgumentException e3){

        } catch(Exception e2){

        }
    }
}
