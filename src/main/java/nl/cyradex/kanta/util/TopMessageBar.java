/*
 * Adds a full-width bar to the top of an activity's decor view; it slides down and fades in to
 * show a text message, then slides up and fades out. Its height is the action bar height plus the
 * status bar height, and the status bar height is also its top padding, so the text sits below the
 * status bar. The visible flag guards show and hide so repeated calls do not restart animations. A
 * timed show posts a shared Runnable that calls hide.
 */
package nl.cyradex.kanta.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.logging.ErrorLogger;

public class TopMessageBar
{
	private FrameLayout container;
	private TextView messageView;
	private boolean visible;
	private AnimatorSet showAnimator, hideAnimator;
	private Runnable hideRunnable;

	public TopMessageBar(Activity activity)
	{
		visible = false;

		View mainFrame = activity.getWindow().getDecorView();
		TypedValue tv = new TypedValue();
		// Used as a pixel count when neither action bar attribute resolves.
		int actionBarHeight = 56;
		int statusHeight = 0;
		try
		{
			// Before Lollipop the app's own actionBarSize attribute is resolved; from Lollipop on,
			// the platform attribute is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
					actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			}
			else
			{
				if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
					actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			}
			int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
			{
				statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
			}
		}
		catch (Exception e)
		{
			// On failure each height keeps whatever value it held at that point.
			ErrorLogger.logError(getClass().getName(), "Error trying to get Action Bar Height " + e.getMessage(), e);
		}

		actionBarHeight += statusHeight;

		container = new FrameLayout(activity);
		container.setBackgroundColor(0xffff0000);
		container.setVisibility(View.INVISIBLE);
		container.setPadding(0, statusHeight, 0, 0);
		// Consuming every touch keeps taps on the bar from reaching the views underneath.
		container.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight, Gravity.TOP
				| Gravity.LEFT);

		messageView = new TextView(activity);
		messageView.setText("");
		messageView.setTextColor(0xffffffff);

		FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		messageView.setLayoutParams(messageParams);
		container.addView(messageView);

		// Define animators
		showAnimator = new AnimatorSet();
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
		// Slides in from 200 pixels above its resting place while fading in, over 250 ms.
		ObjectAnimator topMove = ObjectAnimator.ofFloat(container, "translationY", -200, 0);
		topMove.setInterpolator(new AccelerateDecelerateInterpolator());
		showAnimator.playTogether(topMove, fadeIn);
		showAnimator.setDuration(250);

		hideAnimator = new AnimatorSet();
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(container, "alpha", 1, 0);
		ObjectAnimator topUP = ObjectAnimator.ofFloat(container, "translationY", 0, -200);
		fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
		hideAnimator.playTogether(topUP, fadeOut);
		hideAnimator.setDuration(250);
		// The bar is not made invisible if show ran while the hide was playing, so a bar shown
		// again mid-hide stays up.
		hideAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (!visible)
					container.setVisibility(View.INVISIBLE);
			}
		});

		hideRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				hide();
			}
		};

		((ViewGroup) mainFrame).addView(container, containerParams);

	}

	public void show(String message)
	{
		showWithDuration(message, 0);
	}

	/**
	 * duration is in seconds: 3 posts the hide 3000 ms later, and 0 or less leaves the bar up
	 * until hide is called. A call while the bar is already visible only changes the text. Earlier
	 * posted hides are not removed, so each still runs at its own time.
	 */
	public void showWithDuration(String message, int duration)
	{
		messageView.setText(message);
		if (!visible)
		{
			container.setVisibility(View.VISIBLE);
			showAnimator.start();
			visible = true;
		}
		if (duration > 0)
		{
			container.postDelayed(hideRunnable, duration * 1000);
		}
	}

	/**
	 * visible is cleared as the animation starts, so isVisible reports false during the fade-out.
	 */
	public void hide()
	{
		if (visible)
		{
			hideAnimator.start();
			visible = false;
		}
	}

	public void setBackgroundColor(int color)
	{
		container.setBackgroundColor(color);
	}

	public boolean isVisible()
	{
		return visible;
	}

}
