/*
 * Static entry point to a single lazily created DialogCache. builder, getTopDialog and
 * removeDialog all delegate to that one cache, so every FragmentManager shares the same stack of
 * shown dialogs.
 */
package com.zenbevo.oinkey.sdks.dialog;

import androidx.fragment.app.FragmentManager;

public class DialogManager {
    /**
     * 單例模式
     */
    private volatile static DialogManager instance;

    //管理Dialog
    private DialogCache cache;

    DialogManager(DialogCache cache) {
        this.cache = cache;
    }

    private static DialogManager getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check inside the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null)
                    instance = new DialogManager(new DialogCache());
            }
        }

        return instance;
    }

    /**
     * @return top dialog, can be null
     */
    public static DexDialog getTopDialog() {
        return getInstance().getCache().getTopDialog();
    }

    private DialogCache getCache() {
        return cache;
    }

    /**
     * @return a new builder for the given FragmentManager
     */
    public static DialogBuilder builder(FragmentManager fragmentManager) {
        return getInstance().getCache().createBuilder(fragmentManager);
    }

    /**
     * 從快取刪除 dialog
     *
     * @param dialog target
     */
    static void removeDialog(DexDialog dialog) {
        getInstance().getCache().removeDialog(dialog);
    }

}
