/*
 * Receives the outcome of a login: a typed result on success, or a cancel or error with no
 * details.
 */
package app.login.callback;

public interface LoginResultCallback<Result> {
    void onSuccess(Result loginResult);
    void onCancel();
    void onError();
}
