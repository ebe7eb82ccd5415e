package com.pelrovel.hypnosisapp.listen;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.pelrovel.hypnosisapp.model.PlayerAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ListenPlayerAnimationView extends ImageView {
	private PlayerAnimation mAnimation;

	private Thread mUpdateAnimationThread;

	private int mCurrentPosition = 1;

	public ListenPlayerAnimationView(Context context) {
		super(context);
	}

	public ListenPlayerAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets animation and updates slide thread.
	 */
	public void setAnimation(PlayerAnimation animation) throws Exception {
		if (animation.imageNumber < 1)
			throw new Exception("Max image number should be populated before creating slide list");
		if (animation.imageMask.length() == 0)
			throw new Exception("Image mask should be populated before creating slide list");
		// Re-setting the same animation id is a no-op, so playback keeps its current frame and
		// thread instead of restarting from frame 1.
		if (mAnimation == null || animation.id != mAnimation.id) {
			this.mAnimation = animation;
			mCurrentPosition = 1;
			setAnimationImageView();
			// Stops and waits for the previous frame thread before starting a new one, so only one
			// thread keeps posting frames at a time; the join waits at most one second.
			interruptProcessing();
			final Handler handler = new Handler(Looper.getMainLooper());
			mUpdateAnimationThread = new Thread(new Runnable() {
				public void run() {
					// Loops until interrupted; each pass posts a frame change to the main thread,
					// because the view may only be touched there.
					while (true) {
						handler.post(new Runnable() {
							public void run() {
								setAnimationImageView();
							}
						});
						try {
							// delay between animation frames
							Thread.sleep(95);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			});
			mUpdateAnimationThread.start();
		}
	}

	private void setAnimationImageView() {
		InputStream ins = null;

		try {
			// The frame number is zero-padded to two Latin digits whatever the locale, so mask
			// "spiral" with position 7 opens asset "spiral07.jpg".
			String imageFileName = mAnimation.imageMask + String.format(Locale.US, "%02d", mCurrentPosition) + ".jpg";
			ins = getContext().getAssets().open(imageFileName);
			final Drawable d = new RecyclingBitmapDrawable(getResources(), BitmapFactory.decodeStream(ins));
			setImageDrawable(d);
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ins != null)
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// Frames cycle 1..imageNumber and wrap back to 1, e.g. with imageNumber 3 the order is 01,
		// 02, 03, 01.
		if (mCurrentPosition >= mAnimation.imageNumber)
			mCurrentPosition = 1;
		else
			mCurrentPosition++;
	}

	/**
	 * Interrupts the slides thread and waits for it to finish.
	 */
	public void interruptProcessing() {
		if (mUpdateAnimationThread != null) {
			mUpdateAnimationThread.interrupt();
			try {
				// If the join is interrupted, the old thread may still be running.
				mUpdateAnimationThread.join(1000); // 1 sec timeout
			} catch (InterruptedException e) {
				Log.e("hypnosis", e.getMessage());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the drawable on detach tells a RecyclingBitmapDrawable it is no longer shown.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	// required to correctly recycle activity bitmaps
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();
		// Call super to set new Drawable
		super.setImageDrawable(drawable);
		// Notify new Drawable that it is being displayed
		notifyDrawable(drawable, true);
		// Notify old Drawable so it is no longer being displayed
		notifyDrawable(previousDrawable, false);
	}

	/**
	 * Notifies the drawable that it's displayed state has changed.
	 */
	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		if (drawable instanceof RecyclingBitmapDrawable) {
			// Call setIsDisplayed() on the drawable so it can count the
			// number of views it is currently displayed in.
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			// Iterate all layers and notify each
			final LayerDrawable layerDrawable = (LayerDrawable) drawable;
			final int childrenCount = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < childrenCount; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}
}
