/*
 * Records shown dialogs in show order on a stack. A show is skipped when its tag equals the tag of
 * the current top dialog, and a dialog is removed when it is dismissed.
 */
package com.zenbevo.oinkey.sdks.dialog;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.login.LogUtils;

import java.util.NoSuchElementException;
import java.util.Stack;

public class DialogCache {
    private Stack<DexDialog> dialogs = new Stack<>();

    public DialogBuilder createBuilder(FragmentManager fragmentManager) {
        return new DialogBuilder(this, fragmentManager);
    }

    void showDialog(DexDialog dialog, FragmentManager fragmentManager, @NonNull String tag) {
        // The duplicate check looks only at the top. Example: after tags A then B, showing A again
        // goes ahead because the top is B, while showing B again returns without showing.
        if (dialogs.size() > 0 && dialogs.lastElement().getTag().equals(tag))
            return; //重複的dialog
        dialog.show(fragmentManager, tag);
        // The dialog is pushed only after show has been called, so the stack lists only dialogs
        // that were actually shown.
        dialogs.add(dialog);
        Log.e("DialogManger", "cache size = " + dialogs.size());
    }

    void removeDialog(DexDialog dialog) {
        // removeElement drops the first matching entry from any position, so a dialog lower in the
        // stack can be dismissed.
        dialogs.removeElement(dialog);
        Log.e("DialogManger", "cache size = " + dialogs.size());
    }

    /**
     * Returns the most recently shown dialog that has not been dismissed, or null when the stack
     * is empty.
     */
    DexDialog getTopDialog() {
        try {
            if (dialogs.size() > 0) {
                return dialogs.lastElement();
            }
        } catch (NoSuchElementException e) {
            LogUtils.logDebug("no dialog can dismiss");
        }
        return null;
    }
}
