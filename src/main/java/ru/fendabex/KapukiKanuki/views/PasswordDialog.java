/*
 * Guards a parents-only action with a random addition question. The constructor builds the dialog
 * and shows it at once, newQuestion sets the expected answer and the prompt, and the OK handler
 * compares the typed text with that answer. A correct answer dismisses the dialog and runs the
 * given Runnable; if there is none, it calls OnLoadedInterface and opens SettingsActivity. A wrong
 * answer shows an error and swaps in a fresh question.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

import ru.fendabex.KapukiKanuki.R;

/**
 * Проверка для родителей: сумма двух двузначных чисел
 */
public class PasswordDialog extends Dialog {

	public interface OnLoadedInterface {
		public void setPlayingMusic();
	}

	private final Random random = new Random();
	private int answer;
	private TextView textQuestion;
	private EditText editAnswer;

	public PasswordDialog(final Activity activity, final OnLoadedInterface onLoadedInterface, final Runnable runnable) {
		super(activity);

		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_password);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = MainActivity.SHADOW_DIALOG;
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DesdaC.ttf");
		((TextView) findViewById(R.id.textTitle)).setTypeface(font);
		textQuestion = (TextView) findViewById(R.id.textQuestion);
		textQuestion.setTypeface(font);
		final TextView textError = (TextView) findViewById(R.id.textError);
		textError.setTypeface(font);
		editAnswer = (EditText) findViewById(R.id.editAnswer);
		// Must come after the findViewById lookups above, since newQuestion writes into
		// textQuestion and editAnswer.
		newQuestion();

		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compared as strings after trimming, so spaces around the number are accepted but
				// a leading zero, such as "095" for 95, is not.
				if (!editAnswer.getText().toString().trim().equals(Integer.toString(answer))) {
					textError.setText(R.string.password_wrong);
					newQuestion();
					return;
				}
				dismiss();
				if (runnable != null) {
					runnable.run();
				} else {
					onLoadedInterface.setPlayingMusic();
					activity.startActivity(new Intent(activity, SettingsActivity.class));
				}
			}
		});

		findViewById(R.id.bt_close_dialog).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Constructing the dialog also shows it, so callers do not call show() themselves.
		try {
			show();
		} catch (Exception e) {
		}
	}

	private void newQuestion() {
		// nextInt(90) yields 0 to 89, so each addend is 10 to 99 and the answer is 20 to 198; for
		// example, 37 and 58 give 95.
		int first = 10 + random.nextInt(90);
		int second = 10 + random.nextInt(90);
		answer = first + second;
		textQuestion.setText(getContext().getString(R.string.password_question, first, second));
		editAnswer.setText("");
	}
}
