// Stand-in for com.andexert.library.RippleAnimationListener, the ripple fork that lollipin 2.0.0 is built against
// (not served): told when a RippleView's ripple animation has finished.
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
