/*
 * Builds one selectable video thumbnail cell for a video in a given playlist of the shared pool,
 * inflated from layout_simple_preview. The constructor starts the thumbnail load through the
 * shared ImageLoader, using the local jpg or the remote URL. A tap plays a click sound and reports
 * the cell's offline index to the selection listener, which can then highlight it with select or
 * clear it with deselect. When the cell whose video index is the last of widgetCount finishes
 * loading, it tells the host that loading is done.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.model.Video;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class PreviewSimpleView extends FrameLayout
{
	Activity context;

	View v;

	RelativeLayout layoutSelect;

	ImageView imageView;

	OnLoadedInterface onLoadedInterface;

	OnSelectInterface onSelectInterface;

	int widgetCount;

	int videoIndex;

	int playListIndex;

	int width;

	/**
	 * This index, not videoIndex, is the one passed to onSelect, so the host can number cells by
	 * their own order.
	 */
	int offlineVideoIndex;

	Video video;

	/**
	 * Unlike the playlist card, this asks the Video model instead of checking for files on disk.
	 */
	public boolean getVideoisDownloaded()
	{
		return video.isDownloaded();
	}

	/**
	 * Both indexes must be valid for the pool and the playlist, or ArrayList.get throws; either
	 * listener may be null.
	 */
	public PreviewSimpleView(Activity _context, OnLoadedInterface _onLoadedInterface, OnSelectInterface _onSelectInterface, int _playListIndex, int _videoIndex, int _offlineVideoIndex, int _widgetCount)
	{
		super(_context);

		context = _context;
		playListIndex = _playListIndex;
		videoIndex = _videoIndex;
		offlineVideoIndex = _offlineVideoIndex;
		widgetCount = _widgetCount;

		PlayList playList = PlayListWrapper.getInstance().getPlayListPool().getPlayList().get(playListIndex);

		video = playList.getVideos().get(videoIndex);

		onLoadedInterface = _onLoadedInterface;

		onSelectInterface = _onSelectInterface;

		v = context.getLayoutInflater().inflate(R.layout.layout_simple_preview, null);

		layoutSelect = (RelativeLayout) v.findViewById(R.id.layout);

		imageView = (ImageView) v.findViewById(R.id.imageViewBg);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

		ImageLoader imageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).diskCacheExtraOptions(480, 270, null).threadPoolSize(3).memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024)).writeDebugLogs().build();
		imageLoader.init(config);

		String tmpNameFile = SplashActivity.path + File.separator + "ID_" + video.getId() + ".jpg";

		File f = new File(tmpNameFile);

		// The locally saved thumbnail is used only when there is no connection
		if (f.exists() && !Utils.isOnline(context))
		{
			String path = "file://" + SplashActivity.path + File.separator + "ID_" + video.getId() + ".jpg";

			imageLoader.displayImage(path, imageView, options, loadListener);
		} else
		{
			imageLoader.displayImage(video.getThumbnails1280(), imageView, options, loadListener);
		}

		// The sound plays first, then the selection is reported, and each step is skipped if its
		// listener is missing.
		imageView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (onLoadedInterface != null)
				{
					onLoadedInterface.playClickSound();
				}

				if (onSelectInterface != null)
				{
					onSelectInterface.onSelect(offlineVideoIndex);
				}
			}
		});

		addView(v);

	}

	/**
	 * Highlighting only swaps the background of the inner layout; which cell counts as selected is
	 * kept by the host.
	 */
	public void deselect()
	{
		layoutSelect.setBackgroundResource(R.color.opacity);
	}

	public void select()
	{
		layoutSelect.setBackgroundResource(R.color.base_red);
	}


	public static interface OnLoadedInterface
	{
		public void playClickSound();

		public void allLoaded();
	}

	public static interface OnSelectInterface
	{
		public void onSelect(int index);
	}


	private ImageLoadingListener loadListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			((RelativeLayout) v.findViewById(R.id.loadingPanel)).setVisibility(View.INVISIBLE);
			((ImageView) v.findViewById(R.id.imageError)).setVisibility(View.VISIBLE);

			// The signal depends only on this cell's position: with widgetCount 4, only the cell
			// with videoIndex 3 calls allLoaded, whether its image loaded or failed, and no matter
			// if the other cells are still loading.
			if ((onLoadedInterface != null) && (videoIndex == widgetCount - 1))
			{
				onLoadedInterface.allLoaded();
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			((RelativeLayout) v.findViewById(R.id.loadingPanel)).setVisibility(View.INVISIBLE);

			// The whole inflated view is made visible here, not just the image view.
			v.setVisibility(View.VISIBLE);

			if ((onLoadedInterface != null) && (videoIndex == widgetCount - 1))
			{
				onLoadedInterface.allLoaded();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{

		}
	};

}
