/*
 * Builds a WindowInsetsAnimation from an inset type mask, an interpolator and a duration by
 * calling its public constructor directly.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public final class WindowInsetsAnimationFactory {
    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator,
                                                        long duration) {
        return new WindowInsetsAnimation(typeMask, interpolator, duration);
    }
}
