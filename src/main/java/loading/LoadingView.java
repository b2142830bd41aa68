package loading;

import view.BaseView;

/**
 * View told when the profiles of the stored accounts have arrived.
 */
public interface LoadingView extends BaseView {
    void onProfilesLoaded();
}
