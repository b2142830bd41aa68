package app.flags;

/**
 * One permission's answer: whether it was granted and whether the system would show a rationale
 * for it. A new Flag has neither.
 */
public class Flag {

    private boolean enabled;
    private boolean showRationale;

    public Flag() {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean shouldShowRationale() {
        return this.showRationale;
    }

    public void setLabel(String label) {

    }

}
