/*
 * Shows a dialog fragment whose layout, cancel behaviour and size come from a DialogAdapter set
 * before it is shown. onCreate gives the adapter a weak reference to the fragment, onCreateView
 * inflates the adapter's layout, and onViewCreated hands the view back to the adapter. onStart
 * then sizes the window to 80% of the screen's shorter side through the adapter. On dismiss the
 * fragment removes itself from the DialogManager cache, so the cache's top entry stays in step
 * with the dialogs on screen.
 */
package com.zenbevo.oinkey.sdks.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenbevo.oinkey.R;

import java.lang.ref.WeakReference;

/**
 * 通用Dialog
 */
public final class DexDialog extends DialogFragment {
    /**
     * Set only through setAdapter; every lifecycle hook checks it for null and, when it is null,
     * leaves the DialogFragment defaults in place.
     */
    private DialogAdapter adapter;

    /**
     * 依螢幕大小調整當前的Dialog
     */
    public final void updateDialogSize() {
        if (adapter != null) {
            // Multiplying before dividing keeps integer precision: on a 1080x1920 screen the
            // minimum is 1080, so 1080 * 8 = 8640 and 8640 / 10 = 864 px. With no activity the
            // minimum is 0, so the width is 0.
            int width = getScreenMinSize() * 8 / 10; //寬為螢幕最短邊的80%
            int height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度適應內部view

            // This goes through resize rather than straight to setSize, so an adapter subclass can
            // replace these dimensions.
            adapter.resize(width, height);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog builds the dialog, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogStyle); //設置Dialog樣式(無標題)
        if (adapter != null) {
            // Gives the adapter its weak reference to this fragment. The adapter's setSize,
            // dismiss and getContext reach the fragment only through this reference.
            adapter.attach(this);
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (adapter != null) {
            // One flag controls both back-key cancelling and cancelling by a touch outside the
            // window.
            dialog.setCancelable(adapter.isCancelable());
            dialog.setCanceledOnTouchOutside(adapter.isCancelable());
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Only the back key is examined: it is consumed when the dialog is not
                    // cancelable. Every other key goes on to the dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return !adapter.isCancelable();
                    }
                    return false;
                }
            });
        }
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment.onCreateView returns null unless a layout was given in the constructor. In that
        // case the adapter's layout is inflated with attachToRoot false, and DialogFragment then
        // places the returned view inside the dialog.
        if (view == null && adapter != null) {
            view = inflater.inflate(adapter.getLayoutRes(), container, false);
        }
        return view;
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Keeps the manager's stack limited to dialogs that are still shown, so getTopDialog does
        // not return a dismissed one.
        DialogManager.removeDialog(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the new window attributes apply to
        // a live window.
        updateDialogSize();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter != null) {
            adapter.onViewReady(view);
        }
    }

    /**
     * 返回當前 {@link Window}
     *
     * @return window can be null
     */
    private Window getDialogWindow() {
        // This is null until onCreateDialog has produced a dialog.
        if (getDialog() != null) {
            return getDialog().getWindow();
        }
        return null;
    }

    /**
     * @param adapter 監聽與填充view
     */
    public void setAdapter(@NonNull DialogAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 返回螢幕最小邊
     *
     * @return min size of screen
     */
    private int getScreenMinSize() {
        Activity activity = getActivity();
        DisplayMetrics metrics = new DisplayMetrics();

        if (activity != null) {
            // Reads the default display's metrics, and min picks the shorter side in either
            // orientation.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        return 0;
    }

    /**
     * 管理Dialog監聽
     */
    public abstract static class DialogAdapter {
        /**
         * 弱引用來避免memory leak
         */
        private WeakReference<DexDialog> dialogRef;

        /**
         * @return can be null
         */
        @SuppressWarnings("unused")
        protected final Context getContext() {
            // dialogRef is assigned in attach, which DexDialog.onCreate calls. After the fragment
            // has been collected, get() returns null and so does this method.
            DexDialog dexDialog = dialogRef.get();
            if (dexDialog != null)
                return dexDialog.getContext();
            return null;
        }

        /**
         * 調整大小(預設直接設定Dialog大小)
         */
        protected void resize(int width, int height) {
            // The default applies the computed size as given. An override can change the size, or
            // skip it, before calling setSize.
            setSize(width, height);
        }

        /**
         * 綁定弱引用
         *
         * @param dialog 弱引用的dialog
         */
        private void attach(DexDialog dialog) {
            dialogRef = new WeakReference<DexDialog>(dialog);
        }

        /**
         * @return the layout id 返回填充的layout
         */
        @LayoutRes
        protected abstract int getLayoutRes();

        /**
         * 頁面是否可取消(返回true時點擊外部會消失)
         *
         * @return whether the dialog is cancelable
         */
        protected boolean isCancelable() {
            // When this returns false, onCreateDialog turns off cancelling and outside-touch
            // cancelling, and it consumes the back key.
            return true;
        }

        /**
         * 監聽填充頁面後回調此方法
         */
        protected abstract void onViewReady(View view);

        /**
         * dismiss 當前的dialog
         */
        @SuppressWarnings("unused")
        protected final void dismiss() {
            // Does nothing when the fragment has already been collected.
            DexDialog dexDialog = dialogRef.get();
            if (dexDialog != null) {
                dexDialog.dismiss();
            }
        }

        /**
         * 調整Dialog大小
         *
         * @param width dialog width
         * @param height dialog height
         */
        @SuppressWarnings("WeakerAccess")
        public final void setSize(int width, int height) {
            DexDialog dexDialog = dialogRef.get();
            if (dexDialog == null)
                return;

            Window window = dexDialog.getDialogWindow();
            if (window != null) {
                // The attributes are changed and then passed back with setAttributes, which
                // applies them to the window. width and height may be pixel counts or LayoutParams
                // constants such as WRAP_CONTENT.
                WindowManager.LayoutParams params = window.getAttributes();

                //set width,height
                params.width = width;
                params.height = height;

                window.setAttributes(params);
            }
        }
    }
}
