/*
 * Generic serializable wrapper whose only field, data, holds a response payload of type T.
 */
package com.zenbevo.oinkey.core.serializables;

import java.io.Serializable;

public class AbstractDataResult<T> implements Serializable {
    public T data;
}
