package app.dialog;

import android.content.Intent;

/**
 * Mutable outcome handed to DialogListener: the text entered, the request code and intent that
 * identify the dialog, and on cancel the countdown seconds left. Unset fields stay null or 0.
 */
public class DialogResult {

    private String input;
    private Intent data;
    private int requestCode;
    private int remainingSeconds;

    public DialogResult() {
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getInput() {
        return input;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public Intent getData() {
        return data;
    }
}
