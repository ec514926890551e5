/*
 * Callback for a click on a button, passing the clicked view and its position.
 */
package com.mibenex.photo;

import android.view.View;

public interface  CustomRadioButtonListener {
	public void onClickButton(View v,int position);
}
