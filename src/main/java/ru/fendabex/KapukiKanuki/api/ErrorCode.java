/*
 * Pairs a numeric error code with either a string resource id or a literal message, and renders it
 * as text for display.
 */
package ru.fendabex.KapukiKanuki.api;

import android.content.Context;

import ru.fendabex.KapukiKanuki.R;

/**
 * Error code wrapper. WARNING! Message of error code doesnt saves in app resources
 */

public class ErrorCode {

    public static ErrorCode UnknownError = new ErrorCode(0, R.string.error_unknown);
    public static ErrorCode ServerError = new ErrorCode(1, R.string.server_error);
    public static ErrorCode ConnectionError = new ErrorCode(2, R.string.connection_error);

    private int code;
    private String message;
    private int messageID;

    /**
     * Keeps the resource id and leaves message null until getMessage resolves it with a Context.
     */
    public ErrorCode(int code, int message) {
        this.code = code;
        this.messageID = message;
    }

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
        this.messageID = 0;
    }

    /**
     * With a null context this returns only the code. With a resource id it looks up the text and
     * appends "(code)" when the code is positive. For example, ServerError gives its text plus
     * "(1)", while UnknownError, with code 0, gets no suffix. A literal message is returned
     * unchanged.
     */
    public String getMessage(Context context) {
        String ret = "";
        if (context == null)
            ret = "" + code;
        else {
            if (messageID > 0) {
                message = context.getResources().getString(messageID);
                if (code > 0)
                    message = message + "(" + code + ")";
            }
            ret = message;
        }
        return ret;
    }

    public int getCode() {
        return code;
    }
}
