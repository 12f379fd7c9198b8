/*
 * Pager adapter that places PreviewView tiles into page views supplied by the caller. Each page
 * exposes four FrameLayout slots, or six in widescreen. On instantiation, every preview tagged
 * with this position goes into the slot given by its container number. The caller's pages and
 * previews are reused across instantiations, so a detached page keeps its tiles. destroyItem just
 * removes the page view, and saveState and restoreState hold no state.
 */
package ru.fendabex.KapukiKanuki.views;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import ru.fendabex.KapukiKanuki.R;

public class PagerAdapterPreviewView extends PagerAdapter {

	List<View> pages = null;
	List<PreviewView> previews = null;
	boolean widescreen = false;

	public PagerAdapterPreviewView(List<View> pages_,
			List<PreviewView> previews_, boolean widescreen_) {
		pages = pages_;
		previews = previews_;
		widescreen = widescreen_;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// Position indexes straight into pages, whose size getCount reports to the pager.
		View v = pages.get(position);
		((ViewPager) collection).addView(v, 0);

		FrameLayout image1 = (FrameLayout) v.findViewById(R.id.image1);
		FrameLayout image2 = (FrameLayout) v.findViewById(R.id.image2);
		FrameLayout image3 = (FrameLayout) v.findViewById(R.id.image3);
		FrameLayout image4 = (FrameLayout) v.findViewById(R.id.image4);
		
		FrameLayout image5 = null;
		FrameLayout image6 = null;
		if (widescreen) {
			image5 = (FrameLayout) v.findViewById(R.id.image5);
			image6 = (FrameLayout) v.findViewById(R.id.image6);
		}

		for (int i = 0; i < previews.size(); i++) {

			// The full preview list is scanned on every call, and only previews whose page number
			// matches are considered.
			if (previews.get(i).getNumPage() == position) {

				// Each slot takes at most one child. Example: if the previews for position 0 have
				// containers 0, 1, 2 and 3, they fill image1 to image4 in turn. When position 0 is
				// recreated, every slot is already occupied and nothing is added.
				if (image1.getChildCount() == 0
						&& previews.get(i).getNumContainer() == 0)
					image1.addView(previews.get(i));

				if (image2.getChildCount() == 0
						&& previews.get(i).getNumContainer() == 1)
					image2.addView(previews.get(i));

				if (image3.getChildCount() == 0
						&& previews.get(i).getNumContainer() == 2)
					image3.addView(previews.get(i));

				if (image4.getChildCount() == 0
						&& previews.get(i).getNumContainer() == 3)
					image4.addView(previews.get(i));

				// The fifth and sixth slots are touched only in widescreen, the only case where
				// they were looked up.
				if (widescreen) {
					if (image5.getChildCount() == 0
							&& previews.get(i).getNumContainer() == 4)
						image5.addView(previews.get(i));

					if (image6.getChildCount() == 0
							&& previews.get(i).getNumContainer() == 5)
						image6.addView(previews.get(i));
				}
			}
		}

		return v;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(ViewGroup view) {
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page View returned by instantiateItem doubles as its key.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup view) {
	}
}
