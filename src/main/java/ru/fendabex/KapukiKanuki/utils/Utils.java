package ru.fendabex.KapukiKanuki.utils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

import ru.fendabex.KapukiKanuki.R;

public class Utils {

    private static AlertDialog alert = null;

    public static String unicodeEscaped(char ch) {
        return ch < 0x10 ? "\\u000" + Integer.toHexString(ch) : ch < 0x100 ? "\\u00" + Integer.toHexString(ch) : ch < 0x1000 ? "\\u0" + Integer.toHexString(ch) : "\\u" + Integer.toHexString(ch);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static Bitmap getBitmap16_9(Bitmap source){
        int size = 480;

        switch (source.getWidth()){
            case 1280:
                size = 720;		break;
            case 640:
                size = 360;		break;
            case 480:
                size = 270;		break;
            default:
                size = 720;		break;
        }

        int x = 0;
        int y = 0;

        switch (size){
            case 720:
                y = 0;		break;
            case 480:
                y = 0;		break;
            case 360:
                y = 60;		break;
            case 270:
                y = 45;		break;
            default:
                y = 0;		break;
        }

        Bitmap result = source;
        try{
            result = Bitmap.createBitmap(source, x, y, source.getWidth(), size);
        }catch (Exception e){ }

        if(result != source)
            source.recycle();

        return result;
    }

    public static void log(String msg){
        Log.e("DEBUG", msg);
    }

    public static void log(int val){
        Log.e("DEBUG", Long.toString(val));
    }

    public static void log(double val){
        Log.e("DEBUG", Double.toString(val));
    }


    public static String unicodeEscaped(Character ch) {
        if (ch == null) {
            return null;
        }
        return unicodeEscaped(ch.charValue());
    }

    public static String versionOS() {
        int verSDK = Build.VERSION.SDK_INT;
        String verOS = "";
        switch (verSDK) {
            case 23:
                verOS = "6.0";
                break;
            case 22:
                verOS = "5.1.1";
                break;
            case 21:
                verOS = "5.0.1";
                break;
            case 20:
                verOS = "4.4W.2";
                break;
            case 19:
                verOS = "4.4.2";
                break;
            case 18:
                verOS = "4.3.1";
                break;
            case 17:
                verOS = "4.2.2";
                break;
            case 16:
                verOS = "4.1.2";
                break;
            default:
                verOS = Long.toString(verSDK);
        }
        return verOS;
    }

    public static String versionAppName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }

    public static String unicodeEscaped(String str) {
        if (str == null) {
            return null;
        }
        String ret = "";
        for (int i = 0; i < str.length(); i++) {
            ret += unicodeEscaped(str.charAt(i));
        }
        return ret;
    }

    public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID) );
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static int getValInDp(Context context, float dip) {

        float fpixels = context.getResources().getDisplayMetrics().density;
        return (int)(dip * fpixels);
    }

    public static String getTime(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        String minStr = String.valueOf(min);
        if (min < 10)
            minStr = "0" + minStr;
        String time = hour + ":" + minStr;

        return time;
    }

    public static void logBytes(byte[] bytes){

        String str = "";
        for(int i=0; i<bytes.length; i++){
            String b = String.format("%02X ", bytes[i]);
            str += " " + b;
        }

        Log.e("Frame", "bytes="+str);
    }

    public static void showDialog(final Context context, String message){
        showDialog(context, message, context.getString(R.string.app_name), "OK", null);
    }

    public static void showDialog(final Context context, String message, Runnable runnable){
        showDialog(context, message, context.getString(R.string.app_name), "OK", runnable);
    }

    public static void showDialog(final Context context, String message, String title, String buttonName, final Runnable runnable){
        showDialog(context, message, title, buttonName, null, runnable);
    }

    public static void showDialog(final Context context, String message, String title, String buttonName, String buttonCancelName, final Runnable runnable){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        if (buttonCancelName != null) {
            builder.setNegativeButton(buttonCancelName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }

        builder.setTitle(title);
        builder.setCancelable(false);
        alert = builder.create();
        alert.show();
    }
}
