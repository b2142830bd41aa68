package app.login;

import android.app.Activity;

import com.zenbevo.oinkey.core.enums.alert.DialogType;

import app.dialog.DialogManager2;

/**
 * Shows an error message to the user.
 */
public class ErrorDialog {

    /**
     * An "Error" dialog with only a confirm button. When the top dialog already shows a message,
     * only its error text is replaced (DialogBuilder.showOrUpdate).
     */
    public static void showError(Activity activity, String message) {
        DialogManager2.getConfig(activity)
                .setTitle("Error")
                .setType(DialogType.ONLY_CONFIRM)
                .setMessage(message)
                .showOrUpdate();
    }
}
