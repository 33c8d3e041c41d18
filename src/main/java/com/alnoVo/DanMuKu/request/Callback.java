/*
 * Result contract for the tasks: onSuccess takes an untyped payload, and onFailure takes a
 * ListCursor.
 */
package com.alnoVo.DanMuKu.request;

import com.alnoVo.DanMuKu.forum.ListCursor;

public abstract interface Callback {

	public abstract void onSuccess(Object paramObject);

	public abstract void onFailure(ListCursor paramListCursor);
	
}
