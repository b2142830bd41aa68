/*
 * Sends cloud profile requests through RequestManager2 and routes each reply. Each public method
 * builds form parameters, attaches a ResultCallback and sends at once. A success goes to Unity
 * through UnityMessenger when upType is exactly "g", and to the ProfileCallback given at
 * construction otherwise. Start and error events always reach that ProfileCallback, even on the
 * "g" path, so one is needed for Unity-driven calls too. Requests that carry a mid build their
 * form in layers: buildBaseForm adds cn, gn and cmd, buildMidForm adds mid, and buildProfileForm
 * adds upType.
 */
package app.account;

import androidx.annotation.NonNull;

import app.login.UnityMessenger;
import com.zenbevo.oinkey.core.enums.request.CloudType;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.PhoneCodeResult;
import com.zenbevo.oinkey.core.serializables.PlatformResult;
import com.zenbevo.oinkey.core.serializables.ProfileListResult;
import com.zenbevo.oinkey.core.serializables.ProfileResult;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

import request.RequestManager2;
import request.ResultCallback;

/**
 * 線上雲端個人資料請求
 */
public class ProfileCloudApi {
    /**
     * Listener for every request made by this instance; it is set only by the constructor.
     */
    private ProfileCallback callback;

    public ProfileCloudApi(@NonNull ProfileCallback callback) {
        this.callback = callback;
    }

    /**
     * @param gameName 遊戲名稱
     * @param channelName 遊戲頻道
     * @param upType 更新方式（g：遊戲介面）
     * @param mid 使用者編號
     */
    public void getProfile(@NonNull String gameName,
                           @NonNull String channelName,
                           @NonNull String upType,
                           @NonNull String mid) {
        // Reads one profile with cmd "get". The mid and upType go into the form, not into
        // addParam.
        RequestManager2.newRequest(ProfileResult.class, CloudType.GET_PROFILE)
                .setFormBuilder(this.buildProfileForm(gameName, channelName, "get", mid, upType))
                .setCallback(new ResultCallback<ProfileResult>() {
                    @Override
                    public void onSuccess(ProfileResult result) {
                        // The requested mid is set on the result before routing, because
                        // sendProfileInfo reads getMid() for its "mid" field and callback users
                        // get the same value.
                        result.setMid(mid);
                        // Only the exact string "g" selects Unity delivery; any other value,
                        // including an empty one, selects the callback.
                        if(upType.equals("g")) {
                            UnityMessenger.sendProfileResult(result);
                        } else {
                            ProfileCloudApi.this.callback.onProfile(result);
                        }

                    }

                    @Override
                    public void onError(ApiException e) {
                        // Read failures go to onProfileError even when upType is "g", so Unity
                        // hears nothing from this path.
                        ProfileCloudApi.this.callback.onProfileError(e);
                    }

                    @Override
                    public void onStart() {
                        ProfileCloudApi.this.callback.onStart();
                    }
                }).send();

    }

    /**
     * 上傳使用者訊息
     * @param gameName 遊戲名稱
     * @param channelName 遊戲頻道
     * @param mid 使用者編號
     * @param dataName 更新資料
     * @param upType 更新方式
     */
    public void uploadProfileData(@NonNull String gameName,
                                  @NonNull String channelName,
                                  @NonNull String mid,
                                  @NonNull String dataName,
                                  @NonNull String upType) {
        // Nickname upload: cmd "set", a fixed dataType label, and the new value under "data". It
        // uses the same CloudType.UPLOAD_PROFILE as uploadProfileSecondary, which differs only in
        // its dataType label and in sending imgUrl.
        RequestManager2.newRequest(ProfileResult.class, CloudType.UPLOAD_PROFILE)
                .setFormBuilder(this.buildProfileForm(gameName, channelName, "set", mid, upType))
                .addParam("dataType", "暱稱")
                .addParam("data", dataName)
                .setCallback(new ResultCallback<ProfileResult>() {
                    @Override
                    public void onSuccess(ProfileResult result) {
                        // The mid is stamped here as well so that the Unity profile-info message
                        // and the callback both carry it.
                        result.setMid(mid);
                        if(upType.equals("g")) {
                            UnityMessenger.sendProfileInfo(result);
                        } else {
                            ProfileCloudApi.this.callback.onProfileUploaded(result);
                        }

                    }

                    @Override
                    public void onError(ApiException e) {
                        // Upload failures use onUploadError, kept apart from the read failures
                        // that go to onProfileError.
                        ProfileCloudApi.this.callback.onUploadError(e);
                    }

                    @Override
                    public void onStart() {
                        ProfileCloudApi.this.callback.onStart();
                    }
                }).send();


    }

