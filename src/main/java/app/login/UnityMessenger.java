/*
 * Turns account, token, profile and service results into JSON text and hands each one to Unity.
 * Every message is an envelope with an integer "type", an optional "errorCode" and a "result".
 * Type 0 carries account info, 1 account errors and details, 2 third-party tokens, 3 cloud errors
 * and profile info, 4 profile errors and profile results, and 5 service results and API errors.
 * Within a shared type, the receiver tells an error apart from data by the presence of errorCode.
 * All messages go through sendToUnity, which posts the delivery to a shared handler.
 */
package app.login;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.unity3d.player.UnityPlayer;
import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.ProfileListResult;
import com.zenbevo.oinkey.core.serializables.ProfileResult;
import com.zenbevo.oinkey.core.serializables.WaYiResult;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import state.AccountStore;
import state.OinKeyConfig;

/**
 * 對外發送信息類
 */
public class UnityMessenger {
    /**
     * Created with the no-argument Handler constructor when the class is first initialized, so it
     * is bound to that thread's Looper, and every message is delivered on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * 帳號結果
     */
    public static void sendAccountInfo(int from) {
        JSONObject parent = new JSONObject();
        JSONObject account = new JSONObject();
        try {
            parent.put("type", 0);
            parent.put("from", from);
            // With no current account, "result" is sent as an empty object, but "type" and "from"
            // are still present.
            if (AccountStore.getInstance().hasAccount()) {
                AccountData current = AccountStore.getInstance().getCurrentAccount();
                // loginType is sent as a string here, while sendAccountDetails and
                // sendThirdPartyToken send it as a number.
                account.put("loginType", String.valueOf(current.getSelectedLoginType().getValue()));
                account.put("mid", current.mid);
                account.put("id", current.id);
                account.put("phone", current.bindPhoneNumber);
            }
            parent.put("result", account);
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createAccountJson JSON ERROR: " + e.toString());
        }

    }
    /**
     * 發送 Twitter 認證資料
     */
    public static void sendTwitterToken(String token) {
        JSONObject parent = new JSONObject();
        JSONObject account = new JSONObject();
        try {
            parent.put("type", 2);
            account.put("loginType", LoginType.TWITTER.getValue());
            // The token text must parse as a JSON object. If it does not, a JSONException is
            // caught and logged, and no message is sent.
            account.put("token", new JSONObject(token));
            parent.put("result", account);
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createThirdPartyTokenJson JSON ERROR: " + e.toString());
        }
    }

    /**
     * 發送錯誤碼（type 1）
     */
    public static void sendAccountError(int errorCode) {
        JSONObject parent = new JSONObject();
        try {
            parent.put("type", 1);
            parent.put("errorCode", errorCode);
            // An empty "result" object is always included, so the receiver can read the same three
            // keys from every error envelope.
            parent.put("result", new JSONObject());
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createCloudReplyJson JSON ERROR: " + e.toString());
        }
    }
    /**
     * 錯誤結果
     */
    public static void sendCloudError(int errorCode) {
        JSONObject parent = new JSONObject();
        try {
            parent.put("type", 3);
            parent.put("errorCode", errorCode);
            parent.put("result", new JSONObject());
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createCloudReplyJson JSON ERROR: " + e.toString());
        }
    }
    /**
     * 給予暱稱與顯示圖片
     */
    public static void sendProfileInfo(@NonNull ProfileResult result) {
        JSONObject parent = new JSONObject();
        try {
            // This shares type 3 with sendCloudError; only the missing errorCode and the filled
            // result object set this message apart.
            parent.put("type", 3);
            JSONObject cloud = new JSONObject();
            cloud.put("mid", result.getMid());
            cloud.put("nick", result.getCloudName());
            cloud.put("imgUrl", result.getCloudPath());
            parent.put("result", cloud);
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createCloudReplyJson JSON ERROR: " + e.toString());
        }
    }

