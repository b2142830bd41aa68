/*
 * Response whose data field holds the list of PhoneCodeData entries.
 */
package com.zenbevo.oinkey.core.serializables;

import java.util.List;

public class PhoneCodeResult extends AbstractDataResult<List<PhoneCodeData>> {
}
