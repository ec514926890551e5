/*
 * Callback for a change in a view's checked state, flagging whether the user caused it.
 */
package com.mibenex.photo;

import android.view.View;

public interface CheckChangedListener {
	void checkChanged(View view, boolean isChecked,boolean fromUser);

}
