package app.login;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers that report failure as false instead of throwing.
 */
public class FileUtils {

    /**
     * Copies src over dest, creating dest's folder when missing. False when src is null or
     * unreadable or the copy fails.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || !src.isFile() || !createFile(dest)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtils.logDebug("copyFile error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Makes sure the file exists, creating its folder and the empty file when missing. An existing
     * file is kept as it is.
     */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            LogUtils.logDebug("createFile error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left; a null file
     * gives false.
     */
    public static boolean deleteAny(File file) {
        if (file == null) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAny(child);
            }
        }
        return file.delete() || !file.exists();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
