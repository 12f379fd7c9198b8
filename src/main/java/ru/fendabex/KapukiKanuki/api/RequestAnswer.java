/*
 * Parses a server JSON reply into a success flag, the parsed object and, on failure, an ErrorCode
 * taken from the reply's error block.
 */
package ru.fendabex.KapukiKanuki.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.utils.Utils;

/**
 * This class contains decoded reply from request to server. You can request the fields of decoded JSON by methods getjObject and isSuccess
 */
public class RequestAnswer {
    public static final int UNKNOWN_ERROR = 10000;
    ErrorCode error;
    private boolean success;
    private JSONObject jObject;

    public RequestAnswer(String reply) {
        String errorMessage = "";
        success = false;
        try {
            // success starts false, so any parse failure leaves the answer unsuccessful.
            jObject = new JSONObject(reply);

            success = getjObject().getBoolean("success");

            // error is set only here or in the catch block, so it stays null when success is true.
            if (!success) {
                JSONObject errorObject = getjObject().getJSONObject("error");

                errorMessage = errorObject.getString("message");
                int errorCode = errorObject.getInt("code");
                error = new ErrorCode(errorCode, errorMessage);
            }
        } catch (JSONException e) {
            // If the message was read before parsing failed, for example because "code" is
            // missing, that message is kept with code 0. Otherwise UnknownError is used.
            if (errorMessage.isEmpty())
                error = ErrorCode.UnknownError;
            else
                error = new ErrorCode(0, errorMessage);
        }
    }

    public void showErrorDialog(Context context) {
        showErrorDialog(context, null);
    }

    /**
     * Fills R.string.error_format with the error code and the resolved message, then shows the
     * dialog, which receives runnable (null from the one-argument overload).
     */
    public void showErrorDialog(Context context, Runnable runnable) {
        String errorStr = context.getString(R.string.error_format);
        errorStr = String.format(errorStr, error.getCode(), error.getMessage(context));
        Utils.showDialog(context, errorStr, runnable);
    }

    public boolean isSuccess() {
        return success;
    }

    public ErrorCode getErrorCode() {
        return error;
    }

    public JSONObject getjObject() {
        return jObject;
    }
}
