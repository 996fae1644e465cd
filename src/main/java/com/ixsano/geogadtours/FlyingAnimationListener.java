package com.ixsano.geogadtours;

import android.view.animation.Animation;

/**
 * This AnimationListener starts up another animation for the ImageView
 */
final class FlyingAnimationListener implements Animation.AnimationListener {
    /**
     * Holds a reference to the parent class
     */
    final FlyingImageSpawner owner;

    /**
     * Constructor FlyingAnimationListener. Instantiates the a new
     * FlyingAnimationListener.
     *
     * @param spawner the spawner that owns the animation
     */
    FlyingAnimationListener(FlyingImageSpawner spawner) {
        this.owner = spawner;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationStart(android
     * .view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationEnd(android
     * .view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Each ended animation spawns the next image, so one animation is in flight at a time.
        // Index 999, set by stop(), ends the chain, and spawnFlyingImage repeats the check when it
        // starts.
        if (owner.index >= 999)
            return;
        owner.spawnFlyingImage();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android
     * .view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
