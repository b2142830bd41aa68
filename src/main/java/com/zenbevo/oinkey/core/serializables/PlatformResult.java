/*
 * Platform list response that finds an entry by its number and turns a missing entry into an empty
 * name.
 */
package com.zenbevo.oinkey.core.serializables;

import java.util.List;

public class PlatformResult extends AbstractDataResult<List<PlatForm>> {
    public PlatForm getPlatForm(int number) {
        // Linear scan that returns the first entry whose number matches. A null data list throws
        // here.
        for (PlatForm platForm : data) {
            if (platForm.number == number) {
                return platForm;
            }
        }

        // Null means no entry matched. getPlatformName turns this into an empty string.
        return null;
    }

    public String getPlatformName(int number) {
        PlatForm platForm = getPlatForm(number);

        return platForm == null ? "" : platForm.name;
    }
}
