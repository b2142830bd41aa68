/*
 * Dialog adapter with a button that opens the system settings page for this app and a close icon
 * that dismisses it. onViewReady wires both listeners after the layout is inflated, and resize
 * widens the dialog in landscape before passing the size on.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.login.OrientationUtils;

import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.sdks.dialog.DexDialog;

public class PermissionDialog  extends DexDialog.DialogAdapter{
    private Button applyButton;
    private ImageView cancelButton;

    private View.OnClickListener openSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI targets this application's own details page, taken from the
            // application context rather than from the clicked view's context.
            intent.setData(Uri.parse("package:" + Oinkey.getApplicationContext().getPackageName()));
            context.startActivity(intent);
        }
    };

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_permission_dialog;
    }

    @Override
    protected void onViewReady(View rootView) {
        applyButton = rootView.findViewById(R.id.btn_go);
        cancelButton = rootView.findViewById(R.id.iv_cancel);

        applyButton.setOnClickListener(openSettingsListener);
        cancelButton.setOnClickListener(dismissListener);
    }

    @Override
    protected void resize(int width, int height) {
        if (!OrientationUtils.isPortrait(getContext())) {
            // The compound assignment truncates back to int, so a width of 600 becomes 780 when
            // not in portrait.
            width *= 1.3;
        }

        super.resize(width, height);
    }
}
