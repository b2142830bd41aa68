/*
 * Tracks the InputDialogs being shown on a static stack that every DialogManager instance shares.
 * newBuilder hands out builders whose show() comes back to showDialog, which pushes and displays a
 * dialog. removeDialog and dismissTopDialog take dialogs off the stack.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;

import app.login.LogUtils;

import java.util.NoSuchElementException;
import java.util.Stack;

class DialogManager {

    //The stack of the showing dialog
    private static Stack<InputDialog> dialogStack;

    static {
        dialogStack = new Stack<>();
    }

    DialogBuilder newBuilder(Activity activity) {
        return new DialogBuilder(this, activity);
    }

    InputDialog getTopDialog() {
        return dialogStack.size() > 0 ? dialogStack.lastElement() : null;
    }

    void showDialog(DialogBuilder builder) {
        // The dialog is created before the tag check and is discarded when the check skips
        // showing.
        final InputDialog dialog = InputDialog.newInstance(builder);
        //skip when a dialog with the same tag is on top
        if ((dialogStack.size() > 0 && TextUtils.equals(dialogStack.lastElement().getTag(), builder.getTag())))
            return;
        // Pushed before show(), so getTopDialog already returns it while the fragment transaction
        // is pending.
        dialogStack.add(dialog);
        dialog.show(builder.getFragmentManager(), builder.getTag());
        LogUtils.logDebug("show dialog size = " + dialogStack.size());
    }

    void removeDialog(InputDialog dialog) {
        if (dialogStack.contains(dialog)) {
            // removeElement drops only the first matching entry.
            dialogStack.removeElement(dialog);
        }
        LogUtils.logDebug("dismiss dialog size = " + dialogStack.size());
    }

    void dismissTopDialog() {
        try {
            if (dialogStack.size() > 0) {
                InputDialog dialog = dialogStack.lastElement();
                // The dialog leaves the stack before dismiss(), so the dismissal does not find it
                // still on top.
                removeDialog(dialog);
                dialog.dismiss();
            }
        } catch (NoSuchElementException e) {
            LogUtils.logDebug("no dialog can dismiss");
        }
    }

}
