package com.zenbevo.oinkey.core.enums.alert;

/**
 * Selects which dialog layout to show. Each constant names one dialog style, described on the
 * constant itself.
 */
public enum DialogType {
    /**
     * Custom confirm dialog:
     */
    ONLY_CONFIRM,

    /**
     * Custom cancel dialog:
     */
    ONLY_CANCEL,

    /**
     * Wait progress dialog:
     */
    WAIT_TIME,

    /**
     * Country phone code and phone number dialog:
     */
    PHONE_NUMBER,

    /**
     * Edit text input dialog:
     */
    EDIT_TEXT_INPUT,

    /**
     * Edit text input dialog without custom title text:
     */
    EDIT_TEXT_INPUT_NO_TITLE_TEXT,

    /**
     * Verify code dialog:
     */
    VERIFY_CODE
}
