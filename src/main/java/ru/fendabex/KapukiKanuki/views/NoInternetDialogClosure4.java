package ru.fendabex.KapukiKanuki.views;

/**
 * Закрывает диалог через заданное время
 */
class NoInternetDialogClosure4 extends Thread {
    final NoInternetDialog dialog;

    NoInternetDialogClosure4(NoInternetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(MainActivity.TOTAL_TIME_DIALOG);
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (IllegalArgumentException e2) {

            } catch (Exception e) {

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
