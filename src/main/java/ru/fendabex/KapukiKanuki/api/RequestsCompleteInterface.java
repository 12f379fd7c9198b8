/*
 * Callback that receives a finished request's success flag, status code and body.
 */
package ru.fendabex.KapukiKanuki.api;

public interface RequestsCompleteInterface {
    public void onRequestComplete(boolean successfully, int code, String reply);
}
