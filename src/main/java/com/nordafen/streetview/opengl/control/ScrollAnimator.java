/*
 * Holds the state of a scroll animation: a two-axis offset, a start time of -1, a duration of 250
 * and a decelerating interpolator, starting in the IDLE state.
 */
package com.nordafen.streetview.opengl.control;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ScrollAnimator {
    private float[] offset = {0.0F, 0.0F};
    private long startTime = -1L;
    private long duration = 250L;
    private Interpolator interpolator = new DecelerateInterpolator();
    private State state;

    public ScrollAnimator() {
        this.state = State.IDLE;
    }

    public static enum State {
        IDLE,
        ACTIVE
    }

}
