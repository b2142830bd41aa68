/*
 * Base for Gson response types. Under Expose filtering, errorCode and message are read from
 * responses but never written out, while state is both read and written.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public abstract class AbstractResult implements Serializable {
    // ========================================================================
    // Variables:

    // Deserialize:
    @Expose(serialize = false)
    public int errorCode;

    @Expose(serialize = false)
    public String message;

    // Serialize:
    @Expose(serialize = true)
    public int state;
}
