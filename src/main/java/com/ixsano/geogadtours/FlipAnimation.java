/*
 * Animation that turns a view about its vertical (Y) axis from fromDegrees to toDegrees, moving it
 * along the camera's z axis by up to depth while it turns. initialize creates the Camera that
 * applyTransformation reads on every frame, so the animation must be initialized before it is
 * drawn.
 */
package com.ixsano.geogadtours;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final float depth;
        private      Camera camera;
        private final boolean reverse;

        public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depth = depth;
            this.reverse = reverse;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float fromDegrees = this.fromDegrees;
            // Linear interpolation: from 0 to 180 degrees at interpolatedTime 0.5 gives 90
            // degrees.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;
            final Matrix matrix = t.getMatrix();

            camera.save();
            // With reverse set, the z offset grows from 0 to depth over the animation. Otherwise
            // it shrinks from depth to 0.
            if (reverse) {
                camera.translate(0.0f, 0.0f, depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // An end angle of 180 mirrors the view horizontally for the whole animation. The next
            // check does the same for a start angle of 180, so a 180-to-180 animation mirrors
            // twice and the two cancel.
            if ( toDegrees == 180.0f ) {
                matrix.preScale(-1.0f, 1.0f);
            }

            if ( fromDegrees == 180.0f ) {
                matrix.preScale(-1.0f, 1.0f);
            }

            // Sets the pivot at (centerX, centerY): the view is shifted so that point sits at the
            // origin, rotated, then shifted back.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
        }

    }
