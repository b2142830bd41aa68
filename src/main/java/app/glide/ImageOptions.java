package app.glide;

import androidx.annotation.DrawableRes;

/**
 * What {@link ImageLoader#load} shows: the source (URL, Uri, File, resource id...), the drawables
 * shown while loading and on failure, and a signature that joins the cache key.
 */
public class ImageOptions {
    private final Object source;
    private final int placeholder;
    private final int error;
    private final Object signature;

    /**
     * @param signature must not be null; change it to reload a source whose content changed
     */
    public ImageOptions(Object source, @DrawableRes int placeholder, @DrawableRes int error, Object signature) {
        this.source = source;
        this.placeholder = placeholder;
        this.error = error;
        this.signature = signature;
    }

    public Object getSource() {
        return source;
    }

    @DrawableRes
    public int getPlaceholder() {
        return placeholder;
    }

    @DrawableRes
    public int getError() {
        return error;
    }

    public Object getSignature() {
        return signature;
    }
}
