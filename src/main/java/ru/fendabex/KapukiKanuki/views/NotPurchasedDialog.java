/*
 * Dialog that shows itself on construction and dismisses itself after TOTAL_TIME_DIALOG (3
 * seconds) from a background thread, so callers only construct it. Tapping outside it or pressing
 * Back closes it earlier.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import ru.fendabex.KapukiKanuki.R;

public class NotPurchasedDialog extends Dialog {

    private Activity context;

    public NotPurchasedDialog(Activity cnt) {
        super(cnt);
        context = cnt;

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_not_purchased);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = MainActivity.SHADOW_DIALOG;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //Появление диалога
        try {
            show();
        } catch (Exception e) {

        }
        // The timer starts even if show() threw, and it calls dismiss without checking whether the
        // dialog is still showing.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(MainActivity.TOTAL_TIME_DIALOG);
                    dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
