/*
 * Creates report builders and posts their JSON to the report service. The text is encrypted twice
 * with RNCryptor: first under a key built from the current Unix-second timestamp, then that
 * ciphertext and the timestamp are wrapped in a JSON object and encrypted again under a fixed key.
 * The result goes as form field "jsonData" in an asynchronous OkHttp POST whose path ends in the
 * builder's method name.
 */
package com.zenbevo.oinkey.sdks.report;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import tgio.rncryptor.RNCryptorNative;

/**
 * To manage ReportBuilder
 */
class ReportClient {

    OkHttpClient httpClient;


    ReportClient() {
        this.httpClient = new OkHttpClient();
    }

    @SuppressWarnings("unchecked")
    <T extends AbstractReportBuilder> T createBuilder(@NonNull Class<T> builderClass) {
        // Matching is by exact class, so any other class falls through to EventBuilder.
        if (builderClass.equals(CrashBuilder.class)) {
            return (T) new CrashBuilder(this);
        } else if (builderClass.equals(ErrorBuilder.class)) {
            return (T) new ErrorBuilder(this);
        } else {
            return (T) new EventBuilder(this);
        }
    }

    String encryptPayload(String text) {
        // timestamp
        Long tsLong = System.currentTimeMillis() / 1000;
        // Seconds rather than milliseconds; the same string is used in the inner key and sent in
        // the outer JSON.
        String timestamp = tsLong.toString();

        JSONObject payloadObject = new JSONObject();
        try {
            payloadObject.put("json", new String(new RNCryptorNative().encrypt(text, buildKey(timestamp))));
            payloadObject.put("timestamp", timestamp);
            // The timestamp travels inside the outer layer, so decrypting it with the fixed key
            // yields the timestamp needed to rebuild the inner key.
            return new String(new RNCryptorNative().encrypt(payloadObject.toString(), getKeySuffix() + "1"));
        } catch (JSONException e) {
            // this exception will be never thrown.
            e.printStackTrace();
        }

        // Reached only if a JSONException is thrown, in which case an empty jsonData field is
        // posted.
        return "";
    }

    /**
     * To build key for encryption
     *
     * @return key
     */
    private String buildKey(String timestamp) {
        // The intermediate depends only on constants, so the key changes between calls only
        // through the timestamp; for an intermediate of 100 and timestamp T, key1 is 14 and key2
        // is 2, giving "14" + T + "2".
        double tmpDouble = Math.tan(37) + Math.cos(37);
        int tmpInt = (int) (Math.abs(tmpDouble) * 1000000);
        Integer key1 = tmpInt / 7;
        Integer key2 = tmpInt % 7;
        return key1 + timestamp + key2;
    }

    /**
     * To retrieve the suffix of the key
     *
     * @return key string
     */
    private String getKeySuffix() {
        String[] temp = "KEY@PLACEHOLDER".split("@");
        // Math.pow(9, 2) is 81.0, cast to 81 and placed between the two halves split at "@".
        int tempValue = (int) Math.pow(9, 2);
        return temp[0] + tempValue + temp[1];
    }

    void postReport(String methodName, String text) {
        FormBody formBody = new FormBody.Builder().add("jsonData", encryptPayload(text)).build();
        Request request = new Request.Builder()
                .url("https://manage.example:5978/iis/ReportServiceA.asmx/" + methodName)
                .addHeader("headerPs", "HEADER_SECRET_PLACEHOLDER")
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's background threads, so postReport returns at once and
        // neither callback runs on the calling thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() reads the whole response body, which is only logged and never
                    // parsed.
                    Log.e("debug", responseBody.string());
                }
            }
        });
    }
}
