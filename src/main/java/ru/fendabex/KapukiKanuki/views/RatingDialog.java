/*
 * Builds and at once shows a borderless, dimmed rating prompt with five star images, a store
 * button and a close button. Tapping a star is visual feedback only: no star count is read
 * anywhere. The OK button opens the app's store page and sets "isRating" in the "purchase"
 * preferences. SettingsActivity reads that same key to stop its periodic prompt. Callers only
 * construct the dialog, because the constructor ends by calling show() itself.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;

public class RatingDialog extends Dialog {

	public interface OnClickInterface {
		public void onClickDButton();
	}

	private OnClickInterface onClickInterface;
	private Activity context;

	public void setOnClickInterface(OnClickInterface onClickInterface) {
		this.onClickInterface = onClickInterface;
	}

	SharedPreferences sPref;

	ImageView star1,star2,star3,star4,star5;
	
	/**
	 * The layout must contain textCancel, star1 to star5, buttonOk and bt_close_dialog, or
	 * findViewById returns null and attaching a listener throws.
	 */
	public RatingDialog(final Activity activity) {

		super(activity);
		context = activity;
		setCancelable(true);
		// The no-title feature has to be requested before setContentView, which would otherwise
		// reject it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rating);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dim level comes from a constant in MainActivity. The transparent background leaves
		// the layout's own artwork as the visible edge of the dialog.
		lp.dimAmount = MainActivity.SHADOW_DIALOG;
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView textCancel = (TextView) findViewById(R.id.textCancel);
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/DesdaC.ttf");
		textCancel.setTypeface(font);

		sPref = context.getSharedPreferences("purchase",
				Context.MODE_PRIVATE);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		
		// Each star listener repaints all five images, so the result depends only on the star last
		// tapped. For example, tapping star3 after star5 leaves stars 1–3 yellow and stars 4–5
		// gray.
		star1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star2.setImageResource(R.drawable.kk_pop_up_star_gray);
				star3.setImageResource(R.drawable.kk_pop_up_star_gray);
				star4.setImageResource(R.drawable.kk_pop_up_star_gray);
				star5.setImageResource(R.drawable.kk_pop_up_star_gray);
			}
		});

		star2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star2.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star3.setImageResource(R.drawable.kk_pop_up_star_gray);
				star4.setImageResource(R.drawable.kk_pop_up_star_gray);
				star5.setImageResource(R.drawable.kk_pop_up_star_gray);
			}
		});

		star3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star2.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star3.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star4.setImageResource(R.drawable.kk_pop_up_star_gray);
				star5.setImageResource(R.drawable.kk_pop_up_star_gray);
			}
		});

		star4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star2.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star3.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star4.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star5.setImageResource(R.drawable.kk_pop_up_star_gray);
			}
		});
		
		star5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.kk_pop_up_star_yellow);				
				star2.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star3.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star4.setImageResource(R.drawable.kk_pop_up_star_yellow);
				star5.setImageResource(R.drawable.kk_pop_up_star_yellow);
			}
		});
				
		ImageView buttonOk = (ImageView) findViewById(R.id.buttonOk);
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=ru.fendabex.KapukiKanuki"));
		        // If no app handles the market: scheme, the exception is swallowed, and the dialog
		        // still marks the app as rated and closes.
		        try {
		        	context.startActivity(intent);
		        } catch (ActivityNotFoundException e) {}
				// With isRating true, SettingsActivity.initRating stops counting openings, so this
				// prompt does not return. commit writes synchronously before the dismiss.
				SharedPreferences.Editor editor = sPref.edit();
				editor.putBoolean("isRating", true);
				editor.commit();
				dismiss();
			}
		});

		// Closing here leaves isRating unset, so the counter keeps running and the prompt comes
		// back five openings later.
		View bt_close_dialog = findViewById(R.id.bt_close_dialog);
		bt_close_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Any exception from show is discarded, so the caller can end up holding a dialog that was
		// built but never shown.
		try {
			show();
		} catch (Exception e) {}
	}
}
