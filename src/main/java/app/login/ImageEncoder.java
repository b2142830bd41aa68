package app.login;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into text for the cloud profile upload (dataType 頭貼, data = the image).
 */
public class ImageEncoder {

    /**
     * The bitmap as JPEG (the cropped picture is a .jpg), in Base64 without line breaks so it
     * travels as one form field.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
