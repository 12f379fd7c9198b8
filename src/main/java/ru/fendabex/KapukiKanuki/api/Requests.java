/*
 * Builds the app's API calls as AsyncRequest tasks against one base URL and checks reply success
 * flags.
 */
package ru.fendabex.KapukiKanuki.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Requests {
    private static Requests instance = null;
    /**
     * Base URL comes from the "kapuki.api.url" system property, with the literal as fallback.
     * Request paths are appended to it.
     */
    private static final String server_url = System.getProperty("kapuki.api.url", "https://api.videoapp.example/");
    private static String VERSION = "1.0";
    //методы из API

    public static Requests getInstance() {
        // Created lazily on first call and then reused.
        if (instance == null)
            instance = new Requests();
        return instance;
    }

    /**
     * Получение списка плейлистов и их медиа файлов
     *
     * @param listener Обработчик результата запроса (есть данные, нет данных)
     */
    public void getList(RequestsCompleteInterface listener) {
        String filePlayList = "catalog.json";
        AsyncRequest request = new AsyncRequest(listener, false, server_url);
        // Issues a GET for catalog.json. The empty second element is ignored by GET.
        request.execute(new String[]{filePlayList, ""});
    }

    /**
     * Регистрация на сервере для получения пуш-уведомлений
     *
     * @param listener обработчик результата запроса
     */
    public void sendToken(RequestsCompleteInterface listener, String token) {
        // Sends the token as the token query parameter of a GET to api/subscribe with app=gcm.
        String url = "api/subscribe?app=gcm&token=" + token;
        AsyncRequest request = new AsyncRequest(listener, false, server_url);
        request.execute(new String[]{url, ""});
    }

    /**
     * Reads "success" as an int: a value above 0 returns true, 0 logs error.message and returns
     * false. A negative value or any JSON failure also returns false.
     */
    public static boolean isSuccessfulRequest(String reply) {
        boolean ret = false;
        try {
            JSONObject jObject = new JSONObject(reply);
            int success = jObject.getInt("success");
            if (success == 0) {
                jObject = jObject.getJSONObject("error");
                String message = jObject.getString("message");
                Log.e("error", message);
            }
            if (success > 0)
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
