/*
 * Result object for the Wa Yi service, holding gid, mid, pid, uid and url behind plain getters and
 * setters. The fields carry Expose without SerializedName, so Gson matches JSON keys by field
 * name. Here mid is a long, unlike the String mid of the other results.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.Expose;

public class WaYiResult extends AbstractResult {

    // ========================================================================
    // Variables:
    @Expose(serialize = true)
    private int gid;
    @Expose(serialize = true)
    private long mid;
    @Expose(serialize = true)
    private String pid;
    @Expose(serialize = true)
    private String uid;
    @Expose(serialize = true)
    private String url;

    // ========================================================================
    // Functions:
    // ===============================================
    // Getter:
    public int getGid() {
        return gid;
    }

    /**
     * Returned as a primitive, so a response without mid reads as 0.
     */
    public long getMid() {
        return mid;
    }

    public String getPid() {
        return pid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Null when the response lacks url, since the field has no default.
     */
    public String getUrl() {
        return url;
    }

    // ===============================================
    // Setter:
    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
