package app.login;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenbevo.oinkey.core.serializables.FaceBookPicture;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text in and out of the SDK's small data classes.
 */
public class JsonUtils {

    /**
     * The phone dialog's result: a PhoneCodeData as JSON (keys countryCode and 門號), read back by
     * parsePhoneCodeData.
     */
    public static String createPhoneCodeJson(String countryCode, String phoneNumber) {
        PhoneCodeData data = new PhoneCodeData();
        data.countryCode = countryCode;
        data.phoneNumber = phoneNumber;
        return new Gson().toJson(data);
    }

    public static PhoneCodeData parsePhoneCodeData(String json) {
        return new Gson().fromJson(json, PhoneCodeData.class);
    }

    /**
     * Reads the Graph API picture answer {"data":{"url":...}}. Returns null for null, empty or
     * malformed text (Gson itself answers null for null or empty text).
     */
    public static FaceBookPicture parseFacebookPicture(String raw) {
        try {
            return new Gson().fromJson(raw, FaceBookPicture.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logDebug("parseFacebookPicture JSON ERROR: " + e.toString());
            return null;
        }
    }

    /**
     * Reads image.url from the Google people answer ({"image":{"url":...}}). Returns "" when the
     * text has no such URL.
     */
    public static String parseGooglePictureUrl(String raw) {
        try {
            JSONObject image = new JSONObject(raw).optJSONObject("image");
            return image != null ? image.optString("url", "") : "";
        } catch (JSONException e) {
            LogUtils.logDebug("parseGooglePictureUrl JSON ERROR: " + e.toString());
            return "";
        }
    }
}
