package view;

/**
 * A screen the presenters drive: shows or hides its loading indicator.
 */
public interface BaseView {
    void setLoading(boolean isLoading);
}
