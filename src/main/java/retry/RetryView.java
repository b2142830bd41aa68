/*
 * Declares the retryLogin callback a view implements to start login again.
 */
package retry;

import view.BaseView;

public interface RetryView extends BaseView {

    void retryLogin();
}
