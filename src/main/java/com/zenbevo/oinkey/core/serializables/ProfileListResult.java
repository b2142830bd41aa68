package com.zenbevo.oinkey.core.serializables;

import java.util.List;

/**
 * Profiles of several accounts, in the inherited data field. data is null when the response lacks
 * it.
 */
public class ProfileListResult extends AbstractDataResult<List<ProfileResult>> {

    public List<ProfileResult> getData() {
        return data;
    }
}
