/*
 * Bottom-anchored dialog that shows a short offline notice when the screen starts, and also
 * watches connectivity. Its constructor starts a thread that checks Utils.isOnline once a second.
 * When the state flips, the thread posts to a Handler, and the Handler calls the listener with the
 * current state on the thread that built the dialog. The handler calls the listener without a null
 * check, so the listener must be set before the first change is detected. Polling ends when the
 * host activity is destroyed.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class NoInternetDialog extends Dialog {

    private TextView text1;
    private TextView text2;
    private Activity context;
    /**
     * Holds the opposite of the last known state, so a match with isOnline means the state has
     * changed. Example: the dialog starts online, so this is false; going offline makes isOnline
     * false, which equals this value, so a message is sent and this becomes true.
     */
    private boolean repaintUI = true;
    private Handler handler = null;
    private boolean stopCheckInet = false;
    private OnUpdateInterface onUpdateInterface;

    public static boolean isNotInternetShowed = false;

    public void setOnUpdateInterface(OnUpdateInterface onUpdateInterface) {
        this.onUpdateInterface = onUpdateInterface;
    }

    public NoInternetDialog(Activity cnt) {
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

        if(Utils.isOnline(context)) repaintUI = false;
        else repaintUI = true;

        /**
         * ручная перепроверка интернета
         */
        handler = new Handler() {
            @Override
            public void handleMessage(Message message){
                onUpdateInterface.updateUI(Utils.isOnline(context));
            }
        };

        Thread repaint = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    while(!stopCheckInet && !context.isDestroyed()){
                        // The handler checks connectivity again instead of passing on the polled
                        // value, so the two readings can differ if the state changes in between.
                        if(repaintUI == Utils.isOnline(context)){
                            handler.sendEmptyMessage(0);
                            if(repaintUI) repaintUI = false;
                            else repaintUI = true;
                        }
                        Thread.sleep(1000);
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });
        repaint.start();

    }

    /**
     * Появление диалога при запуске
     */
    public void showShortPopup(boolean isOnline){
        if(!isOnline ) {
            if(!isShowing()) {
                text1.setText(context.getString(R.string.not_inet_dialog_text1));
                text2.setText(context.getString(R.string.not_inet_dialog_text2));
                try {
                    if (!context.isFinishing()) {
                        try {
                            show();
                        } catch (Exception e) {

                        }
                        new DismissThread(this).start();
                    }
                } catch (IllegalArgumentException e3){

                } catch(Exception e2){

                }
            }
        }
    }

    public interface OnUpdateInterface{
        public void updateUI(boolean isOnline);
    }

    /**
     * Закрывает диалог через заданное время
     */
    static class DismissThread extends Thread {
        final NoInternetDialog dialog;

        DismissThread(NoInternetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(MainActivity.TOTAL_TIME_DIALOG);
                try {
                    if (dialog.isShowing()) dialog.dismiss();
                } catch (IllegalArgumentException e2) {

                } catch (Exception e) {

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
