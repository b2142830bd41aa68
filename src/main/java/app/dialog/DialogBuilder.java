package app.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.text.InputType;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.alert.DialogType;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;

import java.util.List;

/**
 * Collects the settings for one InputDialog. Setters return this for chaining, and show() hands
 * the builder to its manager.
 */
public class DialogBuilder {

    //The activity which the dialog attached to
    private Activity activity;
    //Tag the dialog only
    private String tag;
    //The title of this dialog
    private String title;
    //The message of this dialog
    private String message;
    //The subMessage of this dialog
    private String subMessage;
    //The hint text of this dialog
    private String hint;
    //The cancel text for this dialog
    private String cancelText;
    //The confirm text for this dialog
    private String confirmText;
    //Whether this dialog can be cancelled
    private boolean cancelable;
    //The type of this dialog {DialogType}
    private DialogType type;
    //The callback of this dialog
    private DialogListener callback;
    //The dialog manager ref
    private DialogManager manager;
    //The RequestCode for this dialog
    private int requestCode;
    private Intent intent;
    /**
     * Default timeout of 60 when setTimeout is never called.
     */
    private long timeout = 60L;
    private int inputType;
    private List<PhoneCodeData> items;

    /**
     * Defaults: resource texts for cancel and confirm, phone input, type ONLY_CANCEL. cancelable is
     * false and requestCode is 0. The activity is used immediately, so it must be non-null.
     */
    DialogBuilder(DialogManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
        cancelText = activity.getString(R.string.Cancel);
        confirmText = activity.getString(R.string.Confirm);
        inputType = InputType.TYPE_CLASS_PHONE;
        type = DialogType.ONLY_CANCEL;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public DialogBuilder setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return this;
    }

    /**
     * The manager uses this tag to skip a dialog whose tag matches the current top dialog, and as
     * the fragment tag.
     */
    public DialogBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    String getSubMessage() {
        return subMessage;
    }

    int getInputType() {
        return inputType;
    }

    List<PhoneCodeData> getItems() {
        return items;
    }

    int getRequestCode() {
        return requestCode;
    }

    String getTag() {
        return tag;
    }

    String getHint() {
        return hint;
    }

    String getTitle() {
        return title;
    }

    String getConfirmText() {
        return confirmText;
    }

    boolean isCancelable() {
        return cancelable;
    }

    DialogListener getCallback() {
        return callback;
    }

    public void show() {
        // Can do nothing if the top dialog has the same tag.
        manager.showDialog(this);
    }

    public void showOrUpdate() {

        // If the top dialog is configured and already shows a message, only its error text is
        // replaced with this builder's message. Every other setting here is ignored, whatever that
        // dialog's tag is.
        boolean shouldUpdate = false;

        final InputDialog d = manager.getTopDialog();
        if (d != null) {
            if (d.hasConfig() && d.isMessageShown()) {
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            d.showError(message);
        } else {
            show();
        }

    }

    public DialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public DialogBuilder setRequestCode(int request) {
        requestCode = request;
        return this;
    }

    long getTimeout() {
        return timeout;
    }

    public Intent getIntent() {
        return intent;
    }

    DialogType getType() {
        return type;
    }

    FragmentManager getFragmentManager() {
        // Null only when no activity is held.
        return activity != null ? activity.getFragmentManager() : null;
    }

    public DialogBuilder setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    String getMessage() {
        return message;
    }

    public DialogBuilder setItems(List<PhoneCodeData> items) {
        this.items = items;
        return this;
    }

    /**
     * Sets both values together; setRequestCode alone leaves the intent unchanged.
     */
    public DialogBuilder setRequestIntent(int requestCode, Intent intent) {
        this.requestCode = requestCode;
        this.intent = intent;
        return this;
    }

    public DialogBuilder setType(DialogType type) {
        this.type = type;
        return this;
    }

    public DialogBuilder setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public DialogBuilder setCallback(DialogListener callback) {
        this.callback = callback;
        return this;
    }

    String getCancelText() {
        return cancelText;
    }
}
