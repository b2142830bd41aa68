/*
 * Builds centred, title-less dialog fragments from a subclass layout. onCreate applies the custom
 * style, onCreateDialog sets cancel behaviour and sends key events to onKey, and onCreateView
 * inflates getLayoutId. onViewCreated then calls initViews, and onStart sizes the window.
 * Subclasses supply the layout, width and view setup; height and cancelability have defaults.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbevo.oinkey.R;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Returns the smaller of the display's pixel width and height, e.g. 1080 for a 1080x1920
     * screen, or 0 when no activity is attached.
     */
    final int getMinScreenSize() {

        // 获取当前Activity
        Activity activity = this.getActivity();

        // 测量屏幕大小的类
        DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率大小

        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            final int width = dm.widthPixels;
            final int height = dm.heightPixels;

            return Math.min(width, height);
        }

        return 0;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        // Back-key and outside-touch cancelling follow one flag, which is false unless a subclass
        // overrides isCancelableByUser.
        d.setCancelable(isCancelableByUser());
        d.setCanceledOnTouchOutside(isCancelableByUser());
        d.setOnKeyListener(this);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The inherited onCreateView yields no view here, so the subclass layout is inflated
        // without attaching it to the container.
        if (root == null)
            root = inflater.inflate(getLayoutId(), container, false);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the width and height hooks are re-applied each time the dialog
        // becomes visible.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = getDialogWidth();
        lp.height = getDialogHeight();
        window.setAttributes(lp);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract int getDialogWidth();

    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isCancelableByUser() {
        return false;
    }

    /**
     * Generic lookup in the inflated root. It returns null before the view exists or after it is
     * destroyed, and the caller's target type decides the unchecked cast.
     */
    public final <T extends View> T findView(@IdRes int id) {

        View root = getView();
        if (root != null) {
            return root.findViewById(id);
        }

        return null;

    }

    protected abstract void initViews();

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Consumes every back-key event, both down and up, so back never closes the dialog even
        // when cancelable. Other keys fall through.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
