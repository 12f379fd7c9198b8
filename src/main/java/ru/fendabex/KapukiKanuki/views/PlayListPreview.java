/*
 * Builds one tappable playlist card for the playlist at a given index in the shared playlist pool,
 * inflated from layout_play_list. At construction it checks whether any of the playlist's videos
 * already sits on disk as an mp4, then asks the shared ImageLoader for the cover image. The
 * listener fills in the title and count and hides the loading panel once the image arrives or
 * fails. Tapping the card calls back to the host and then opens PlayListActivity for the same
 * index, while callers track the card's page and container through plain getters and setters.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.model.Video;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class PlayListPreview extends LinearLayout
{
	Activity activity;
	View v;
	ImageView imageView;
	View layoutOnImage;
	TextView textName;
	TextView textCount;
	PlayList playList;
	private int width = 0;
	/**
	 * True when at least one video of the playlist has a local file; it is set only in the
	 * constructor and never reset.
	 */
	private boolean isDownloaded = false;
	/**
	 * Page and container numbers are only stored here for the code that places cards and read back
	 * through their getters; both stay 0 until set.
	 */
	private int numPage;
	private int numContainer;
	OnLoadedInterface onLoadedInterface;
	
	/**
	 * Index into the pool's playlist list, reused as the "playlist_index" extra so the opened
	 * screen finds the same playlist.
	 */
	int playListIndex;


	public int getSaveWidth()
	{
		return width;
	}

	/**
	 * The index must be valid for the pool's current list, or ArrayList.get throws before anything
	 * is inflated; the listener may be null.
	 */
	public PlayListPreview(final Activity activity, OnLoadedInterface _onLoadedInterface, final int _playListIndex)
	{
		super(activity);

		this.activity = activity;

		ArrayList<PlayList> list = PlayListWrapper.getInstance().getPlayListPool().getPlayList();

		onLoadedInterface = _onLoadedInterface;

		playListIndex = _playListIndex;

		playList = list.get(playListIndex);

		ArrayList<Video> videos = playList.getVideos();

		// Any one match is enough: for video ids 5 and 7 with only ID_7.mp4 on disk, the flag ends
		// up true, and an empty video list leaves it false.
		for (int i = 0; i < videos.size(); i++)
		{
			String tmpNameFile = SplashActivity.path + File.separator + "ID_" + videos.get(i).getId() + ".mp4";

			File f = new File(tmpNameFile);

			if (f.exists())
			{
				this.isDownloaded = true;
			}
		}

		v = activity.getLayoutInflater().inflate(R.layout.layout_play_list, null);

		imageView = (ImageView) v.findViewById(R.id.imageViewBg);
		layoutOnImage = v.findViewById(R.id.layoutOnImage);
		textName = (TextView) v.findViewById(R.id.textName);
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/DesdaC.ttf");
		textName.setTypeface(font);

		textCount = (TextView) v.findViewById(R.id.textCount);
		textCount.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/calibri.ttf"));

		// The host's setPlayingMusic hook runs before the static flag is raised and the new
		// activity starts.
		setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Context context = getContext();
				if (onLoadedInterface != null)
				{
					onLoadedInterface.setPlayingMusic();
				}

				MainActivity.FLAG_CREATE_ACTIVITY = true;
				Intent intent = new Intent(context, PlayListActivity.class);
				intent.putExtra("playlist_index", playListIndex);
				// SINGLE_TOP keeps a second copy from stacking if PlayListActivity is already on
				// top of the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			}
		});

		addView(v);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

		ImageLoader imageLoader = ImageLoader.getInstance();

		// The process-wide loader is given three threads and a 4 MB frequency-limited memory
		// cache, and the setup runs each time a card is built.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).diskCacheExtraOptions(480, 270, null).threadPoolSize(3).memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024)).writeDebugLogs().build();
		imageLoader.init(config);

		String tmpNameFile = SplashActivity.path + File.separator + "ID_" + playList.getId() + ".jpg";

		File f = new File(tmpNameFile);

		// The locally saved thumbnail is used only when there is no connection
		if (f.exists() && !Utils.isOnline(activity))
		{
			String path = "file://" + SplashActivity.path + File.separator + "ID_" + playList.getId() + ".jpg";

			// loadListener is already set here, because field initializers run right after super()
			// and before the rest of the constructor body.
			imageLoader.displayImage(path, imageView, options, loadListener);
		} else
		{
			imageLoader.displayImage(playList.getThumbnails1280(), imageView, options, loadListener);
		}

	}

	public boolean getVideoisDownloaded()
	{
		return this.isDownloaded;
	}

	public int getNumPage()
	{
		return numPage;
	}

	public void setNumPage(int numPage)
	{
		this.numPage = numPage;
	}

	public int getNumContainer()
	{
		return numContainer;
	}

	public void setNumContainer(int numContainer)
	{
		this.numContainer = numContainer;
	}

	public static interface OnLoadedInterface
	{
		public void setPlayingMusic();
	}

	/**
	 * Text fields stay empty until loading ends either way, so the title and count appear together
	 * with the image or with the error icon.
	 */
	private ImageLoadingListener loadListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			textName.setText(playList.getTitle());
			textCount.setText(playList.getVideosCount());
			((RelativeLayout) v.findViewById(R.id.loadingPanel)).setVisibility(View.INVISIBLE);
			((ImageView) v.findViewById(R.id.imageError)).setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			textName.setText(playList.getTitle());
			textCount.setText(playList.getVideosCount());
			((RelativeLayout) v.findViewById(R.id.loadingPanel)).setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			download = true;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{

		}
	};

	private boolean download = false;
}
