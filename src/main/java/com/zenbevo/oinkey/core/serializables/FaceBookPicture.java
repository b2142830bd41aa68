package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Facebook Graph API answer to /{id}/picture with redirect=0: {"data":{"url":...}}. The picture
 * sits in the inherited data field.
 */
public class FaceBookPicture extends AbstractDataResult<FaceBookPicture.Picture> {

    /**
     * The picture's URL, or null when the answer carried no data.
     */
    public String getUrl() {
        return data != null ? data.url : null;
    }

    public static class Picture implements Serializable {
        @SerializedName("url")
        private String url;
    }
}
