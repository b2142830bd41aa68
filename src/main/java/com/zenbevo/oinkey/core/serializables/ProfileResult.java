/*
 * Profile response holding an image URL, a nickname and an mid, read from the keys imgUrl, nick
 * and mid. Each field defaults to an empty string. Plain getters and setters let the object also
 * be built or edited locally, for example before it is attached to AccountData.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileResult extends AbstractResult {
    // ========================================================================
    // Variables:
    // ===============================================
    // Deserialize:
    @Expose
    @SerializedName("imgUrl")
    private String cloudPath = "";

    @Expose
    @SerializedName("nick")
    private String cloudName = "";

    @Expose
    @SerializedName("mid")
    private String mid = "";

    // ========================================================================
    // Functions:
    // ===============================================
    // Getter:
    public String getMid() {
        return mid;
    }

    public String getCloudName() {
        return cloudName;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    // ===============================================
    // Setter:
    public void setMid(String mid) {
        // Setters do no checks, so null can replace the empty default.
        this.mid = mid;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }
}