    /**
     * 建置個人資訊表單
     * @param gameName 遊戲名稱
     * @param channelName 頻道名稱
     * @param cmd 命令
     * @param mid 使用者編號
     * @param upType 更新方式
     * @return 基礎表單
     */
    private FormBody.Builder buildProfileForm(String gameName, String channelName, String cmd,
                                              String mid, String upType) {
        // Example: ("m", "c", "get", "42", "g") gives the fields cn=m, gn=c, cmd=get, mid=42,
        // upType=g, in that order.
        FormBody.Builder builder = this.buildMidForm(gameName, channelName, cmd, mid);
        builder.add("upType", upType);
        return builder;
    }

    /**
     * 建置使用者編號表單
     * @param gameName 遊戲名稱
     * @param channelName 頻道名稱
     * @param cmd 命令
     * @param mid 使用者編號
     * @return 基礎表單
     */
    private FormBody.Builder buildMidForm(String gameName, String channelName, String cmd, String mid) {
        // Adds mid on top of the base fields, so every profile form carries the maker id, the game
        // id and the command first.
        FormBody.Builder builder = this.buildBaseForm(gameName, channelName, cmd);
        builder.add("mid", mid);
        return builder;
    }

    /**
     * 建置表單
     * @param gameName 遊戲名稱
     * @param channelName 頻道名稱
     * @param cmd 命令
     * @return 基礎表單
     */
    private FormBody.Builder buildBaseForm(String gameName, String channelName, String cmd) {
        // Callers pass the maker id (getAppId) as gameName and the game id (getChannel) as
        // channelName, so the game id goes under "gn", as requestPhoneCode sends it.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("cn", gameName);
        builder.add("gn", channelName);
        builder.add("cmd", cmd);
        return builder;
    }

