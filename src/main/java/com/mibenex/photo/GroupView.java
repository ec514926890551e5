/*
 * A LinearLayout that works as a single-choice group. A clicked child reports itself through
 * onClickButton, which records its position, id and view and then unchecks every other child. Each
 * child is cast to ToggleView, so any other child type throws ClassCastException.
 */
package com.mibenex.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class GroupView extends LinearLayout implements CustomRadioButtonListener {

	/**
	 * Last selection; these stay at zero and null until the first click.
	 */
	int checkedId,checkedPosition;
	ToggleView checkedButton;
	public GroupView(Context context) {
		super(context);
	}

	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
  
	@Override
	public void onClickButton(View v, int position) {
		setCheckedPosition(position);
		setCheckedId(v.getId());
		setCheckedButton((ToggleView)v);
		
		// uncheck every other toggle in the group
		for(int i = 0; i < getChildCount(); i++){
			// Children are skipped by index, so position must equal the clicked child's index in
			// this layout; otherwise the clicked toggle is unchecked as well and a different one
			// keeps its state.
			if(i != position){
				Log.i("tag","position "+i);
				((ToggleView)getChildAt(i)).setChecked(false);
			}
		}
		
		// Requests a redraw so the group shows the new checked states.
		invalidate();
	}

	protected int getCheckedPosition() {
		return checkedPosition;
	}

	protected void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	protected int getCheckedId() {
		return checkedId;
	}

	protected void setCheckedId(int checkedId) {
		this.checkedId = checkedId;
	}

	protected ToggleView getCheckedButton() {
		return checkedButton;
	}

	protected void setCheckedButton(ToggleView checkedButton) {
		this.checkedButton = checkedButton;
	}

	
}
