/*
 * Static entry points that route dialog unregistration, dismissal of the top dialog and builder
 * creation through one DialogManager controller, held by a shared instance that is created on
 * first use.
 */
package app.dialog;

import android.app.Activity;

public class DialogManager2 {
    private DialogManager controller;

    private static volatile DialogManager2 instance;

    DialogManager2(DialogManager controller) {
        this.controller = controller;
    }

    public static void unregister(InputDialog fragment) {
        getInstance().getController().removeDialog(fragment);
    }

    /**
     * The first call builds the shared instance around a fresh DialogManager; every later call
     * returns that same instance, so all static methods share one controller.
     */
    private static synchronized DialogManager2 getInstance() {
        if (instance == null) {
            synchronized (DialogManager2.class) {
                if (instance == null) {
                    instance = new DialogManager2(new DialogManager());
                }
            }
        }

        return instance;
    }

    private DialogManager getController() {
        return controller;
    }

    public static void dismissCurrent() {
        getInstance().getController().dismissTopDialog();
    }

    public static DialogBuilder getConfig(Activity activity) {
        return getInstance().getController().newBuilder(activity);
    }

}