    /**
     * 取得帳號資訊
     */
    public static void sendAccountDetails(int loginType, String mid, String no, String phone) {
        JSONObject parent = new JSONObject();
        JSONObject account = new JSONObject();
        try {
            parent.put("type", 1);
            account.put("loginType", loginType);
            account.put("mid", mid);
            account.put("no", no);
            account.put("phone", phone);
            parent.put("result", account);
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createAccountJson JSON ERROR: " + e.toString());
        }

    }
    /**
     * 發送錯誤碼
     */
    public static void sendProfileError(int errorCode) {
        JSONObject parent = new JSONObject();
        try {
            // This shares type 4 with sendProfileResult and sendProfileListResult, where an empty
            // result plus errorCode marks the failure.
            parent.put("type", 4);
            parent.put("errorCode", errorCode);
            parent.put("result", new JSONObject());
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createCloudReplyJson JSON ERROR: " + e.toString());
        }
    }
    /**
     * 取得第三方認證號碼
     */
    public static void sendThirdPartyToken(int loginType, String token) {
        JSONObject parent = new JSONObject();
        JSONObject account = new JSONObject();
        try {
            parent.put("type", 2);
            account.put("loginType", loginType);
            account.put("token", token);
            parent.put("result", account);
            sendToUnity(parent.toString());
        } catch (JSONException e) {
            LogUtils.logDebug("createThirdPartyTokenJson JSON ERROR: " + e.toString());
        }
    }

    /**
     * 取得暱稱頭貼
     */
    public static void sendProfileResult(@NonNull ProfileResult result) {
        JsonObject parent = new JsonObject();
        // Only fields marked @Expose are written, so the JSON shape follows ProfileResult's
        // annotations.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            parent.addProperty("type", 4);
            // The single result is wrapped in a one-element list so that a type-4 "result" is
            // always an array, matching sendProfileListResult.
            parent.add("result", gson.toJsonTree(Collections.singletonList(result)));
            sendToUnity(parent.toString());
        } catch (JsonSyntaxException e) {
            LogUtils.logDebug("createCloudReplyJson JSON ERROR: " + e.toString());
        }
    }
    /**
     * 取得多個暱稱與顯示圖片
     */
    public static void sendProfileListResult(@NonNull ProfileListResult result) {
        JsonObject parent = new JsonObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            parent.addProperty("type", 4);
            // Only getData() is serialized; any other fields of the list result are dropped.
            parent.add("result", gson.toJsonTree(result.getData()));
            sendToUnity(parent.toString());
        } catch (JsonSyntaxException e) {
            LogUtils.logDebug("createCloudReplyJson JSON ERROR: " + e.toString());
        }
    }
    /**
     * 發送 WaYiResult 服務資料
     */
    public static void sendWaYiResult(@NonNull WaYiResult result) {
        JsonObject parent = new JsonObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            parent.addProperty("type", 5);
            // Unlike the type-4 messages, the whole result is written as one object, not as an
            // array.
            parent.add("result", gson.toJsonTree(result));
            sendToUnity(parent.toString());
        } catch (JsonSyntaxException e) {
            LogUtils.logDebug("createWaYiServiceData JSON ERROR: " + e.toString());
        }
    }

    /**
     * 發送服務資料的錯誤碼（type 5）
     */
    public static void sendApiError(@NonNull ApiException e) {
        JSONObject parent = new JSONObject();
        try {
            parent.put("type", 5);
            // The errorCode comes from the exception itself, not from a number the caller passes
            // in.
            parent.put("errorCode", e.getErrorCode());
            parent.put("result", new JSONObject());
            sendToUnity(parent.toString());
        } catch (JSONException error) {
            LogUtils.logDebug("createWaYiServiceData JSON ERROR: " + error.toString());
        }
    }

    /**
     * 給 Unity 發送訊息
     */
    private static void sendToUnity(final String message) {
        // Posting makes delivery happen later on the handler's thread, so the call returns before
        // Unity receives anything.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same text goes to the config's dispatcher, then to the Unity object
                // "AndroidResolver" through its "getMessage" method, and is then logged.
                OinKeyConfig.getInstance().dispatchMessage("getMessage", message);
                UnityPlayer.UnitySendMessage("AndroidResolver","getMessage",message);
                LogUtils.logSilent(message);
            }
        });
    }

}
