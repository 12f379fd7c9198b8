/*
 * Shows a dimmed, untitled dialog that is cancelable and closes on an outside touch. It then
 * starts a thread that sleeps for MainActivity.TOTAL_TIME_DIALOG and dismisses the dialog.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import ru.fendabex.KapukiKanuki.R;

public class IsPurchasedDialog extends Dialog {
	
	public IsPurchasedDialog(Activity cnt) {
		super(cnt);
		
        setCancelable(true);
        setCanceledOnTouchOutside(true);
                    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_is_purchased);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = MainActivity.SHADOW_DIALOG;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        	
        try{
        	show();
        }catch (Exception e){ }
                
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {
                    // Any exception from dismiss is ignored. An interrupt skips the dismiss and
                    // only prints the trace.
                    Thread.sleep(MainActivity.TOTAL_TIME_DIALOG);
                    try{
                    	dismiss();
                    }catch (IllegalArgumentException e){
                    }catch (Exception e){ }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
	}
}
