/*
 * Lists four login modes, each paired with a fixed integer code.
 */
package com.zenbevo.oinkey.core.enums.model;

public enum LoginMode {
    NORMAL(1),

    AUTO(2),

    FAST(3),

    ERROR(-1);

    private int value;
    
    LoginMode(int value) {
        this.value = value;
    }
}
