/*
 * Platform entry pairing a numeric id with a display name and an icon.
 */
package com.zenbevo.oinkey.core.serializables;

import java.io.Serializable;

public class PlatForm implements Serializable {
    public String name = "";
    public String icon = "";
    public int number;
}
