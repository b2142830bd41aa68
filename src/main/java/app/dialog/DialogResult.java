package app.dialog;

import android.content.Intent;

/**
 * Mutable outcome handed to DialogListener. tag and requestCode identify the dialog. Unset fields
 * stay null or 0.
 */
public class DialogResult {

    private String tag;
    private Intent data;
    private int requestCode;
    private int resultCode;

    public DialogResult() {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getTag() {
        return tag;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public Intent getData() {
        return data;
    }
}
