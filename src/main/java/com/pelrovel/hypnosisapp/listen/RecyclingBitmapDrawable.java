package com.pelrovel.hypnosisapp.listen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it and recycles its bitmap once none does.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	/**
	 * Each setIsDisplayed(true) must be matched by one setIsDisplayed(false).
	 */
	private int mDisplayRefCount = 0;
	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public synchronized void setIsDisplayed(boolean isDisplayed) {
		if (isDisplayed) {
			mDisplayRefCount++;
			mHasBeenDisplayed = true;
		} else {
			mDisplayRefCount--;
		}
		// a bitmap that was never shown yet is kept
		if (mDisplayRefCount <= 0 && mHasBeenDisplayed && getBitmap() != null && !getBitmap().isRecycled()) {
			getBitmap().recycle();
		}
	}
}
