package loading;

import view.BaseView;

/**
 * View that hides its loading indicator once work completes.
 */
public interface LoadingView extends BaseView {
    void hideLoading();
}
