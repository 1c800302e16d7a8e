// Stand-in for MPAndroidChart's Easing, written for this project: the easing options the charts animate with.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart;

        /** Eased progress for t in 0..1. */
        public float apply(float t) {
            return t < 0.5f ? 8 * t * t * t * t : 1 - 8 * (t - 1) * (t - 1) * (t - 1) * (t - 1);
        }
    }
}
