/*
 * Downloads one video or only measures its size, depending on the flag given to execute(boolean).
 * In size mode it runs on the thread pool, opens the connection and reports the content length in
 * MB through onCompleteCalculateSize. In download mode it streams the body to ID_<videoId>.mp4
 * under SplashActivity.path and publishes progress for each chunk. It then saves the video and
 * playlist thumbnails, while a side thread ticks onAnimationDownload through the handler about
 * every 30 ms. The static maps let callers find a running task and its cached size by id. A
 * finished download is logged to analytics directly, or counted in the "event_pref" preferences
 * while the screen is locked, for MusicService to send later.
 */
package ru.fendabex.KapukiKanuki.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.Video;
import ru.fendabex.KapukiKanuki.views.SplashActivity;

public class DownloadVideoTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Holds the last exception caught by the video or thumbnail download; it is stored, not
	 * rethrown.
	 */
	Exception m_error = null;
	/**
	 * Static registries keyed by id. Entries live until removeLink, which clears both the task and
	 * its size.
	 */
	private static HashMap<Integer, DownloadVideoTask> link = new HashMap<Integer, DownloadVideoTask>();
	private static HashMap<Integer, Double> sizeVideo = new HashMap<Integer, Double>();
	public static DownloadVideoTask link1;
	Context context;
	Video video;
	PlayList playList;

	URL url;
	HttpURLConnection urlConnection;
	
	URL urlImg;
	HttpURLConnection urlConnectionImg;
	InputStream inputStreamImg;
	int bufferLengthImg;
	byte[] bufferimg;
	boolean download = false;
	InputStream inputStream;
	int bufferLength;
	byte[] buffer;	
	File file = null;
	File fileImg = null;
	FileOutputStream fos = null;
	FileOutputStream fosImg = null;
	/**
	 * Byte counts, and the same values in MB rounded to one decimal, shared between the background
	 * thread and onProgressUpdate.
	 */
	double totalSize, downloadedSize, totalMb, currentMb;
	int procent = 0;

	/**
	 * Downloads finished while the screen was locked, counted in memory alongside the persisted
	 * count.
	 */
	public static int countDownloaded = 0;

	public interface OnProgressInterface {
		public void onProgressDownload(String currentMb, String totalMb, double procent);
		public void onCompleteDownload();
		public void onAnimationDownload();
		public void onCompleteCalculateSize(double totalMb);
	}
	
	private OnProgressInterface onProgressInterface;
	
	public OnProgressInterface getOnProgressInterface() {
		return onProgressInterface;
	}

	public void setOnProgressInterface(OnProgressInterface onProgressInterface) {
		this.onProgressInterface = onProgressInterface;
	}
	
	 /**
	  * Volatile because the task thread writes it and the ticker thread polls it.
	  */
	 private volatile boolean stopAnimation = false;
	 Handler handler;
	
	public DownloadVideoTask(Context context, Video video, PlayList playList) {
		this.context = context;
		this.video = video;
		this.playList = playList;
		// A no-argument Handler binds to the looper of the constructing thread, so
		// onAnimationDownload runs there. The task must be built on a thread with a looper.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(onProgressInterface != null) {
					onProgressInterface.onAnimationDownload();
				}
	           
			}
			
		};
	}

	public static void addLink(int id, DownloadVideoTask task) {
		link.put(id, task);
	}

	public static DownloadVideoTask getLink(int id) {
		return link.get(id);
	}

	public static DownloadVideoTask removeLink(int id) {
		sizeVideo.remove(id);
		return link.remove(id);
	}

	public static void addSizeVideo(int id, double totalMb) {
		sizeVideo.put(id, totalMb);
	}

	/**
	 * Unboxes the stored value, so the id must have been added first, or this throws
	 * NullPointerException.
	 */
	public static double getSizeVideo(int id) {
		return sizeVideo.get(id);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			url = new URL(video.getDownloadUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();

			// getContentLength gives -1 when the length is unknown, making totalMb negative. The
			// totalMb > 0 guard then keeps procent at 0.
			totalSize = urlConnection.getContentLength();
			// Example: 52,428,800 bytes gives 50.0 MB.
			totalMb = totalSize / 1024 / 1024;
			totalMb = round(totalMb, 1);

			// Size mode stops here; the finally block still disconnects.
			if (download) {
				
				// Ticks the download animation until the flag is set
				new Thread(new Runnable() {
	    			public void run() {
	    				try {
	    					while(!stopAnimation) {
								handler.sendEmptyMessage( 0 );
								Thread.sleep(30);
	    					}
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    			}).start();
				
				file = new File(SplashActivity.path + File.separator, "ID_" + video.getId() + ".mp4");
					
					inputStream = new BufferedInputStream(urlConnection.getInputStream());
					downloadedSize = 0;
					buffer = new byte[1024];
					bufferLength = 0;
					fos = new FileOutputStream(file);
					// The loop ends at end of stream, on a zero-length read, or on cancel.
					// Progress is published after every chunk of at most 1024 bytes.
					while ((bufferLength = inputStream.read(buffer)) > 0 && !isCancelled()) {				
						fos.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;							
						
						currentMb = downloadedSize / 1024 / 1024;

						currentMb = round(currentMb, 1);							
						if (totalMb > 0)
							procent = (int) ((100.0 / totalMb) * currentMb);
						publishProgress();
					}
				
				
				// On cancel the thumbnails are skipped, and the partly written .mp4 stays, since
				// only an IOException deletes it.
				if(!isCancelled()) { 
				downloadImage("video");

				downloadImage("playlist");
				}
				stopAnimation = true;
				fos.flush();
				fos.close();
				
				inputStream.close();
				
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			m_error = e;
		} catch (IOException e) {
			e.printStackTrace();
			m_error = e;
			// Removes the partial video. The file is still null if the failure came before it was
			// created.
			if (file != null) file.delete();
		} finally {
			// Stops the ticker and releases the streams and connection on every path, including
			// after the explicit closes above.
			stopAnimation = true;
			close(fos, inputStream, urlConnection);
		}
		return null;
	}

	/**
	 * Output is closed before input, so an IOException from out.close skips in.close. The
	 * connection is disconnected either way.
	 */
	private static void close(FileOutputStream out, InputStream in, HttpURLConnection connection) {
		try {
			if (out != null) out.close();
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (connection != null) connection.disconnect();
	}

	/**
	 * Errors go into m_error and are swallowed, so a failed thumbnail neither fails the task nor
	 * deletes the video. The video image is always rewritten, while the playlist image is fetched
	 * only if its file is absent.
	 */
	private void downloadImage(String type) {

		try {
			
			if(type.equals("video")) {
				urlImg = new URL(video.getThumbnails1280());
				fileImg = new File(SplashActivity.path+File.separator , "ID_" + video.getId() + ".jpg");
			} else {
				String tmpNameFile = SplashActivity.path+File.separator + "ID_" + playList.getId() + ".jpg";
				if(new File(tmpNameFile).exists()) return;
				urlImg = new URL(playList.getThumbnails1280());
				fileImg = new File(SplashActivity.path+File.separator, "ID_" + playList.getId() + ".jpg");		
			}
			
			urlConnectionImg = (HttpURLConnection) urlImg.openConnection();
			urlConnectionImg.connect();
							
			inputStreamImg = new BufferedInputStream(urlConnectionImg.getInputStream());
			bufferimg = new byte[1024];
			bufferLengthImg = 0;
			fosImg = new FileOutputStream(fileImg);

			while ((bufferLengthImg = inputStreamImg.read(bufferimg)) > 0 && !isCancelled()) {	
				fosImg.write(bufferimg, 0, bufferLengthImg);
			}

			fosImg.flush();
			fosImg.close();
			inputStreamImg.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			m_error = e;
		} catch (IOException e) {
			e.printStackTrace();
			m_error = e;
		} finally {
			close(fosImg, inputStreamImg, urlConnectionImg);
		}

	}

	/**
	 * Runs on the UI thread and reads the fields last written by doInBackground. Values are
	 * formatted by Double.toString, for example "12.5".
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		if (onProgressInterface != null) {
				onProgressInterface.onProgressDownload(
						Double.toString(currentMb),
						Double.toString(totalMb), (double) procent);
			
		}
	}

	@Override
	protected void onPostExecute(Void res) {

		// file stays null in size mode, so only a real download that left a file is counted.
		if (download && file != null && file.exists()) {
			
			KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		    // While locked, the event is deferred in preferences. MusicService later logs that
		    // many "video_downloaded" events and resets the count.
		    if (myKM.inKeyguardRestrictedInputMode()) {
		    	countDownloaded++;
				SharedPreferences sPref = context.getSharedPreferences("event_pref", Context.MODE_PRIVATE);
					
				SharedPreferences.Editor editor = sPref.edit();

				int count = sPref.getInt("count_downloaded", 0);	
				count++;

				editor.putInt("count_downloaded", count);
				editor.commit();

		    } else FlurryAgent.logEvent("video_downloaded");
		}
	 

		if (onProgressInterface != null) {
			if (download) {
				onProgressInterface.onCompleteDownload();
			} else {
				onProgressInterface.onCompleteCalculateSize(totalMb);
			}
		} 
	}
	  
	/**
	 * In download mode, cancelling still reports completion so the UI can finish; size mode
	 * reports nothing.
	 */
	@Override
	protected void onCancelled() {
		if (onProgressInterface != null) {
			if (download) {
				onProgressInterface.onCompleteDownload();
			}
		}
	}

	/**
	 * Size checks can run side by side on the thread pool, while downloads use execute(), which
	 * queues them on the default serial executor.
	 */
	public void execute(boolean downl) {
		download = downl;
		if (downl == false) {
			super.executeOnExecutor(THREAD_POOL_EXECUTOR);
		} else {	        	
			super.execute();
		}
	}

	/**
	 * Rounds half up to n decimals for n >= 1, with k = 10^n. Example: 12.36 with n = 1 gives
	 * 123.6, and since the fraction is at least 0.5 it becomes 124.6, cast to 124, then 12.4.
	 */
	private double round(double number, int n) {
		int k = 10;
		for (int i = 1; i < n; i++) {
			k = k * 10;
		}
		number = number * k;
		double number1 = (int) number;

		if (number - number1 >= 0.5) {
			number = number + 1;
		}
		return ((int) number) / (double) k;
	}


	
}
