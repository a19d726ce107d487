// Stand-in for com.andexert.library.RippleView, the ripple fork that lollipin 2.0.0 is built against (not served):
// a RelativeLayout that draws a growing circle from a tap (or from its centre with rv_centered) over its children for
// rv_rippleDuration ms and then tells its RippleAnimationListener. Attributes: stubs/res/values/attrs.xml.
package com.andexert.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import nl.cyradex.kanta.R;

public class RippleView extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private boolean centered;
    private int rippleDuration = 400;
    private int ripplePadding;
    private float x, y, radius;
    private ValueAnimator animator;
    private RippleAnimationListener rippleAnimationListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = Color.WHITE;
        if (attrs != null && !isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView, defStyle, 0);
            centered = a.getBoolean(R.styleable.RippleView_rv_centered, false);
            rippleDuration = a.getInteger(R.styleable.RippleView_rv_rippleDuration, rippleDuration);
            ripplePadding = a.getDimensionPixelSize(R.styleable.RippleView_rv_ripplePadding, 0);
            color = a.getColor(R.styleable.RippleView_rv_color, color);
            a.recycle();
        }
        paint.setColor(color);
        // The alpha stays at 90 for the whole ripple here, while the library's RippleView lowers
        // it toward 0 as the circle grows.
        paint.setAlpha(90);
        setWillNotDraw(false);
        setClickable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        rippleAnimationListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            animateRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void animateRipple(float touchX, float touchY) {
        if (!isEnabled() || (animator != null && animator.isRunning())) {
            return;
        }
        x = centered ? getWidth() / 2f : touchX;
        y = centered ? getHeight() / 2f : touchY;
        float maxRadius = Math.max(Math.max(getWidth(), getHeight()) / 2f - ripplePadding, 0);
        animator = ValueAnimator.ofFloat(0, maxRadius).setDuration(rippleDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = 0;
                invalidate();
                if (rippleAnimationListener != null) {
                    rippleAnimationListener.onRippleAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (radius > 0) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
