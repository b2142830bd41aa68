/*
 * Account record read by Gson, partly from Chinese keys, plus two fields that Expose excludes: the
 * login type chosen locally and the attached profile. getLoginType derives a type from the
 * thirdParty code. getSelectedLoginType returns the local choice or, when none is set, the type
 * held by the AccountStore singleton.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenbevo.oinkey.LoginType;

import state.AccountStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountData implements Serializable {
    // ========================================================================
    // Variables:
    // ===============================================
    // Account:
    @Expose
    @SerializedName("mid")
    public String mid = "";

    /**
     * Phone number bound to the account, empty by default.
     */
    @Expose
    @SerializedName("綁定門號")
    public String bindPhoneNumber = "";

    /**
     * Has no default, so it is null when the response omits loginIP.
     */
    @Expose
    @SerializedName("loginIP")
    public String sLoginIP;

    // ===============================================
    // Game account:
    @Expose
    @SerializedName("id")
    public String id = "";

    @Expose
    @SerializedName("name")
    public String name = "";

    @Expose
    @SerializedName("loginTime")
    public String loginTime = "";

    // ===============================================
    // Game info:
    @Expose
    @SerializedName("上次遊戲")
    public String lastGame = "";

    @Expose
    @SerializedName("mKey")
    public String mKey = "";

    /**
     * Has SerializedName but no Expose, so Gson skips it when it handles only exposed fields, and
     * it then keeps its empty list.
     */
    @SerializedName("playedGame")
    public List<Integer> playGames = new ArrayList<>();

    @Expose
    @SerializedName("point")
    public int point = 0;

    /**
     * Also lacks Expose, so under Expose filtering it stays false.
     */
    @SerializedName("played")
    public boolean hasRecord;

    @Expose
    @SerializedName("金幣")
    public int diamond = 0;

    /**
     * Integer code that getLoginType passes to LoginType.getLoginType.
     */
    @Expose
    @SerializedName("第三方")
    public int thirdParty = 0;

    @Expose
    @SerializedName("login")
    public int login = 0;

    /**
     * Kept as a raw int from the response, with no mapping applied in this class.
     */
    @Expose
    @SerializedName("簡訊登入")
    public int smsLock = 0;

    // ===============================================
    // Selected login mode:
    // Default Not Selected Type (NONE)
    @Expose(deserialize = false, serialize = false)
    private LoginType selectedLoginType = LoginType.NONE;

    // ===============================================
    // Profile:
    @Expose(deserialize = false, serialize = false)
    public ProfileResult profile;

    // ========================================================================
    // Functions:
    // ===============================================
    // Setter:
    public void setSelectedLoginType(LoginType selectedLoginType) {
        // Passing LoginType.NONE clears the choice, so getSelectedLoginType falls back to
        // AccountStore again.
        this.selectedLoginType = selectedLoginType;
    }

    // ===============================================
    // Getter:
    public LoginType getLoginType() {
        // Computed from thirdParty on each call and independent of selectedLoginType.
        return LoginType.getLoginType(thirdParty);
    }

    /**
     * Get the selected login type, or the shared one when none is selected
     */
    public LoginType getSelectedLoginType() {
        // The fallback is read on every call, so it follows later changes to the AccountStore
        // singleton.
        return selectedLoginType == LoginType.NONE ?
                AccountStore.getInstance().getLoginType() : selectedLoginType;
    }
}
