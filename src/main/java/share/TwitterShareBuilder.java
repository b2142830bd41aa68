/*
 * Opens a tweet-composing web page, prefilled with text and an optional link, by firing a view
 * intent from the given context.
 */
package share;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TwitterShareBuilder {

	private String url;
	private String text;
	private Context context;

	public TwitterShareBuilder(@NonNull Context context) {
		this.context = context;
	}

	public TwitterShareBuilder setText(String text) {
		this.text = text;
		return this;
	}

	public TwitterShareBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public void share() {

		// A missing link becomes an empty url parameter, while text is encoded as given.
		String shareUrl = url == null ? "" : url;

		String twitterUrl;
		try {
			// Both values are form-encoded, so text "a b&c" becomes "a+b%26c" and cannot break the
			// query string.
			twitterUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
					URLEncoder.encode(text, "UTF8"), URLEncoder.encode(shareUrl, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			// Java runtimes always support UTF-8, so this unchecked rethrow is not expected to
			// run.
			throw new RuntimeException(e.getMessage(), e);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
		// Starting from a non-activity context requires a new task
		if(context instanceof Application) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
