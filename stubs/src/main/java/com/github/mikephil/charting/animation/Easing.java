// Stand-in for the charting library's easing functions, which no registry here serves: only the
// name this app passes.
package com.github.mikephil.charting.animation;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
