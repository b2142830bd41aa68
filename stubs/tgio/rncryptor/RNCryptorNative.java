/*
 * STAND-IN for tgio.rncryptor.RNCryptorNative (the native RNCryptor library for Android), which is
 * not served. Same members as the callers use; the work is handed to the served Java RNCryptor,
 * org.cryptonode.jncryptor (AES256JNCryptor, RNCryptor data format v3). Text in and out is base64.
 */
package tgio.rncryptor;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.StandardCharsets;

public class RNCryptorNative {

    /**
     * Encrypts raw (UTF-8) with password.
     *
     * @return the base64 text (no line breaks) of the RNCryptor v3 data, as ASCII bytes
     */
    public byte[] encrypt(String raw, String password) {
        try {
            byte[] data = new AES256JNCryptor().encryptData(raw.getBytes(StandardCharsets.UTF_8), password.toCharArray());
            return Base64.encode(data, Base64.NO_WRAP);
        } catch (CryptorException e) {
            throw new IllegalStateException("RNCryptor encryption failed", e);
        }
    }

    /**
     * Decrypts base64 text of RNCryptor v3 data with password.
     *
     * @return the plain text, or "" when the data cannot be decrypted (wrong password, damaged or
     * not base64), as the native library answers
     */
    public String decrypt(String encrypted, String password) {
        try {
            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            return new String(new AES256JNCryptor().decryptData(data, password.toCharArray()), StandardCharsets.UTF_8);
        } catch (CryptorException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Decrypts like {@link #decrypt} and hands the result to callback, on the calling thread.
     * An exception thrown meanwhile is handed over as error, with a null result.
     */
    public static void decryptAsync(String encrypted, String password, RNCryptorNativeCallback callback) {
        String decrypted;
        try {
            decrypted = new RNCryptorNative().decrypt(encrypted, password);
        } catch (Exception e) {
            callback.done(null, e);
            return;
        }
        callback.done(decrypted, null);
    }

    public interface RNCryptorNativeCallback {
        void done(String result, Exception e);
    }
}
