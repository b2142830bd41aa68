/*
 * Response listing a device's game accounts as AccountData, along with the device machine code and
 * the current game. The common errorCode, message and state fields come from AbstractResult.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountsResult extends AbstractResult {

    // ========================================================================
    // Variables:
    // IO Machine Code:
    @SerializedName("io機碼")
    public String ioMachineCode;

    // Current game:
    @SerializedName("本次遊戲")
    public String thisGame;

    // Game Accounts:
    @SerializedName("帳號s")
    public List<AccountData> arrAccountData;
}
