/*
 * Response carrying an mid and a list of strings read from a Chinese-keyed array, which is empty
 * by default.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BlackResult extends AbstractResult {
    public String mid = "";
    @SerializedName("黑名單列表")
    public List<String> data = new ArrayList<>();
}
