/*
 * Callbacks that receive a DialogResult on validate, confirm or cancel.
 */
package app.dialog;

public interface DialogListener {

    boolean onValidate(DialogResult result);

    boolean onConfirm(DialogResult result);

    boolean onCancel(DialogResult result);

}