    /**
     * 將使用者編號清單轉為 JSON 字串
     * @param midList 使用者編號
     * @return 轉換過的編號，失敗時為空字串
     */
    private String toMidArrayJson(List<String> midList) {
        // Any exception while building the JSON is caught and turned into an empty string. The
        // midArray parameter is then sent empty and the request still goes out.
        try {
            JSONObject object = new JSONObject();
            // A JSON array of the ids: "a" and "b" give {"midArray":["a","b"]}.
            object.put("midArray", new JSONArray(midList));
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * @param gameName 遊戲名稱
     * @param channelName 遊戲頻道
     * @param upType 更新方式（g：遊戲介面）
     * @param midList 使用者編號（陣列）
     */
    public void getProfiles(@NonNull String gameName,
                           @NonNull String channelName,
                           @NonNull String upType,
                           @NonNull List<String> midList) {
        // List read: it uses the base form with no mid field, because the ids travel together in
        // the midArray JSON parameter and upType is added as a plain parameter.
        RequestManager2.newRequest(ProfileListResult.class, CloudType.GET_PROFILES)
                .setFormBuilder(this.buildBaseForm(gameName, channelName, "get"))
                .addParam("upType", upType)
                .addParam("midArray", this.toMidArrayJson(midList))
                .setCallback(new ResultCallback<ProfileListResult>() {
                    @Override
                    public void onSuccess(ProfileListResult result) {
                        // Unlike the single-profile path, no mid is stamped on the results. Unity
                        // receives only the list's data through sendProfileListResult.
                        if(upType.equals("g")) {
                            UnityMessenger.sendProfileListResult(result);
                        } else {
                            ProfileCloudApi.this.callback.onProfileList(result);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        ProfileCloudApi.this.callback.onProfileError(e);
                    }

                    @Override
                    public void onStart() {
                        ProfileCloudApi.this.callback.onStart();
                    }
                }).send();

    }

    /**
     * 上傳使用者訊息
     * @param gameName 遊戲名稱
     * @param channelName 遊戲頻道
     * @param mid 使用者編號
     * @param imgUrl 更新資料
     * @param upType 更新方式
     */
    public void uploadProfileSecondary(@NonNull String gameName,
                                  @NonNull String channelName,
                                  @NonNull String mid,
                                  @NonNull String imgUrl,
                                  @NonNull String upType) {
        // Image upload: the same form and CloudType as uploadProfileData, but with a different
        // fixed dataType label and imgUrl as "data".
        RequestManager2.newRequest(ProfileResult.class, CloudType.UPLOAD_PROFILE)
                .setFormBuilder(this.buildProfileForm(gameName, channelName, "set", mid, upType))
                .addParam("dataType", "頭貼")
                .addParam("data", imgUrl)
                .setCallback(new ResultCallback<ProfileResult>() {
                    @Override
                    public void onSuccess(ProfileResult result) {
                        result.setMid(mid);
                        // The Unity path uses sendProfileInfo, the same as the nickname upload, so
                        // Unity gets both kinds of upload as a type-3 message with mid, nick and
                        // imgUrl.
                        if(upType.equals("g")) {
                            UnityMessenger.sendProfileInfo(result);
                        } else {
                            ProfileCloudApi.this.callback.onProfileUploaded(result);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        ProfileCloudApi.this.callback.onUploadError(e);
                    }

                    @Override
                    public void onStart() {
                        ProfileCloudApi.this.callback.onStart();
                    }
                }).send();

    }
    /**
     * 取得電話代碼資料
     * @param gn 遊戲名稱
     * @param lan 語系
     */
    public void requestPhoneCode(String gn, String lan) {
        // No form builder is set; only gn and lan are sent. The result always goes to the
        // callback, because there is no upType to route on.
        RequestManager2.newRequest(PhoneCodeResult.class, CloudType.GET_CODE)
                .addParam("gn", gn)
                .addParam("lan", lan)
                .setCallback(new ResultCallback<PhoneCodeResult>() {
                    @Override
                    public void onStart() {
                        ProfileCloudApi.this.callback.onStart();
                    }

                    @Override
                    public void onError(ApiException e) {
                        ProfileCloudApi.this.callback.onCodeError(e);
                    }

                    @Override
                    public void onSuccess(PhoneCodeResult result) {
                        ProfileCloudApi.this.callback.onPhoneCode(result);
                    }
                }).send();
    }
    /**
     * 取得平台資訊
     * @param lan 語系
     */
    public void requestPlatformData(String lan) {
        // Sends only the language. Its failures share onCodeError with requestPhoneCode, so the
        // callback cannot tell the two failures apart by hook.
        RequestManager2.newRequest(PlatformResult.class, CloudType.GET_PLATFORM_DATA)
                .addParam("lan", lan)
                .setCallback(new ResultCallback<PlatformResult>() {
                    @Override
                    public void onStart() {
                        ProfileCloudApi.this.callback.onStart();
                    }

                    @Override
                    public void onError(ApiException e) {
                        ProfileCloudApi.this.callback.onCodeError(e);
                    }

                    @Override
                    public void onSuccess(PlatformResult result) {
                        ProfileCloudApi.this.callback.onPlatform(result);
                    }
                }).send();
    }

}
