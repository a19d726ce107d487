/*
 * Builds preconfigured view animations: a scale around the view's centre and an alpha fade, both
 * starting without offset and keeping their end state once finished.
 */
package nl.cyradex.kanta.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {
    public static Animation createScaleAnimation (float start, float end, int duration) {
        ScaleAnimation scale = new ScaleAnimation(start,end,start,end, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        scale.setFillAfter(true);
        scale.setDuration(duration);
        scale.setStartOffset(0);
        return scale;
    }

    public static AlphaAnimation createFadeAnimation (Boolean action,int duration){
        // true fades in from 0 to 1, false fades out from 1 to 0.
        float start = action ? 0 : 1;
        float end = !action ? 0 : 1;
        AlphaAnimation anim = new AlphaAnimation(start,end);
        anim.setDuration(duration);
        anim.setStartOffset(0);
        anim.setFillAfter(true);
        return anim;
    }
}
