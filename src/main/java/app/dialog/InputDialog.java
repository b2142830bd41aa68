/*
 * Fragment dialog whose layout, texts, buttons and optional input field, phone-code spinner and
 * countdown are driven by a DialogBuilder passed to newInstance. initViews finds the views, wires
 * the listeners and then calls bindConfig, which copies the builder's values and hands off to
 * updateByType to set the initial visibility and OK state per DialogType. Text edits, countdown
 * completion and showError adjust the OK button afterwards. OK and cancel clicks fill a shared
 * DialogResult and ask the builder's callback whether to dismiss. On dismiss the dialog
 * unregisters itself from DialogManager2 and stops the countdown.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import app.login.JsonUtils;
import app.login.ResourceUtils;
import app.ui.span.ThrottledClickListener;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.alert.DialogType;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;
import com.zenbevo.oinkey.widget.CountdownTextView;

import java.util.List;

public class InputDialog extends BaseDialogFragment implements TextWatcher, CountdownTextView.OnFinishListener {
    /**
     * Set only by newInstance and kept in a field; when it is null the click listeners and
     * onFinish simply dismiss.
     */
    private DialogBuilder config;
    private String revalidateText;

    private TextView titleText;
    private TextView errorText;
    private TextView contentText;
    private TextView locationTitle;
    private TextView phoneTitle;
    private CountdownTextView countdownView;
    private AppCompatSpinner phoneSpinner;
    private EditText messageEdit;

    private Button cancelButton;
    private Button okButton;

    /**
     * One result object is reused for every callback and accumulates the intent, request code,
     * input text and remaining countdown seconds.
     */
    private DialogResult result = new DialogResult();

    @Override
    protected void initViews() {
        // All views are looked up before bindConfig runs at the end, because bindConfig and
        // updateByType write into them.
        revalidateText = ResourceUtils.getLocalizedString(R.string.Revalidate);

        //设置标题
        titleText = findView(R.id.tv_title);

        //错误提示
        errorText = findView(R.id.tv_error);
        // 文本提示
        contentText = findView(R.id.tv_content);
        locationTitle = findView(R.id.tv_location_title);
        phoneTitle = findView(R.id.tv_phone_title);

        countdownView = findView(R.id.MessageTime);
        phoneSpinner = findView(R.id.MessageSpinner);
        messageEdit = findView(R.id.MessageEditText);

        //取消按钮
        cancelButton = findView(R.id.btn_cancel);
        //确定按钮
        okButton = findView(R.id.btn_ok);

        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);

        // The watcher is attached before bindConfig, so setting the sub-message text there also
        // passes through onTextChanged.
        messageEdit.addTextChangedListener(this);

        // The error and countdown start invisible rather than gone, so they keep their space;
        // updateByType starts the countdown only for cancelable configs.
        errorText.setVisibility(View.INVISIBLE);
        countdownView.setVisibility(View.INVISIBLE);
        countdownView.setOnFinishListener(this);

        bindConfig(config);
    }

    public boolean hasConfig() {
        return config != null;
    }

    public boolean isMessageShown() {
        return messageEdit != null && messageEdit.isShown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancelling the countdown here keeps onFinish from firing after the dialog is gone.
        DialogManager2.unregister(this);
        countdownView.cancelCountdown();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears an error shown by showError and re-enables OK, undoing its disable.
        if (errorText.isShown()) {
            errorText.setVisibility(View.INVISIBLE);
            okButton.setEnabled(true);
        }

        // When the input field is hidden, the typed text cannot change the OK state.
        if (!messageEdit.isShown()) {
            return;
        }

        switch (config.getType()) {
            case VERIFY_CODE: {
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                // With 30 seconds left and an empty field OK is disabled and labelled Revalidate;
                // at 0 seconds it is enabled as Revalidate; any typed text enables it as Confirm.
                setButtonEnabled(okButton, !isEmpty || countdownView.getRemainingSeconds() == 0);
                okButton.setText(isEmpty ? revalidateText : ResourceUtils.getLocalizedString(R.string.Confirm));
                break;
            }

            default:
                // Other types enable OK only while the field holds text.
                setButtonEnabled(okButton, !TextUtils.isEmpty(s.toString()));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public static InputDialog newInstance(@NonNull DialogBuilder config) {
        InputDialog dialog = new InputDialog();
        dialog.config = config;
        return dialog;
    }

    private void bindConfig(DialogBuilder config) {
        if (config != null) {
            // Preloading the intent and request code lets each callback identify which request the
            // dialog answers.
            result.setData(config.getIntent());
            result.setRequestCode(config.getRequestCode());

            countdownView.setDisplayFormat(ResourceUtils.getLocalizedString(R.string.VerificationCodeReciprocal));
            // Only the length is set here; updateByType starts the countdown when the config is
            // cancelable.
            countdownView.setCountDownSecond(config.getTimeout());

            titleText.setText(config.getTitle());
            contentText.setText(config.getMessage());
            cancelButton.setText(config.getCancelText());
            okButton.setText(config.getConfirmText());
            // An empty sub-message leaves the field's existing text untouched instead of
            // overwriting it.
            if (!TextUtils.isEmpty(config.getSubMessage())) {
                messageEdit.setText(config.getSubMessage());
            }
            messageEdit.setHint(config.getHint());
            messageEdit.setInputType(config.getInputType());

            // The spinner is filled only when items are given; the PHONE_NUMBER branch of the OK
            // handler indexes this same list by the selected spinner position.
            List<PhoneCodeData> list = config.getItems();
            if (list != null) {
                ArrayAdapter<PhoneCodeData> adapter = new PhoneCodeAdapter(
                        getActivity(),
                        R.layout.spinner_text,
                        list
                );

                adapter.setDropDownViewResource(R.layout.spinner_item);
                phoneSpinner.setAdapter(adapter);
            }

            // Runs last so its per-type button state overrides the plain texts set above.
            updateByType(config.getType());
        }
    }

    @Override
    protected int getDialogHeight() {
        return super.getDialogHeight();
    }

    @Override
    protected int getDialogWidth() {
        // Ninety percent of the smaller screen side, e.g. 1080 gives 972.
        return (getMinScreenSize() * 9) / 10;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_oinkey_dialog;
    }

    /**
     * OK stays disabled until the next text change hides the error again.
     */
    public void showError(String error) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);

        okButton.setEnabled(false);
    }

    //按钮监听
    private ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (config == null) {
                dismiss();
                return;
            }

            String input = "";

            switch (config.getType()) {
                case VERIFY_CODE:
                case EDIT_TEXT_INPUT:
                case EDIT_TEXT_INPUT_NO_TITLE_TEXT: {
                    input = messageEdit.getText().toString().trim();
                    break;
                }
                case PHONE_NUMBER:   //拼接区号和电话
                    List<PhoneCodeData> list = config.getItems();
                    String phone = messageEdit.getText().toString().trim();

                    // The country code of the selected spinner item and the trimmed number are
                    // combined by JsonUtils into one input string; this needs getItems to be
                    // non-null.
                    input = JsonUtils.createPhoneCodeJson(
                            list.get(phoneSpinner.getSelectedItemPosition()).countryCode, phone);
                    break;

                default:
                    break;
            }

            // 拼接结果
            result.setInput(input);

            // Input stays empty for types not listed above.
            if (config.getCallback() != null) {

                // Validation runs only when the input field is visible; a false result keeps the
                // dialog open and skips onConfirm.
                if (messageEdit.isShown()) {
                    if (!config.getCallback().onValidate(result)) {
                        return;
                    }
                }

                // The callback decides whether confirming closes the dialog; returning false
                // leaves it open.
                if (config.getCallback().onConfirm(result)) {
                    dismiss();
                }

            } else {
                dismiss();
            }
        }
    };

    private ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Without a callback, cancel always just dismisses.
            if (config == null || config.getCallback() == null) {
                dismiss();
            } else {
                // 返回验证码倒计时
                result.setRemainingSeconds(countdownView.getRemainingSeconds());

                // Returning false from onCancel keeps the dialog open.
                if (config.getCallback().onCancel(result)) {
                    dismiss();
                }
            }
        }
    };

    private void updateByType(DialogType type) {
        switch (type) {
            case ONLY_CANCEL:
            case ONLY_CONFIRM: {
                // ONLY_CONFIRM hides the cancel button, while ONLY_CANCEL leaves both buttons
                // visible.
                cancelButton.setVisibility(type == DialogType.ONLY_CONFIRM ? View.GONE : View.VISIBLE);
                break;
            }
            case WAIT_TIME: {
                // An empty or whitespace-only message is removed entirely, and cancel is hidden so
                // OK is the only action.
                if (TextUtils.isEmpty(contentText.getText().toString().trim())) {
                    contentText.setVisibility(View.GONE);
                }
                setButtonEnabled(okButton, true);
                cancelButton.setVisibility(View.GONE);
                break;
            }
            case PHONE_NUMBER: {
                messageEdit.setVisibility(View.VISIBLE);
                phoneSpinner.setVisibility(View.VISIBLE);
                phoneTitle.setVisibility(View.VISIBLE);
                locationTitle.setVisibility(View.VISIBLE);
                // OK starts enabled only when a sub-message prefilled the field; later edits
                // update it through onTextChanged.
                setButtonEnabled(okButton, !TextUtils.isEmpty(config.getSubMessage()));
                break;
            }
            case EDIT_TEXT_INPUT_NO_TITLE_TEXT:
            case VERIFY_CODE: {
                messageEdit.setVisibility(View.VISIBLE);
                // Both types centre the typed text; only these two and PHONE_NUMBER make the field
                // visible here.
                messageEdit.setGravity(Gravity.CENTER);
                setButtonEnabled(okButton, !TextUtils.isEmpty(config.getSubMessage()));
                break;
            }
            case EDIT_TEXT_INPUT: {
                setButtonEnabled(okButton, !TextUtils.isEmpty(config.getSubMessage()));
                break;
            }
            default:
                break;
        }

        // A cancelable config starts the countdown and overrides the per-type state. Only
        // WAIT_TIME keeps OK enabled with its confirm text; other types show Revalidate, disabled
        // until onFinish.
        if (config.isCancelable()) {
            countdownView.startCountdown();
            setButtonEnabled(okButton, type == DialogType.WAIT_TIME);
            okButton.setText(type == DialogType.WAIT_TIME ? config.getConfirmText() : revalidateText);
        }
    }

    private void setButtonEnabled(Button button, boolean enabled) {
        // Skips the call when the button already has the requested state.
        if (button.isEnabled() == enabled) {
            return;
        }

        button.setEnabled(enabled);
    }

    /**
     * When the countdown ends, a WAIT_TIME dialog closes; for other types OK becomes clickable,
     * e.g. the disabled Revalidate button left by a cancelable config.
     */
    @Override
    public void onFinish() {
        //跳入到验证码倒计时输入界面时，如果config被回收了。判断为null，dismiss
        if (config == null || config.getType() == DialogType.WAIT_TIME) {
            dismiss();
        }
        setButtonEnabled(okButton, true);
    }

    /**
     * Shows each phone-code item's name in the same text colour, both in the closed spinner and in
     * its dropdown rows.
     */
    public static class PhoneCodeAdapter extends ArrayAdapter<PhoneCodeData> {

        public PhoneCodeAdapter(@NonNull Context context, int resource,
                                @NonNull List<PhoneCodeData> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            PhoneCodeData data = getItem(position);

            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.molo_edit_text));
            view.setText(data.name);

            return view;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            PhoneCodeData data = getItem(position);

            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.molo_edit_text));
            view.setText(data.name);

            return view;
        }
    }

}
