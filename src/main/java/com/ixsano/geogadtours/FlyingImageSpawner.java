package com.ixsano.geogadtours;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Shows images flying into a container one at a time. Each finished animation spawns the next, so
 * the chain runs until index reaches 999. At most maxChildren views are kept.
 */
public class FlyingImageSpawner {
    /**
     * Random object to help with randomness
     */
    private final static Random random = new Random();
    /**
     * The duration. It's 1.3 seconds.
     */
    private final int durationMs = 1300;
    /**
     * The start size
     */
    private final float startSize = 100;
    /**
     * How much to scale the object from the start to the end
     */
    private final float scaleFactor = 1.3f;
    /**
     * The max number of ImageViews that we can have
     */
    private final int maxChildren = 20;

    /**
     * Holds the width and height of the parent container
     */
    int containerWidth, containerHeight;
    int spawned = 0;
    int stopIndex = -1;
    String label = null;
    String text = null;
    boolean running = false;
    Menu menu = null;
    Activity activity = null;
    String tag = "Explore";
    int slotI = -1, slotJ = -1, slotK = -1, slotL = -1;
    String hint = null;

    /**
     * The layout to add child Views to
     */
    RelativeLayout container = null;

    /**
     * The LayoutInflater that converts the XML layout for each flying image
     * into an actual View object
     */
    private LayoutInflater inflater;

    // add more pictures if you want
    private static final int[] pictures = {R.drawable.pic1, R.drawable.pic2, R.drawable.pic3, R.drawable.pic4, R.drawable.pic5,
            R.drawable.pic6, R.drawable.pic7, R.drawable.pic8, R.drawable.pic9, R.drawable.pic10,
            R.drawable.pic11, R.drawable.pic12, R.drawable.pic13, R.drawable.pic14, R.drawable.pic15,
            R.drawable.pic16, R.drawable.pic17, R.drawable.pic18, R.drawable.pic19, R.drawable.pic20,
            R.drawable.pic21, R.drawable.pic22, R.drawable.pic23, R.drawable.pic24, R.drawable.pic25,
            R.drawable.pic26, R.drawable.pic27, R.drawable.pic28, R.drawable.pic29};

    private int pictureCount;
    int index = 0;

    /**
     * Constructor. Records how many pictures are available.
     */
    public FlyingImageSpawner() {
        pictureCount = pictures.length;
    }

    /**
     * Spawns a flying object
     */
    final void spawnFlyingImage() {

        // 999 is the stop value set by stop(). The animation listener checks it as well.
        if (index >= 999)
            return;

        final Random random = FlyingImageSpawner.random;
        // With 29 pictures, index wraps to 0 once it reaches 29, so the indexes used are 0 through
        // 28.
        resetIndex();
        // Decode the next image and randomly rotate it
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), pictures[index++]);
        bitmap = BitmapRotator.rotateRandomly(bitmap, random);
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // Get a random translation animation that starts outside the
        // container on a random side and ends at the view's position

        float xDirection = random.nextFloat() > 0.5 ? 1 : -1;
        float yDirection = random.nextFloat() > 0.5 ? 1 : -1;
        float xStartPosition = 0;
        float endPosition = 0;
        float xEndPosition = 0;
        float yStartPosition = 0;
        float yEndPosition = 0;

        // A positive direction gives a start fraction in [0, 1); a negative one gives -1 to -2
        // once it is multiplied below.
        if (xDirection > 0)
            xStartPosition = random.nextFloat();
        else
            xStartPosition = 1 + random.nextFloat();

        if (yDirection > 0)
            yStartPosition = random.nextFloat();
        else
            yStartPosition = 1 + random.nextFloat();

        xStartPosition *= xDirection;
        yStartPosition *= yDirection;

        // Both ends are 0, so every image lands at its own laid-out position.
        xEndPosition = endPosition;
        yEndPosition = endPosition;

        // The fraction is scaled by the container size plus two bitmap sizes. For a 480 px width
        // and a 100 px bitmap that is 0 to 680 px, or -680 to -1360 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, xStartPosition * (containerWidth + bitmapWidth * 2),
                TranslateAnimation.ABSOLUTE, xEndPosition,
                TranslateAnimation.ABSOLUTE, yStartPosition * (containerHeight + bitmapHeight * 2),
                TranslateAnimation.ABSOLUTE, yEndPosition);

        // Initialize the animation with the parent's width and height
        translateAnimation.setDuration(durationMs);
        translateAnimation.initialize(bitmap.getWidth(), bitmap.getHeight(),
                containerWidth, containerHeight);

        // Create and scale the animation
        final ScaleAnimation scaleAnimation = new ScaleAnimation(scaleFactor
                * (1 + random.nextFloat()), 1, scaleFactor * (1 + random.nextFloat()), 1, 0,
                bitmapWidth / 2.0f, 0, bitmapHeight / 2.0f);

        scaleAnimation.setDuration(durationMs);
        scaleAnimation.initialize(bitmap.getWidth(), bitmap.getHeight(),
                containerWidth, containerHeight);

        // Add the scale and translation animations together
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(scaleAnimation);
        // The listener starts the next image when this set ends.
        animation.setAnimationListener(new FlyingAnimationListener(this));

        // Create the ImageView
        ImageView iv = (ImageView) inflater.inflate(R.layout.imageview_flying,
                container, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Each margin is 0 to 100 px, which offsets the image inside the FILL_PARENT area.
        layoutParams.setMargins(Math.round(100 * random.nextFloat()), Math.round(100 * random.nextFloat()), Math.round(100 * random.nextFloat()),
                Math.round(100 * random.nextFloat()));
        iv.setLayoutParams(layoutParams);
        iv.setImageBitmap(bitmap);
        iv.startAnimation(animation);

        container.addView(iv);

        // Adding the 21st child removes the lowest-index child, which brings the count back to 20.
        int count = container.getChildCount();
        if (count > maxChildren) {
            for (int i = 0; i < count; i++) {
                View v = container.getChildAt(i);
                if (v == null)
                    continue;

                container.removeViewAt(i);
                break;
            }
        }
    }

    private void resetIndex() {
        if (index >= pictureCount) {
            index = 0;
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The container size is read once here. If the container is not laid out yet, width and height
     * are 0 and start offsets cover only two bitmap sizes.
     */
    public void start(Activity act, RelativeLayout cont) {
        this.activity = act;
        this.inflater = LayoutInflater.from(this.activity);
        this.container = cont;
        this.containerHeight = this.container.getHeight();
        this.containerWidth = this.container.getWidth();
        spawnFlyingImage();
    }

    /**
     * The animation in flight still finishes, but it spawns nothing. To start again, call setIndex
     * below 999 before start.
     */
    public void stop() {
        index = 999;
    }
}
