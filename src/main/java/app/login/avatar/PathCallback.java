package app.login.avatar;

/**
 * Receives the avatar location a PictureLoader found for an account.
 */
public interface PathCallback {
    /**
     * @param path the picture URL or cloud path; empty when none was found
     */
    void onPath(String path);
}
