/*
 * Elastic interpolator using damping 0.15 and frequency 4.0 instead of the defaults.
 */
package com.renratro.passwordvault.ui.animation;

public class DefaultElasticInterpolator extends ElasticInterpolator {
    public DefaultElasticInterpolator() {
        super(0.15, 4.0);
    }
}
