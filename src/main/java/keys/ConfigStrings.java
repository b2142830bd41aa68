/*
 * Supplies two configuration strings. Each is computed once and cached in a static field: a
 * Base64-decoded key, and a value decrypted with RNCryptor using a Base64-decoded password.
 */
package keys;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import tgio.rncryptor.RNCryptorNative;

public class ConfigStrings {
    private static String decryptedSecret;
    private static String decodedKey;

    private static byte[] encodedSecretBytes() {
        return "BASE64_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
    }
    
    private static byte[] encodedKeyBytes() {
        return "BASE64_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
    }

    public static String getKey() {
        if (decodedKey == null) {
            // Flag 0 selects default Base64 decoding, and the decoded bytes become a String in the
            // platform default charset.
            decodedKey = new String(Base64.decode(encodedKeyBytes(), 0));
        }
        return decodedKey;
    }

    public static String getSecret() {
        if (decryptedSecret == null) {
            RNCryptorNative rnCryptorNative = new RNCryptorNative();
            // The ciphertext is fixed, so only the first call pays for native decryption; later
            // calls return the cached result.
            decryptedSecret = rnCryptorNative.decrypt(
                    "AgG4HSxDyAu8Gj9/NzC+4uPLL57JncPCs+489NcuqdIaEC3uxVtGbM4lboIXmhZB/LIUuIBT1VSUpEtAtjPfhTncbUa4kNUOEYCTsCySs/U2WuNtGX7xBq/tiyylvTTTmNs=",
                    new String(Base64.decode(encodedSecretBytes(), 0)));
        }
        return decryptedSecret;
    }
}
