/*
 * Animation interpolator whose output overshoots and oscillates before settling at 1.
 */
package com.renratro.passwordvault.ui.animation;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private double damping = 0.22;
    private double frequency = 8;

    public ElasticInterpolator() {
    }

    ElasticInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    // Damped cosine oscillation that settles at 1.
    @Override
    public float getInterpolation(float input) {
        // At input 0 the result is -1 * 1 * cos(0) + 1 = 0, and the exponential factor shrinks
        // each swing as input grows.
        return (float) (Math.pow(Math.E, -input / damping) * -1.0 * Math.cos(frequency * input) + 1.0);
    }
}
