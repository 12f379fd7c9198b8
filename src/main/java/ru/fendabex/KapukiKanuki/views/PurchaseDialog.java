package ru.fendabex.KapukiKanuki.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ru.fendabex.KapukiKanuki.R;

/**
 * Класс отвечающий за вид и ответ диалогового окна
 */
public class PurchaseDialog extends Dialog {
    Context context;
    // ссылка на класс реализующий интерфейс обратного вызова
    private OnClickInterface onClickInterface;
    /**
     * Public so the price text can be set after billing answers.
     */
    public TextView btnText;
    // Функция для определения OnClickInterface
    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }
    // конструктор с параметром типа Context - определяет Activity к которому имеет отношение диалог
    public PurchaseDialog(Context context) {
        super(context);
        this.context=context;

        setCancelable(true);
        // не показывать заголовок диалога
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_purchase);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = MainActivity.SHADOW_DIALOG; // уровень затемнения фона ( от 0 до 1)
        // Fullscreen hides the status bar while the dialog is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnText = (TextView) findViewById(R.id.btnText);

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DesdaC.ttf");
        textTitle.setTypeface(font);
        btnText.setTypeface(font);
        // устанавливаем свой обработчик для нажатия на кнопку
        btnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onClickInterface != null)
                    onClickInterface.onClickDButton(); // используем метод для кнопки
                // Dismissed after the callback, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        View bt_close_dialog = findViewById(R.id.bt_close_dialog);
        bt_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // Creating the dialog also shows it. If show fails, the exception is swallowed and the
        // dialog simply stays hidden.
        try {
            show(); // показываем диалог

        } catch (Exception e) {
            return;
        }


    }// конструктор



    /**
     * Интерфейс для обработки нажатий на кнопки диалога и вызова соответствующих им методов
     */
    public interface OnClickInterface {
        public void onClickDButton();
    }



}
