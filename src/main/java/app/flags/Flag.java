package app.flags;

/**
 * Two independent switches. A new Flag is neither enabled nor visible.
 */
public class Flag {

    private boolean enabled;
    private boolean visible;

    public Flag() {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setLabel(String label) {

    }

}
