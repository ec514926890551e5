/*
 * An image button that shows one of two background drawables and acts like a radio option: a click
 * can only turn it on, after which it reports the change to a listener. The listener defaults to
 * the hosting context, and the drawables and starting state come from the ToggleViewImage XML
 * attributes.
 */
package com.mibenex.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

public class ToggleView extends  ImageButton implements View.OnClickListener{

	int checkedres, uncheckedres;
	boolean isChecked;
	CheckChangedListener checkChangedListener;

	public boolean isChecked() {
		return isChecked;
	}
	public CheckChangedListener getCheckChangedListener() {
		return checkChangedListener;
	}

	public void setCheckChangedListener(CheckChangedListener checkChangedListener) {
		this.checkChangedListener = checkChangedListener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}
	public ToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a MainViewScreen, or the cast throws ClassCastException when the
		// view is created.
		checkChangedListener = (MainViewScreen)context;
		setOnClickListener(this);
		loadStateFromAttrs(attrs);
	}


	private   void loadStateFromAttrs(final AttributeSet attributeSet ) {
		if (attributeSet != null) {
			TypedArray a = null;
			try {
				// checkedres and uncheckedres are read before setChecked runs, so the initial
				// background uses the drawables from the same attributes.
				a = getContext().obtainStyledAttributes( attributeSet, R.styleable.ToggleViewImage );
				// indices: 0 = checked drawable, 1 = unchecked drawable, 2 = initial checked state
				checkedres = a.getResourceId( 0, R.drawable.ic_launcher);
				uncheckedres = a.getResourceId( 1, R.drawable.ic_launcher);
				setChecked( a.getBoolean( 2, false ) );
			} finally {
				if (a != null) {
					a.recycle();
				}
			}
		}
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkChangedListener = (MainViewScreen)context;
		setOnClickListener(this);
		loadStateFromAttrs(attrs);
	}

	/**
	 * This constructor reads no attributes, so both drawable ids stay 0 until setCheckedres and
	 * setUncheckedres are called.
	 */
	public ToggleView(Context context) {
		super(context);
		checkChangedListener = (MainViewScreen)context;
		setOnClickListener(this);
	}

	/**
	 * Stores the state and notifies with false as the last argument, but leaves the background
	 * unchanged.
	 */
	public void setChecked(boolean ischecked, View v) {
		isChecked = ischecked;
		if(checkChangedListener!=null){
			checkChangedListener.checkChanged(v, ischecked, false);
		}
	}

	/**
	 * A click on a checked view does nothing; an unchecked one switches on, updates its background
	 * and notifies with true.
	 */
	public void onClick(View v) {
		Log.i("tag","onclick of view"+v);
		if(!isChecked) {
			isChecked = !isChecked;
			setChecked(isChecked);
			if(checkChangedListener!=null){
				checkChangedListener.checkChanged(v, isChecked, true);
			}		
		}
	}
	
	/**
	 * Changes only the state and background, without telling the listener.
	 */
	public void setChecked(boolean ischecked) {
		isChecked = ischecked;
		if(ischecked) {
			setBackgroundResource(checkedres);
		} else {
			setBackgroundResource(uncheckedres);
		}
	}

	protected   void setCheckedres(int checkedres) {
		this.checkedres = checkedres;
	}

	protected   void setUncheckedres(int uncheckedres) {
		this.uncheckedres = uncheckedres;
	}

}
