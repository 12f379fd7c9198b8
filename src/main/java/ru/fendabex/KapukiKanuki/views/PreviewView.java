/*
 * A card view for one video in a playlist. It shows the video's thumbnail, title and duration, and
 * lets the user open, download or delete that video. The constructor finds the video through the
 * shared playlist pool by its two indices. It loads the thumbnail, and it reattaches to any
 * download task already registered under the video's id. Downloading checks a purchase flag stored
 * in SharedPreferences, and a download first measures the remote size. The file ID_<id>.mp4 under
 * SplashActivity.path decides whether the card shows the download or the delete button.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.HashSet;
import java.util.Set;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.PlayList;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;
import ru.fendabex.KapukiKanuki.model.Video;
import ru.fendabex.KapukiKanuki.utils.Billing;
import ru.fendabex.KapukiKanuki.utils.DownloadVideoTask;
import ru.fendabex.KapukiKanuki.utils.SendReport;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class PreviewView extends FrameLayout
{
	ImageView imageView;
	private int numPage;
    private int numContainer;
    int width;
    int playListIndex;
    int videoIndex;
    int offlineVideoIndex;
    /**
     * Resolved once in the constructor from the shared pool by playListIndex. The download tasks
     * and the delete step read its id.
     */
    final PlayList playList;
    Video video;
    OnLoadedInterface onLoadedInterface;
    View v;
    FrameLayout layoutProgress;
    TextView textProgress;
    TextView imageDelete;
    TextView imageDownload;
    ImageView imageProgress;
    View layoutOnImage;
    View layoutTopPart;
    /**
     * Kept as an Activity rather than a plain Context because the code needs getLayoutInflater and
     * finish.
     */
    Activity context;

    public int getSaveWidth() {
        return width;
    }

    public int getNumPage() {
        return numPage;
    }

    /**
     * Reads the flag on the model. setDownloadedFromFile, the delete step and the reattach branch
     * change this flag.
     */
    public boolean getVideoisDownloaded() {
        return video.isDownloaded();
    }
    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public int getNumContainer() {
        return numContainer;
    }

    public void setNumContainer(int numContainer) {
        this.numContainer = numContainer;
    }

    /**
     * playListIndex and videoIndex must be valid positions in the pool's playlist list and in that
     * playlist's videos, or the get calls throw IndexOutOfBoundsException before any view is
     * built.
     */
    public PreviewView(Activity context, OnLoadedInterface _onLoadedInterface, int _playListIndex, int _videoIndex, int _offlineVideoIndex) {
        super(context);
        this.context = context;
        playListIndex = _playListIndex;
        videoIndex = _videoIndex;
        offlineVideoIndex = _offlineVideoIndex;
        playList = PlayListWrapper.getInstance().getPlayListPool().getPlayList().get(playListIndex);
        video = playList.getVideos().get(videoIndex);
        this.onLoadedInterface = _onLoadedInterface;
        // Inflated without a parent and attached to this frame only at the end of the constructor,
        // after every listener is set.
        v = context.getLayoutInflater().inflate(R.layout.layout_preview, null);
        imageView = (ImageView) v.findViewById(R.id.imageViewBg);
        layoutOnImage = v.findViewById(R.id.layoutOnImage);
        TextView textName = (TextView) v.findViewById(R.id.textName);
        layoutProgress = (FrameLayout) v.findViewById(R.id.layoutProgress);
        textProgress = (TextView) v.findViewById(R.id.textProgress);
        TextView textCount = (TextView) v.findViewById(R.id.textCount);
        textCount.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/calibri.ttf"));
        imageDelete = (TextView) v.findViewById(R.id.imageDelete);
        imageDownload = (TextView) v.findViewById(R.id.imageDownload);
        imageProgress = (ImageView) v.findViewById(R.id.imageProgress);
        layoutTopPart = v.findViewById(R.id.layoutTopPart);
        // Must run after imageDownload and imageDelete are assigned, because it hides one of them.
        check_downloaded();



        textName.setText(video.getTitle());
        textCount.setText(video.getDurationString());

        // RGB_565 stores 2 bytes per pixel instead of 4, which halves the bitmap memory of each
        // thumbnail.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)

                .build();
        String path;


        ImageLoader imageLoader = ImageLoader.getInstance();
        // The memory cache is capped at 4 * 1024 * 1024 = 4194304 bytes. Disk-cached copies are
        // limited to 480x270, and with one thread the thumbnails load one at a time.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCacheExtraOptions(480, 270, null)
                .threadPoolSize(1)

                .memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
                .writeDebugLogs()
                .build();
        imageLoader.init(config);
        String tmpNameFile = SplashActivity.path + File.separator + "ID_" + video.getId() +".jpg";
        // The local ID_<id>.jpg is used only when it exists and the device is offline. When
        // online, the remote 1280 thumbnail is always requested, even if a local copy exists.
        if (new File(tmpNameFile).exists() && !Utils.isOnline(context)) {
             path = "file://" + SplashActivity.path + File.separator + "ID_" + video.getId() +".jpg";

            imageLoader.displayImage(path, imageView, options, loadListener);
        }else{
            path=video.getThumbnails1280();
            imageLoader.displayImage(path, imageView, options, loadListener);
        }

        // Tapping the top part tells the host through setPlayingMusic and sets the static flag on
        // MainActivity. It then starts VideoActivity with the three indices this card was built
        // with.
        layoutTopPart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = getContext();
                if (onLoadedInterface != null) {
                    onLoadedInterface.setPlayingMusic();
                }
                MainActivity.FLAG_CREATE_ACTIVITY = true;
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("video_index", videoIndex);
                intent.putExtra("offline_video_index", offlineVideoIndex);
                intent.putExtra("playlist_index", playListIndex);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });//Page Onclick



        // A task registered under this video's id means a download started earlier is still
        // running, so the card is rebuilt in its progress state. Integer.parseInt throws
        // NumberFormatException if the id is not numeric.
        if (DownloadVideoTask.getLink(Integer.parseInt(video.getId())) != null)
        {
            final DownloadVideoTask download = DownloadVideoTask.getLink(Integer.parseInt(video.getId()));
            // The video counts as not downloaded until the task completes and the file is checked.
            video.setDownloaded(false);
            imageDelete.setVisibility(View.VISIBLE);
            imageDownload.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
            textProgress.setText(R.string.progress_wait);
            rotation = 0.0f;
            download.setOnProgressInterface(new DownloadVideoTask.OnProgressInterface()
            {

                @Override
                public void onProgressDownload(String currentMb, String totalMb, double procent)
                {
                    // Joins the two values with a single backslash, so "3.2" and "10.0" show as
                    // 3.2\10.0.
                    textProgress.setText(currentMb + "\\" + totalMb);


                }

                @Override
                public void onAnimationDownload()
                {
                    // Each animation tick turns the spinner 2 degrees further, so 180 ticks make a
                    // full turn. The value keeps growing past 360.
                    rotation = rotation + 2;
                    imageProgress.setRotation(rotation);

                }

                @Override
                public void onCompleteDownload() {
                    // Hides the progress layer and takes the downloaded state from the file on
                    // disk. It then drops the registration so that cards built later do not
                    // reattach to a finished task.
                    layoutProgress.setVisibility(View.GONE);
                    setDownloadedFromFile();
                    DownloadVideoTask.removeLink(Integer.parseInt(video.getId()));
                }

                @Override
                public void onCompleteCalculateSize(double totalMb) {

                }


            });
        }

        // Before the delete dialog opens, the mp4 size is measured in megabytes for the dialog.
        // For example, 1572864 bytes / 1024 / 1024 gives 1.5, and a missing file has length 0,
        // which gives 0.0.
        imageDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onLoadedInterface!=null)
                    onLoadedInterface.playClickSound();

                double sizeFile;
                File file = new File(SplashActivity.path + File.separator, "ID_" + video.getId() + ".mp4");
                sizeFile = file.length();
                sizeFile = sizeFile / 1024 / 1024;
                sizeFile = round(sizeFile, 1);
                video.setFileSize(sizeFile);
                dialogDeleteFile();
            }
        });

        imageDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                // The purchase state is read from preferences on every click, not from the
                // isPurchase field. This also assigns sPref, which dialogDownloadFile later relies
                // on.
                sPref = context.getSharedPreferences(PURCHASE_SETTINGS,context.MODE_PRIVATE);
                boolean isPurchase= sPref.getBoolean("isPurchase",false);
                if (!isPurchase) {
                    // When not purchased, a new Billing asks for the "price" so
                    // billingListener.price can label the dialog button. Pressing that button
                    // sends the "buy" request.
                    billing = new Billing();
                    billing.setOnListenerBilling(billingListener);
                    billing.getBilling(context,"price");
                    dialogPurchase = new PurchaseDialog(context);
                    dialogPurchase.setOnClickInterface(new PurchaseDialog.OnClickInterface() {
                        @Override
                        public void onClickDButton() {
                            if ( onLoadedInterface != null) {
                                onLoadedInterface.playClickSound();
                            }
                            billing.getBilling(context, "buy");
                        }
                    });
                }else {
                    // Blocks repeated taps while the size is measured. The not-found branch below
                    // and dialogDownloadFile turn clicking back on.
                    imageDownload.setClickable(false);
                    if (onLoadedInterface!=null)
                        onLoadedInterface.playClickSound();

                  // This task's only live callback is onCompleteCalculateSize. A second task,
                  // created in dialogDownloadFile, does the actual download.
                  final DownloadVideoTask  download = new DownloadVideoTask(context, video, playList);
                    download.setOnProgressInterface(new DownloadVideoTask.OnProgressInterface() {

                        @Override
                        public void onProgressDownload(String currentMb, String totalMb, double procent) {
                        }

                        @Override
                        public void onAnimationDownload() {
                        }

                        @Override
                        public void onCompleteDownload() {

                        }

                        @Override
                        public void onCompleteCalculateSize(double totalMb) {
                            // A size of zero or below is treated as "file not available", so the
                            // not-found dialog opens instead of the download dialog.
                            if (totalMb > 0) {
                                video.setFileSize(totalMb);
                                dialogDownloadFile();
                            } else {
                                new NotfoundDownloadDialog(context,new Runnable() {
                                    @Override
                                    public void run() {
                                        // The report subject and body combine the app version, the
                                        // video's id, title and URLs, the device model and the OS
                                        // version.
                                        String sub="Report Not Found URL_Download Android KapukiKanuki v" + Utils.versionAppName(context);
                                        String body=" - Версия приложения: "+ Utils.versionAppName(context) +"\n - ID видео: "+ video.getId() +"\n"+
                                                " - Title: "+ video.getTitle() +"\n - DownloadURL: "+ video.getDownloadUrl()+"\n - URL: "+ video.getUrl() +"\n"+
                                                " - URL Thumbnails: "+video.getThumbnails()+"\n\n - Модель устройства: "+ Build.MODEL+ "\n - Версия ОС: "+ Utils.versionOS()
                                                +"\n\n\n\nОтправлено с " + Build.DEVICE ;

                                        SendReport sendReport = new SendReport(context,sub,body);
                                        sendReport.execute();
                                    }
                                });
                                imageDownload.setClickable(true);
                            }

                        }
                    });
                   download.execute(false);

                }//else
            }
        });
        // The inflated layout becomes this frame's only child. Everything above works on its
        // views.
        this.addView(v);

    }//constructor


    /**
     * Assigned in the download click handler or on a successful purchase, and read in
     * dialogDownloadFile.
     */
    SharedPreferences sPref;
    /**
     * Set by billingListener after a successful purchase. The click handler checks the stored
     * preference instead.
     */
    boolean isPurchase;
    Set<String> previewsId;
    PurchaseDialog dialogPurchase;
    Handler handler;
    Billing billing;
    /**
     * Shared by both progress listeners and reset to 0 when a download starts or reattaches.
     */
    float rotation=0;
    /**
     * Holds the task started from dialogDownloadFile. The constructor's reattach branch uses a
     * local variable instead.
     */
    DownloadVideoTask download=null;
    private boolean stopCheckInet=false;
    private boolean isDownloadedPreview=false;
    /**
     * The name of the preferences file that holds the "isPurchase" flag and the "strPeviewId" set.
     */
    private static final String PURCHASE_SETTINGS = "purchase";

    /**
     * Shows exactly one of the two buttons depending on whether the mp4 exists. INVISIBLE keeps
     * the hidden button's space in the layout, unlike the GONE used elsewhere.
     */
    private void check_downloaded() {
        String tmpNameFile = SplashActivity.path + File.separator + "ID_" + video.getId() +".mp4";
        if (new File (tmpNameFile).exists())
            imageDownload.setVisibility(INVISIBLE);
        else
            imageDelete.setVisibility(INVISIBLE);

    }

    // a failed or cancelled download leaves no file
    private void setDownloadedFromFile() {
        // The file's existence, not the task's outcome, sets the flag. When the file exists, the
        // buttons stay as the progress state left them, with delete visible.
        video.setDownloaded(new File(SplashActivity.path, "ID_" + video.getId() + ".mp4").exists());
        if (!video.isDownloaded()) {
            imageDelete.setVisibility(View.GONE);
            imageDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A field initializer runs before the constructor body, so this listener is already set when
     * displayImage is called in the constructor.
     */
    private ImageLoadingListener loadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Looks the panels up in the inflated layout v. On failure the loading panel gives way
            // to an error icon instead of the play icon.
            RelativeLayout relativeLayout = (RelativeLayout)v.findViewById(R.id.loadingPanel);
            relativeLayout.setVisibility(INVISIBLE);
            ImageView imageError = (ImageView) v.findViewById(R.id.imageError);
            imageError.setVisibility(VISIBLE);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            RelativeLayout relativeLayout = (RelativeLayout)v.findViewById(R.id.loadingPanel);
            relativeLayout.setVisibility(INVISIBLE);
            ImageView imagePlay = (ImageView)v.findViewById(R.id.imagePlay);
            imagePlay.setVisibility(VISIBLE);
            imageView.setVisibility(VISIBLE);
            // Records that the thumbnail is shown.
            isDownloadedPreview=true;

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * The Runnable passed to DownloadDialog switches the card to its progress state. It then
     * records the video, registers a new task under the video's id with its size, and starts it.
     */
    private void dialogDownloadFile() {
        DownloadDialog alertDialog = new DownloadDialog(getContext(), video, false, new Runnable() {
            @Override
            public void run() {
                textProgress.setText(R.string.progress_wait);
                layoutProgress.setVisibility(View.VISIBLE);
                imageDelete.setVisibility(View.VISIBLE);
                imageDownload.setVisibility(View.GONE);
                rotation = 0.0f;
                // The stored set is copied into a new HashSet before adding, because the set that
                // getStringSet returns must not be modified in place.
                previewsId = new HashSet<String>(sPref.getStringSet("strPeviewId", new HashSet<String>()));
                // Stores the video's position in the playlist, not its id, widened to long and
                // turned into a string.
                previewsId.add(Long.toString(videoIndex));
                sPref.edit().putStringSet("strPeviewId", previewsId).commit();

                download = new DownloadVideoTask(context, video, playList);
                // Registration must come before execute. Then a card built while the download runs
                // finds the task and shows its progress.
                DownloadVideoTask.addLink(Integer.parseInt(video.getId()), download);
                DownloadVideoTask.addSizeVideo(Integer.parseInt(video.getId()), video.getFileSize());

                download.setOnProgressInterface(new DownloadVideoTask.OnProgressInterface() {

                    @Override
                    public void onProgressDownload(String currentMb, String totalMb, double procent) {
                        textProgress.setText(currentMb + "\\" + totalMb);

                    }

                    @Override
                    public void onAnimationDownload() {
                        rotation = rotation + 2;
                        imageProgress.setRotation(rotation);
                    }

                    @Override
                    public void onCompleteDownload() {
                        layoutProgress.setVisibility(View.GONE);
                        setDownloadedFromFile();
                        DownloadVideoTask.removeLink(Integer.parseInt(video.getId()));
                    }

                    @Override
                    public void onCompleteCalculateSize(double totalMb) {
                    }
                });

                download.execute(true);
            }
        });

        alertDialog.setOnClickInterface(new DownloadDialog.OnClickInterface() {
            @Override
            public void onClickDButton() {
                if ( onLoadedInterface != null) {
                    onLoadedInterface.playClickSound();
                }
            }
        });
        // Turns clicking back on as soon as the dialog is built, whichever choice the user later
        // makes.
        imageDownload.setClickable(true);
    }





    /**
     * The Runnable passed to DownloadDialog cancels and unregisters any running task for this
     * video. It then deletes the video's mp4 and jpg and the playlist's jpg, and shows the
     * download button again.
     */
    private void dialogDeleteFile(){
        DownloadDialog alertDialog = new DownloadDialog(getContext(), video, true, new Runnable() {
                                           @Override
                                           public void run() {
                                               if ((DownloadVideoTask.getLink(Integer.parseInt(video.getId())) != null)) {
                                                   final DownloadVideoTask download = DownloadVideoTask.getLink(Integer.parseInt(video.getId()));
                                                   download.cancel(false);
                                                   DownloadVideoTask.removeLink(Integer.parseInt(video.getId()));
                                               }
                                               layoutProgress.setVisibility(View.GONE);
                                               File file = new File(SplashActivity.path + File.separator, "ID_" + video.getId() + ".mp4");
                                               file.delete();
                                               String tmpNameFile = SplashActivity.path + File.separator + "ID_" + video.getId() + ".jpg";
                                               if (new File(tmpNameFile).exists()) {
                                                   file = new File(SplashActivity.path + File.separator, "ID_" + video.getId() + ".jpg");
                                                   file.delete();
                                               }
                                               // The playlist's own thumbnail is keyed by the
                                               // playlist id, not the video id, and is deleted as
                                               // well.
                                               tmpNameFile = SplashActivity.path + File.separator + "ID_" + playList.getId() + ".jpg";
                                               if (new File(tmpNameFile).exists()) {
                                                   file = new File(SplashActivity.path + File.separator, "ID_" + playList.getId() + ".jpg");
                                                   file.delete();
                                               }
                                               video.setDownloaded(false);
                                               imageDelete.setVisibility(View.GONE);
                                               imageDownload.setVisibility(View.VISIBLE);
                                               // When offline with an empty download folder, this
                                               // activity finishes and SplashActivity starts in a
                                               // cleared task. The null check covers a missing
                                               // folder. When offline with files left, only the
                                               // host is asked to refresh.
                                               if (!Utils.isOnline(context) && new File(SplashActivity.path).listFiles() != null && new File(SplashActivity.path).listFiles().length < 1) {
                                                   context.finish();
                                                   Intent intent = new Intent(context, SplashActivity.class);
                                                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                   context.startActivity(intent);
                                               } else if (!Utils.isOnline(context) && onLoadedInterface != null)
                                                   onLoadedInterface.updateUI();
                                           }
                                       });
        alertDialog.setOnClickInterface(new DownloadDialog.OnClickInterface() {
            @Override
            public void onClickDButton() {
                if ( onLoadedInterface != null) {
                    onLoadedInterface.playClickSound();
                }
            }
        });
    }



    /**
     * Results of the billing requests made from the download click.
     */
    Billing.OnListenerBilling billingListener = new Billing.OnListenerBilling() {

        @Override
        public void purchase(boolean isSuccess) {

            if (isSuccess) {
                // A successful purchase is saved with a synchronous commit, so the next download
                // click reads true.
                sPref = context.getSharedPreferences(PURCHASE_SETTINGS,context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putBoolean("isPurchase", true);
                ed.commit();
                isPurchase=true;
                if ( onLoadedInterface != null) {
                    onLoadedInterface.updateUI();
                }
            }
            // The billing object is destroyed after each purchase result, successful or not.
            billing.destroy();

        }

        @Override
        public void restore(boolean isSuccess) {

        }

        @Override
        public void price(String price) {
            // Fills the dialog created in the same click with the button label and the fetched
            // price.
            dialogPurchase.btnText.setText(getResources().getString(R.string.premium_dialog_button)+" "+price);
            billing.destroy();
        }
    };
    // Rounds half up to the given number of decimal places (at least one)
    private  double round(double number, int scale) {
        // For example, round(1.26, 1) gives pow 10 and tmp 12.6. The fraction 0.6 is at least 0.5,
        // so tmp becomes 13.6, which truncates to 13 and returns 1.3. Values whose tmp exceeds the
        // int range are clamped by the cast.
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        // 0.5f is exactly representable, so comparing it as a float gives the same result as
        // comparing with 0.5.
        if ((tmp - (int) tmp) >= 0.5f)
            tmp++;
        return (double) ((int) tmp) / pow;
    }

	/**
	 * Callbacks to the host. updateUI runs after a purchase or an offline delete, playClickSound
	 * runs on button taps, and setPlayingMusic runs before VideoActivity opens.
	 */
	public static interface OnLoadedInterface {
        void updateUI();
        void playClickSound();
        void setPlayingMusic();
	}


}
