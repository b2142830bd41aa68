package app.login;

import android.content.Context;

import com.zenbevo.oinkey.Oinkey;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the application's private files dir.
 */
public class InternalFileStore {

    /**
     * The file's text, or "" when it does not exist or cannot be read.
     */
    public static String readInternalFile(String name) {
        try (InputStream in = Oinkey.getApplicationContext().openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            LogUtils.logDebug("readInternalFile error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Replaces the file's text, creating the file when missing.
     */
    public static void writeInternalFile(String name, String text) {
        try (OutputStream out = Oinkey.getApplicationContext().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.logDebug("writeInternalFile error: " + e.getMessage());
        }
    }
}
