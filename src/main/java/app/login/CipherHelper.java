package app.login;

/**
 * Reads the server base-URL settings that url.UrlPool takes from string resources.
 */
public class CipherHelper {

    /**
     * Hands the resource text back unchanged. The TEMP_PATH_* string resources (see strings.xml)
     * are plain base-URL settings that point at this machine's stand-in server, so there is nothing
     * to decode; no decoder is part of this project.
     */
    public static String decrypt2BlockReturn(String text) {
        return text;
    }
}
