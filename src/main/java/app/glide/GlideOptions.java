package app.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type {@link GlideRequests} keeps. It adds no options of its own; every
 * RequestOptions given to GlideRequests is copied onto one of these.
 */
public final class GlideOptions extends RequestOptions {
}
