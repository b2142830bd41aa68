/*
 * Collects an adapter and then shows a new DexDialog through the shared DialogCache under a tag.
 * show fails fast with IllegalArgumentException when the adapter or the FragmentManager is
 * missing.
 */
package com.zenbevo.oinkey.sdks.dialog;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public class DialogBuilder {
    private DexDialog.DialogAdapter adapter;
    private FragmentManager fragmentManager;

    private DialogCache cache;

    /**
     * The constructor is package-private, so builders are obtained through
     * DialogCache.createBuilder, which DialogManager.builder calls.
     */
    DialogBuilder(@NonNull DialogCache cache, FragmentManager fragmentManager) {
        this.cache = cache;
        this.fragmentManager = fragmentManager;
    }

    /**
     * @param adapter 包含要展示的layout與XML設定
     * @return 當前DialogBuilder實例
     */
    public DialogBuilder setAdapter(DexDialog.DialogAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * 展示Dialog
     */
    public void show(@NonNull String tag) {
        if (adapter == null)
            throw new IllegalArgumentException("Adapter shouldn't be null");

        if (fragmentManager == null)
            throw new IllegalArgumentException("FragmentManager shouldn't be null");

        // Each show call builds a fresh fragment. The cache may still skip it when the tag matches
        // the dialog on top.
        DexDialog dexDialog = new DexDialog();
        dexDialog.setAdapter(adapter);
        cache.showDialog(dexDialog, fragmentManager, tag);
    }
}
