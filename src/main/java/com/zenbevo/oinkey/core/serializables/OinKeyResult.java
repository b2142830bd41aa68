/*
 * Response carrying one serial number string, read from a Chinese key, along with the common
 * result fields.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

public class OinKeyResult extends AbstractResult {

    // ========================================================================
    // Variables:
    // Serial number:
    @SerializedName("序號")
    public String no;
}
