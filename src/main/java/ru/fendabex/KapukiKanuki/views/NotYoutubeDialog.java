/*
 * Confirmation dialog that shows itself: the constructor inflates the layout, styles the window
 * and text, wires three clickable views and then calls show(), so creating the object is enough to
 * display it. Only the OK image runs the supplied Runnable. Cancel, the close view and the back
 * key (setCancelable(true)) only dismiss it.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;

public class NotYoutubeDialog extends Dialog {
	
	public NotYoutubeDialog(Context context, final Runnable runnable) {
		super(context);
		
		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content is set.
		setContentView(R.layout.dialog_not_youtube);		
		
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		// The attributes are copied out, changed and written back so the window uses the shared
		// MainActivity.SHADOW_DIALOG dim amount behind the dialog.
		lp.dimAmount = MainActivity.SHADOW_DIALOG;
		getWindow().setAttributes(lp);
		// A transparent window background lets the layout's own drawables show without the default
		// dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		TextView textOk = (TextView)findViewById(R.id.textOk);
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DesdaC.ttf");
		textOk.setTypeface(font);
		
		TextView textCancel = (TextView)findViewById(R.id.textCancel);
		textCancel.setTypeface(font);
		
		ImageView buttonOk = (ImageView)findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it executes while the dialog is still on
				// screen.
				runnable.run();
				dismiss();
			}
		});
		
		ImageView buttonCancel = (ImageView)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		View bt_close_dialog = findViewById(R.id.bt_close_dialog);
		bt_close_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Any exception from show() stops here, which leaves a constructed dialog that is not
		// displayed.
		try {
			show();
		}
		catch (Exception e) {
		}
	}
}
