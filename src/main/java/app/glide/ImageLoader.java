/*
 * Loads images into an ImageView through Glide with full disk caching and fitCenter scaling. Each
 * cache key carries a signature, either the value from ImageOptions or the drawable resource id.
 */
package app.glide;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class ImageLoader {

    public static void load(ImageView targetView, ImageOptions options) {

        // A changed signature value produces a new cache key, so a new image is fetched for the
        // same source.
        RequestOptions opts = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey(options.getSignature()))
                .placeholder(options.getPlaceholder())
                .error(options.getError())
                .fitCenter();

        // With a null source no request is made and the view keeps whatever it showed before,
        // without showing the placeholder.
        if (options.getSource() != null) {
            Glide.with(targetView.getContext())
                    .load(options.getSource())
                    .apply(opts)
                    .into(targetView);
        }
    }

    public static void loadResource(ImageView targetView, @DrawableRes int id) {
        // Passing -1 for both sizes skips the override, so Glide sizes from the target view.
        loadResourceSized(targetView, -1, -1, id);
    }

    public static void loadResourceSized(ImageView targetView, int width, int height, @DrawableRes int id) {

        // The signature is the resource id itself, keeping one cache entry per drawable.
        RequestOptions opts = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey(id))
                .fitCenter();

        // -1 means no explicit size
        if (width != -1 && height != -1)
            opts.override(width, height);

        // If only one dimension is -1, no override is applied.
        Glide.with(targetView.getContext())
                .load(id)
                .apply(opts)
                .into(targetView);
    }
}
