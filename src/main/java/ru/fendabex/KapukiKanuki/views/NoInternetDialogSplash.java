/*
 * Dialog for the splash screen when content could not be loaded. The OK image and the close view
 * both run the caller's runnable; the dialog does not dismiss itself and does not call show(), so
 * the caller does both. Tapping outside does not close it, but Back can cancel it. If the device
 * is online, the failure is treated as a server problem: the texts switch to the server-error
 * strings, and a report with the app version, device model and OS version is sent once per
 * process.
 */
package ru.fendabex.KapukiKanuki.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.utils.SendReport;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class NoInternetDialogSplash extends Dialog {

    public NoInternetDialogSplash(final Activity context, final Runnable runnable) {
        super(context);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_not_internet_splash);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = MainActivity.SHADOW_DIALOG;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textOk = (TextView) findViewById(R.id.textOk);
        // The font is loaded from assets again each time the dialog is constructed.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DesdaC.ttf");
        textOk.setTypeface(font);

        ImageView buttonOk = (ImageView) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runnable.run();
            }
        });

        View bt_close_dialog = findViewById(R.id.bt_close_dialog);
        bt_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runnable.run();
            }
        });
        if(Utils.isOnline(context)){
            TextView textPromt1 = (TextView) findViewById(R.id.textPromt1);
            TextView textPromt2 = (TextView) findViewById(R.id.textPromt2);
            textPromt1.setText(context.getString(R.string.error_server1));
            textPromt2.setText(context.getString(R.string.error_server2));

            // SplashActivity.sendReport is static and set right after execute, so later dialogs in
            // the same process skip the report.
            if(!SplashActivity.sendReport) {
                String subject = "Сервер недоступен: Android KapukiKanuki v" + Utils.versionAppName(context);
                String description = " - Версия приложения: " + Utils.versionAppName(context) + "\n - Модель устройства: " + Build.MODEL + "\n - Версия ОС: " + Utils.versionOS() + "\n\n\n\nОтправлено с " + Build.DEVICE;
                SendReport sendReport = new SendReport(context, subject, description);
                sendReport.execute();
                SplashActivity.sendReport = true;
            }
        }
    }

}
