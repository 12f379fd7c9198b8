/*
 * Builds a confirmation dialog for downloading or deleting a video that shows itself from the
 * constructor, so callers get a dialog already on screen. Cancel and OK both dismiss and notify
 * onClickInterface, and OK then runs the given runnable unless okRunFunc was cleared. When 3G
 * downloads are disabled, a download dialog becomes a Wi-Fi-only notice whose OK only dismisses.
 * The listener is read at click time, so setting it after construction still takes effect.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.Settings;
import ru.fendabex.KapukiKanuki.model.Video;

public class DownloadDialog extends Dialog {

	private Context context;
	private Video video;
	/**
	 * Cleared only in the Wi-Fi-only case so that OK does not start the action.
	 */
	private boolean okRunFunc = true;

	public interface OnClickInterface{
		public void onClickDButton();
	}

	/**
	 * Notified by Cancel and OK but not by the close view.
	 */
	private OnClickInterface onClickInterface;
	public void setOnClickInterface(OnClickInterface onClickInterface) {
		this.onClickInterface = onClickInterface;
	}
	
	/**
	 * deleteAlert picks delete wording over download wording, and runnable is the action OK
	 * confirms.
	 */
	public DownloadDialog(final Context cnt, Video vid, boolean deleteAlert, final Runnable runnable) {
		super(cnt);
		
		context = cnt;
		video = vid;
	        
        setCancelable(true);
                    
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_alert);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = MainActivity.SHADOW_DIALOG;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                
        TextView textCancel = (TextView) findViewById(R.id.textCancel);
        TextView textOk = (TextView) findViewById(R.id.textOk);
        
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DesdaC.ttf");
        textCancel.setTypeface(font);
        textOk.setTypeface(font);    
        
        TextView textPromt = (TextView) findViewById(R.id.textPromt);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView textViewSize = (TextView) findViewById(R.id.textViewSize);
        
        ImageView buttonCancel = (ImageView) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadDialog.this.dismiss();
				if(onClickInterface != null)
					onClickInterface.onClickDButton();
			}
		});
        
        ImageView buttonOk = (ImageView) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadDialog.this.dismiss();
				if(onClickInterface != null)
					onClickInterface.onClickDButton();

				// runnable is called without a null check, so it must be non-null unless the
				// Wi-Fi-only case clears okRunFunc.
				if(okRunFunc)
					runnable.run();
			}
		});

		// Close dismisses without notifying onClickInterface or running the action.
		View bt_close_dialog = findViewById(R.id.bt_close_dialog);
		bt_close_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadDialog.this.dismiss();
			}
		});

		// The size label is set first and is replaced below in the Wi-Fi-only case.
		textViewSize.setText(video.getFileSize()+" Mb");
		if(deleteAlert){
			textPromt.setText(getContext().getString(R.string.alert_dialog_delete));
			imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.kk_pop_up_icon_delete));
        	buttonOk.setBackground(getContext().getResources().getDrawable(R.drawable.kk_pop_up_button_green));
        }else{
        	textPromt.setText(getContext().getString(R.string.alert_dialog_download));
        	imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.kk_pop_up_icon_download));
        	buttonOk.setBackground(getContext().getResources().getDrawable(R.drawable.kk_pop_up_button_green));
        	// Example: for a download with 3G disabled, Cancel is hidden, both texts are replaced,
        	// and OK only dismisses and notifies.
        	if(!Settings.isUse3gDownload(context)){
        		findViewById(R.id.layoutCancel).setVisibility(View.GONE);
        		textPromt.setText(context.getText(R.string.downloadOnlyWifi1));
        		textViewSize.setText(context.getText(R.string.downloadOnlyWifi2));
				textViewSize.setTextColor(Color.parseColor("#ffb0b0b0"));
				okRunFunc = false;
        	}
        }
        
        // Any exception from show is swallowed, which leaves the dialog unshown.
        try{
        	show();
        }catch (Exception e){ }
	}
}
