/*
 * Draws a title-bar background in two parts. A fixed left cap bitmap sits at the origin, and a
 * tail bitmap repeats to its right until the view's width is covered.
 */
package ru.fendabex.KapukiKanuki.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ru.fendabex.KapukiKanuki.R;

public class RightArrowView extends FrameLayout {

	BitmapDrawable bitmapDrawableLeft, bitmapDrawableTile;

	Context cnt;
	
	public RightArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips onDraw by default, so clearing this flag is what makes the bitmaps
		// appear.
		setWillNotDraw(false);
		cnt = context;  
		bitmapDrawableLeft = (BitmapDrawable) getResources().getDrawable(R.drawable.kk_ui_title_bg_left);
		bitmapDrawableTile = (BitmapDrawable) getResources().getDrawable(R.drawable.kk_ui_title_bg_tail);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
    protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmapDrawableLeft.getBitmap(), 0, 0, null);
		int currentWidth = bitmapDrawableLeft.getBitmap().getWidth();

		// Tiles start where the cap ends. With a 40px cap, a 10px tile and a 95px width, tiles
		// land at 40, 50 … 90, and the last one is clipped at the edge. Bitmaps keep their native
		// size and are not scaled to the view's height.
		for ( ; currentWidth < getWidth(); currentWidth = currentWidth + bitmapDrawableTile.getBitmap().getWidth()) {
			canvas.drawBitmap(bitmapDrawableTile.getBitmap(), currentWidth, 0, null);
		}
	}
}
