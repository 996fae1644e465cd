/*
 * Draws an augmented-reality overlay that follows the phone's attitude and location. As a
 * SensorEventListener it turns accelerometer and magnetic readings into a median-filtered,
 * smoothed rotation matrix and azimuth, and as a LocationListener it records the latest fix. Each
 * onDraw runs advanceAnimation, which every few frames sorts the phone into flat, portrait or
 * landscape, computes a target angle and position, and calls updateLayout to place the radar and
 * back button; on the frames in between it steps the animated values toward those targets, then
 * draws the button and invalidates to get the next frame. setupPaints has to run before drawing
 * and clustering, because it sets the button text and size, the paints and the clustering spans
 * that clusterPoints uses to group and spread the GeoVenueView points. Sensors are registered by
 * resume and unregistered by pause.
 */
package com.ixsano.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixsano.geogadtours.Touchable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * AR view that keeps track of the phone orientation through a SensorEventListener
 * and of the current location through a LocationListener, and holds the AR points (GeoVenueViews).
 */
public class ARView extends View implements SensorEventListener, LocationListener
{
    private final String logTag = "ARLayout";

    /**
     * Shared by every instance: labelPaint uses the regular face and titlePaint the bold one.
     */
    private static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface regularTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private Context appContext;

    /**
     * Decoded once in the constructor; setupPaints reads their heights to size the radar, the
     * pointer and the back button.
     */
    private Bitmap pointerBitmap;
    private Bitmap radarBitmap;

    private SensorManager sensorManager;

    /**
     * Pixel size assumed by setupPaints for the clustering spans and by advanceAnimation for
     * target positions, so it should be set before setupPaints is called.
     */
    public float screenWidth = 480;
    public float screenHeight = 320;
    /**
     * Divides both clustering spans in setupPaints: a zoom of 2 halves the angular distance within
     * which points are merged.
     */
    public float zoomScale = 1.0f;
    public int displayMode = 0;

    public boolean reverseDirection = false;

    /**
     * Filled by clusterPoints with the lowest and highest pitch found among the points.
     */
    public float minElevation = Float.MAX_VALUE;
    public float maxElevation = Float.MIN_VALUE;

    public boolean selected = false;
    /**
     * Public copies of the back button's position and size written by updateLayout; in the
     * portrait cases width and height are swapped to match the 90-degree rotation used to draw it.
     */
    public float backButtonX = Float.MIN_VALUE;
    public float backButtonY = Float.MIN_VALUE;
    public float backButtonHeight = Float.MIN_VALUE;
    public float backButtonWidth = Float.MIN_VALUE;

    /**
     * When true, onSensorChanged remaps the device's -Y and X axes instead of X and Y before
     * reading angles.
     */
    private boolean landscapeRemap = false;

    /**
     * The button rectangle in the rotated drawing frame: left and top come from updateLayout,
     * width and height from setupPaints.
     */
    private float buttonLeft = Float.MIN_VALUE;
    private float buttonTop = Float.MIN_VALUE;
    private float buttonHeight = Float.MIN_VALUE;
    private float buttonWidth = Float.MIN_VALUE;

    /**
     * Field of view in degrees; the radian copies below are computed at construction and again in
     * setupPaints, so a changed field of view only reaches the targets and spans after setupPaints
     * runs.
     */
    public float fieldOfViewX = 25.0f;
    public float fieldOfViewY = 15.0f;

    private double fovXRadians = Math.toRadians(fieldOfViewX);
    private double fovYRadians = Math.toRadians(fieldOfViewY);

    // Angular spans (radians) within which points are grouped into one cluster
    double horizontalSpan;
    double halfHorizontalSpan;
    double verticalSpan;

    /**
     * Overwritten on each orientation recompute and by drawBackButton with the smoothed azimuth,
     * or with the smoothed pitch plus PI/2 while flat.
     */
    private double lastHeadingBase = 0.0;

    /**
     * Multiplies the elevation range found in clusterPoints to get a spread value.
     */
    private float clusterSpacingRatio = 0.2f;
    /**
     * Set once clusterPoints finishes, so later calls return without regrouping.
     */
    private boolean clustered = false;
    /**
     * Start at the extremes so the first point's pitch replaces them in clusterPoints.
     */
    float minElevationSeen = Float.MAX_VALUE;
    float maxElevationSeen = Float.MIN_VALUE;

    // Width and Height in pixels of a point's box, used to compute the clustering spans
    public int horizontalPixelSpan = 200;
    public int verticalPixelSpan = 80;

    private Matrix transformMatrix = new Matrix();
    
    Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to a quarter of the label text size in setupPaints and added to the button's vertical
     * center so the centered text sits near the middle.
     */
    float labelBaseline = 0.0f;

    String backText = null;
    Paint selectedButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint normalButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Stay null until setupPaints builds them.
     */
    Paint titlePaint = null;
    Paint linePaint = null;
    Paint redPaint = null;
    Paint dotPaint = null;
    Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults only; setupPaints replaces the size with the radar bitmap's height and derives the
     * half size, pointer radius and offset from it.
     */
    float radarImageSize = 150.0f;
    float radarHalfSize = radarImageSize / 2.0f;

    float pointerRadius = 50.0f;
    float pointerOffset = pointerRadius - 8f;

    float radarOffsetX = 0.0f;
    float radarOffsetY = 0.0f;

    /**
     * Pixel center of the radar image, set in updateLayout from the offset plus half the image
     * size.
     */
    float radarCenterX = 0.0f;
    float radarCenterY = 0.0f;

    Matrix radarMatrix = new Matrix();

    /**
     * Offsets of a point at radius pointerRadius + 5 and at the field-of-view angle, computed in
     * setupPaints.
     */
    float fovXSinRadius = 0.0f;
    float fovXCosRadius = 0.0f;

    float fovYSinRadius = 0.0f;
    float fovYCosRadius = 0.0f;

    /**
     * Raw Vector holding GeoVenueView items, so readers cast each element; clusterPoints and
     * removeAllPoints index into it.
     */
    public volatile Vector points = new Vector();

    /**
     * Most recent fix from onLocationChanged; null until the first one arrives.
     */
    public Location lastLocation = null;

    public float labelSize = 22.4f;

    /**
     * Set to the smoothed matrix's last element on each recompute and in drawBackButton.
     */
    public double pitch = 0.0;

    public double lastRoll = 0.0;
    public double lastYaw = 0.0;

    public float accuracyThreshold = 0.05f;

    /**
     * Raised by onLocationChanged on the first fix or when latitude or longitude differs from the
     * previous fix.
     */
    private boolean locationChanged = false;

    /**
     * Current classification; it keeps its old value when none of the thresholds in
     * advanceAnimation is met.
     */
    Orientation orientation = Orientation.PORTRAIT_REGULAR;

    /**
     * Number of interpolation frames between recomputes: 20 while flat, 5 while held up in
     * portrait or landscape.
     */
    private final int slowFrameCount = 20;
    private final int fastFrameCount = 5;

    /**
     * Milliseconds passed to postDelayed in the constructor; onSensorChanged sets resetDelay to 0
     * after the first successful rotation matrix.
     */
    private int refreshDelay = 50;
    int resetDelay = 3000;

    /**
     * Low-pass filtered copy of the X/Y remapped rotation matrix, row-major 3x3; advanceAnimation
     * classifies orientation from its third row, elements 6, 7 and 8.
     */
    float[] smoothedRotation = new float[9];
    private float smoothedAzimuth = 0.0f;
    private float smoothedPitch = 0.0f;

    /**
     * Created in the constructor, so they post to the looper of the thread that builds the view.
     */
    final Handler resetHandler = new Handler();
    final Handler refreshHandler = new Handler();

    /**
     * Degrees per radian, about 180/PI.
     */
    float radToDeg = 57.295826f;

    /**
     * Starting the counter at the limit makes the first advanceAnimation call recompute the
     * targets at once.
     */
    private int currentFrameLimit = slowFrameCount;
    private int frameCounter = currentFrameLimit;

    // Start position far outside the screen
    final float offscreenX = -20000.0f;
    final float offscreenY = -20000.0f;

    final float visibleRange = 15.0f;

    /**
     * Interpolated state that advanceAnimation moves toward the targets on the frames between
     * recomputes.
     */
    private float animatedAngle = 0.0f;
    private float animatedX = offscreenX;
    private float animatedY = offscreenY;

    /**
     * Per-frame increments, each equal to the distance to the target divided by currentFrameLimit.
     */
    private float angleStep = 0f;
    private float xStep = 0f;
    private float yStep = 0f;

    /**
     * Set per orientation by updateLayout and applied inversely to the canvas in drawBackButton.
     */
    private float rotationDegrees = 0f;
    private float pivotX = 0f;
    private float pivotY = 0f;

    /**
     * Stay null when the device has no sensor of that type; registerSensors then skips it.
     */
    Sensor magneticSensor = null;
    Sensor accelerometerSensor = null;

    //
    // **** Variables used for drawing:
    //
    private Paint textPaint = new Paint();
    private Paint largeTextPaint = new Paint();

    private Paint whiteStrokePaint = new Paint();
    private Paint redStrokePaint = new Paint();
    private Paint blueTextPaint = new Paint();

    /**
     * CLEAR transfer mode, so shapes drawn with it erase pixels instead of painting them.
     */
    private Paint clearPaint = new Paint();

    //
    // ***** Some stuff used in onDraw
    //
    int stepCount = 0;
    float lastOffset = 0f;
    int stepsVisible = 1;
    float stepWidth = 100f;

    /**
     * Compared in advanceAnimation to detect a switch into or out of FLAT_REGULAR.
     */
    Orientation lastOrientation = orientation;

    //
    // Runnables for animation
    //
    final Runnable resetRunnable = new RedrawRunnable(this);
    final Runnable refreshRunnable = new DismissRunnable(this);

    //
    // More variables for onDraw
    //
    float targetAngle = 0f;
    float targetX = 0f;
    float targetY = 0f;
    float offsetInStep = 0f;

    // Sensor variables
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];
    float[] rotationMatrix = new float[9];
    float[] remappedMatrix = new float[9];
    /**
     * All zeros; cloned to give each SensorManager call a fresh zero-filled output array.
     */
    float[] identityMatrix = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    float[] orientationValues = new float[3];
    float[] emptyOrientation = new float[] { 0, 0, 0 };
    float[] lastRemappedMatrix = new float[9];
    /**
     * Ring buffer of the last ten azimuth readings and a sorted copy, used as a median filter in
     * onSensorChanged.
     */
    int historyStart = 0;
    int historySize = 10;
    float[] azimuthHistory = new float[historySize];
    float[] sortedHistory = new float[historySize];
    /**
     * Starts at -1 so the first increment writes slot 0.
     */
    int historyIndex = -1;
    /**
     * Largest accepted gap, in radians, between a new azimuth and the buffer's middle value.
     */
    float jitterThreshold = 0.5f;

    /**
     * Azimuth from the X/Y remap, handed to smoothSensorValues as its second argument.
     */
    float lastAzimuth;

    /**
     * Constructor and initialization
     * 
     * @param context The context used to load the bitmaps and the sensor service
     * 
     * Initial Data:
     * Sets up bitmaps for later use, looks up the sensors and starts the refresh and reset Handler actions
     */
    public ARView(Context context)
    {
        // Sensors are only looked up here; nothing listens until resume calls registerSensors.
        super(context);

        this.appContext = context;

        pointerBitmap = BitmapFactory.decodeResource(appContext.getResources(), com.ixsano.geogadtours.R.drawable.pointerarrow);
        radarBitmap = BitmapFactory.decodeResource(appContext.getResources(), com.ixsano.geogadtours.R.drawable.radar);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Takes the first sensor of each type; an empty or null list leaves the field null.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

        if (sensors != null && !sensors.isEmpty())
            magneticSensor = sensors.get(0);

        sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors != null && !sensors.isEmpty())
            accelerometerSensor = sensors.get(0);

        // Both runnables are posted once, after the delays above.
        refreshHandler.postDelayed(refreshRunnable, refreshDelay);
        resetHandler.postDelayed(resetRunnable, resetDelay);
    }

    //
    // ***** Utility functions:
    //

    /**
     * Utility function:
     * Converts degrees to radians, mapping angles above PI into the negative range.
     * 
     * @param input angle in degrees
     * @return the angle in radians
     */
    public static double toWrappedRadians(double input)
    {
        // Example: 270 degrees gives 4.712 rad, which is above PI, so 4.712 - 2*PI = -1.571 is
        // returned; exactly 180 stays PI, and negative inputs are not changed.
        double currentAngle = Math.toRadians(input);

        if (currentAngle - Math.PI > 0d)
            return currentAngle - 2 * Math.PI;

        return currentAngle;
    }

    //
    // ***** Value calculation using onSensorChanged
    //

    private float headingDelta;
    private float pitchDelta;
    private float matrixDelta;

    /**
     * Smooths the sensor values; larger changes are followed faster than small ones,
     * very small changes are ignored.
     *  
     * @param heading Azimuth taken from the remapped rotation matrix
     * @param pitch Second azimuth value, smoothed into smoothedPitch
     * @param rotationMatrix Remapped rotation matrix
     */
    private void smoothSensorValues(float heading, float pitch, float[] rotationMatrix)
    {
        // Each value follows its input with a dead band: a gap above 0.25 moves it 10% of the way,
        // a gap above 0.1 moves it 2%, smaller gaps leave it unchanged. Example: smoothed 0, input
        // 0.5 gives 0.05; input 0.2 gives 0.004; input 0.05 gives no change.
        headingDelta = Math.abs(smoothedAzimuth - heading);
        pitchDelta = Math.abs(smoothedPitch - pitch);

        if (headingDelta > (90.0f / 360.0f))
            smoothedAzimuth = (0.9f * smoothedAzimuth) + (0.1f * heading);
        else if (headingDelta > (36.0f / 360.0f))
            smoothedAzimuth = (0.98f * smoothedAzimuth) + (0.02f * heading);

        if (pitchDelta > (90.0f / 360.0f))
            smoothedPitch = (0.9f * smoothedPitch) + (0.1f * pitch);
        else if (pitchDelta > (36.0f / 360.0f))
            smoothedPitch = (0.98f * smoothedPitch) + (0.02f * pitch);

        // Every matrix element is smoothed on its own with tighter bands: a gap above 0.13 moves
        // 10%, above 0.02 moves 2%, below that nothing.
        for (int i = 0; i < smoothedRotation.length; i++)
        {
            matrixDelta = Math.abs(smoothedRotation[i] - rotationMatrix[i]);

            if (matrixDelta > (46.8f / 360.0f))
                smoothedRotation[i] = (0.9f * smoothedRotation[i]) + (0.1f * rotationMatrix[i]);
            else if (matrixDelta > (7.2f / 360.0f))
                smoothedRotation[i] = (0.98f * smoothedRotation[i]) + (0.02f * rotationMatrix[i]);
        }
    }

    /**
     * Determines the phone orientation and the animation targets every few frames,
     * and steps the animated position and angle towards them in between.
     * 
     * @param canvas
     */
    private void advanceAnimation(Canvas canvas)
    {
        // Recomputes on the call after currentFrameLimit in-between frames. Example with a limit
        // of 5: the counter resets to 0, the next five calls step the animation, and the sixth
        // recomputes, so the five steps cover the whole distance.
        if (++frameCounter > currentFrameLimit)
        {
            frameCounter = 0;

            // Checks run in order: flat (|element 8| > 0.65) wins over landscape (|element 6| >
            // 0.6), which wins over portrait (|element 7| > 0.65); the sign picks regular or
            // upside down.
            if (smoothedRotation[8] > 0.65)
            {
                currentFrameLimit = slowFrameCount;
                orientation = Orientation.FLAT_REGULAR;
            }
            else if (smoothedRotation[8] < -0.65)
            {
                orientation = Orientation.FLAT_UPSIDEDOWN;
                currentFrameLimit = slowFrameCount;
            }
            else if (smoothedRotation[6] > 0.6)
            {
                orientation = Orientation.LANDSCAPE_REGULAR;
                currentFrameLimit = fastFrameCount;
            }
            else if (smoothedRotation[6] < -0.6)
            {
                orientation = Orientation.LANDSCAPE_UPSIDEDOWN;
                currentFrameLimit = fastFrameCount;
            }
            else if (smoothedRotation[7] > 0.65)
            {
                orientation = Orientation.PORTRAIT_REGULAR;
                currentFrameLimit = fastFrameCount;
            }
            else if (smoothedRotation[7] < -0.65)
            {
                orientation = Orientation.PORTRAIT_UPSIDEDOWN;
                currentFrameLimit = fastFrameCount;
            }

            lastHeadingBase = smoothedAzimuth;
            pitch = smoothedRotation[8];

            // Cleared so an orientation that sets only some targets, such as flat, leaves the rest
            // at zero.
            targetAngle = 0f;
            targetX = 0f;
            targetY = 0f;
            offsetInStep = 0f;

            if (orientation == Orientation.LANDSCAPE_REGULAR || orientation == Orientation.LANDSCAPE_UPSIDEDOWN)
            {
                if (orientation == Orientation.LANDSCAPE_REGULAR)
                {
                    targetAngle = -smoothedRotation[7];
                    // Maps tilt to height: with a 320-pixel height and a 15-degree (0.2618 rad)
                    // field, element 8 at 0 gives y = 160, and at 0.2618 gives y = 0.
                    targetY = (float)((screenHeight / 2f) / fovYRadians * (fovYRadians - smoothedRotation[8]));
                    targetX = screenWidth / 2f;

                    float correctedAzimuth = smoothedAzimuth * radToDeg;
                    // Example: a 40-degree azimuth gives step index 2 and 10 degrees into the
                    // step; with a 480-pixel width and 25-degree field each 15-degree step is 288
                    // pixels, 2 steps are visible, and the offset is 480 * 0.1745 / 0.4363 = 192
                    // pixels.
                    stepCount = (int)(correctedAzimuth / 15f);
                    float stepSize = 15f;
                    stepWidth = screenWidth / (fieldOfViewX / stepSize);
                    stepsVisible = (int)Math.ceil(screenWidth / stepWidth);
                    float correctedValue = correctedAzimuth - (stepCount * 15f);

                    offsetInStep = (float)(screenWidth * ((correctedValue / radToDeg) / fovXRadians));
                }
                else
                {
                    // Upside-down landscape turns the angle by PI and mirrors the tilt term, so
                    // the same tilt moves the target the other way.
                    targetAngle = (float)(Math.PI + smoothedRotation[7]);
                    targetY = (float)((screenHeight / 2f) / fovYRadians * (fovYRadians + smoothedRotation[8]));
                    targetX = screenWidth / 2f;

                    float correctedAzimuth = smoothedAzimuth * radToDeg;
                    float stepSize = 15;

                    stepCount = (int)(correctedAzimuth / 15f);
                    stepWidth = screenWidth / (fieldOfViewX / stepSize);
                    stepsVisible = (int)Math.ceil(screenWidth / stepWidth);

                    float correctedValue = correctedAzimuth - (stepSize * stepCount);

                    offsetInStep = (float)(screenWidth * ((correctedValue / radToDeg) / fovXRadians));
                }
            }
            else if (orientation == Orientation.PORTRAIT_REGULAR || orientation == Orientation.PORTRAIT_UPSIDEDOWN)
            {
                if (orientation == Orientation.PORTRAIT_REGULAR)
                {
                    // In portrait the angle is element 6 minus PI/2, and tilt moves the target
                    // along x instead of y.
                    targetAngle = (float)(smoothedRotation[6] - 1.5707963267948966);
                    targetX = (float)((screenWidth / 2f) / fovXRadians * (fovXRadians - smoothedRotation[8]));
                    targetY = screenHeight / 2f;

                    stepCount = (int)(smoothedAzimuth * radToDeg / 15f);
                    stepWidth = screenWidth / (fieldOfViewX / 15f);
                    stepsVisible = (int)Math.ceil(screenWidth / stepWidth);
                    float correctedValue = smoothedAzimuth * radToDeg - (15f * stepCount);

                    offsetInStep = (float)(screenWidth * (correctedValue / radToDeg / fovXRadians));
                }
                else
                {
                    targetAngle = (float)(1.5707963267948966 - smoothedRotation[6]);
                    targetX = (float)((screenWidth / 2f) / fovXRadians * (fovXRadians + smoothedRotation[8]));
                    targetY = screenHeight / 2f;

                    stepCount = (int)(smoothedAzimuth * radToDeg / 15f);
                    stepWidth = screenWidth / (fieldOfViewX / 15f);
                    stepsVisible = (int)Math.ceil(screenWidth / stepWidth);
                    float correctedValue = smoothedAzimuth * radToDeg - (15f * stepCount);

                    offsetInStep = (float)(screenWidth * (correctedValue / radToDeg / fovXRadians));
                }
            }
            else if (orientation == Orientation.FLAT_REGULAR || orientation == Orientation.FLAT_UPSIDEDOWN)
            {
                // While flat, the heading base and the target angle come from the smoothed second
                // azimuth plus PI/2 instead of the smoothed azimuth.
                lastHeadingBase = smoothedPitch + 1.5707963267948966;
                float bearing = (float)(smoothedPitch + 1.5707963267948966);
                targetAngle = bearing;
                targetX = (float)((screenWidth / 2f) / fovXRadians * (fovXRadians + smoothedRotation[7]));
                targetY = (screenHeight / 2f) + landscapeOffset * smoothedRotation[6];
            }

            // Constrain angle to positive and negative PI
            while (targetAngle > Math.PI)
                targetAngle -= 2d * Math.PI;

            while (targetAngle < -Math.PI)
                targetAngle += 2d * Math.PI;

            // Runs after the new orientation is known, so the radar and button placement match it
            // on this frame.
            updateLayout(); //update layout after locations are calculated

            // Entering or leaving FLAT_REGULAR jumps straight to the target, so the steps below
            // become zero; the counter set to 20 exceeds either limit, so the next call recomputes
            // at once.
            if (orientation == Orientation.FLAT_REGULAR || lastOrientation == Orientation.FLAT_REGULAR)
            {
                // Snap into the target position when switching to or from flat
                animatedY = (float)Math.floor(targetY);
                animatedX = (float)Math.floor(targetX);
                animatedAngle = targetAngle;
                frameCounter = slowFrameCount;
            }

            yStep = (targetY - animatedY) / currentFrameLimit;
            xStep = (targetX - animatedX) / currentFrameLimit;

            // A gap under PI is split evenly over the frames; otherwise the path crosses the PI
            // boundary.
            if (Math.abs(targetAngle - animatedAngle) < Math.PI)
            {
                angleStep = (targetAngle - animatedAngle) / currentFrameLimit;
            }
            else
            {
                // Rotate the short way across the -PI/PI boundary
                float travel = 0f;

                if (animatedAngle > 0f)
                    travel += (float)(Math.PI - animatedAngle);
                else
                    travel += (float)(animatedAngle - (-Math.PI));

                if (targetAngle > 0f)
                    travel += (float)(Math.PI - targetAngle);
                else
                    travel += (float)(targetAngle - (-Math.PI));

                angleStep = travel / currentFrameLimit;

                if (targetAngle > 0f || animatedAngle < 0f)
                    angleStep = -angleStep;
            }

            lastOffset = offsetInStep;
            lastOrientation = orientation;
        }
        else
        {
            // Positions are floored each frame, so the end point can land a pixel or so off the
            // exact target.
            animatedX = (float)Math.floor(animatedX + xStep);
            animatedY = (float)Math.floor(animatedY + yStep);
            animatedAngle += angleStep;

            // Keeps the animated angle in -PI..PI after each step, matching the range of the
            // targets.
            while (animatedAngle > Math.PI)
                animatedAngle -= 2d * Math.PI;

            while (animatedAngle < -Math.PI)
                animatedAngle += 2d * Math.PI;
        }
    }

    //
    // ***** Utility functions:
    //

    private double scaleByPi(double val)
    {
        return Math.PI * val;
    }

    /**
     * **** Used to draw the backButton
     * 
     * @param canvas
     * 
     * Initial Data Needed:
     * Uses the rotation and translation set in updateLayout for the current orientation
     */
    private void drawBackButton(Canvas canvas)
    {
        // Expects setupPaints to have set backText, the paints and the button size, and
        // updateLayout to have set the rotation and pivot.
        lastHeadingBase = smoothedAzimuth;
        pitch = smoothedRotation[8];

        RectF rect = null;

        // Rotates, then translates by the negative pivot, so the button drawn at its frame
        // coordinates shows up in the screen corner chosen by updateLayout.
        canvas.rotate(-rotationDegrees);
        canvas.translate(-pivotX, -pivotY);

        // Both branches draw the same rectangle, shifted 2 pixels up and left, with corner radius
        // 7; only the gradient paint differs.
        if (selected)
        {
            rect = new RectF((buttonLeft - 2), (buttonTop - 2), (buttonLeft + buttonWidth) - 2, (buttonTop + buttonHeight) - 2);
            canvas.drawRoundRect(rect, 7f, 7f, selectedButtonPaint);
        }
        else
        {
            rect = new RectF((buttonLeft - 2), (buttonTop - 2), (buttonLeft + buttonWidth) - 2, (buttonTop + buttonHeight) - 2);
            canvas.drawRoundRect(rect, 7f, 7f, normalButtonPaint);
        }

        // labelPaint is center-aligned, so x is the button's middle; y is the middle plus
        // labelBaseline.
        canvas.drawText(backText, (float)Math.floor(buttonLeft + buttonWidth / 2), (float)Math.floor(buttonTop + buttonHeight / 2 + labelBaseline),
                labelPaint);
    }

    /**
     * Adds a point to the list of points.
     * 
     * @param point
     */
    public void addPoint(GeoVenueView point)
    {
        // No duplicate check here; addTouchables skips points already in the list.
        points.add(point);
    }

    /**
     * Vertical shift per unit of element 6 while flat.
     */
    float landscapeOffset;

    /**
     * Positions the radar and the back button for the current orientation.
     */
    public void updateLayout()
    {
        // Places the radar image in the top-right corner: portrait measures from screenHeight and
        // the other orientations from screenWidth. Example: width 480 and a 150-pixel radar give
        // an offset of 330 and a center at (405, 75).
        switch (orientation)
        {
            case PORTRAIT_REGULAR:
            case PORTRAIT_UPSIDEDOWN:
                radarOffsetX = (float)Math.floor(screenHeight - radarImageSize);
                radarOffsetY = 0f;
                radarMatrix = new Matrix();
                radarMatrix.reset();
                radarMatrix.setTranslate(radarOffsetX, radarOffsetY);
                radarCenterX = (float)Math.floor(radarOffsetX + radarHalfSize);
                radarCenterY = (float)Math.floor(radarOffsetY + radarHalfSize);
                break;
            case LANDSCAPE_REGULAR:
            case LANDSCAPE_UPSIDEDOWN:
            case FLAT_REGULAR:
            case FLAT_UPSIDEDOWN:
                radarOffsetX = (float)Math.floor(screenWidth - radarImageSize);
                radarOffsetY = 0f;
                radarMatrix = new Matrix();
                radarMatrix.reset();
                radarMatrix.setTranslate(radarOffsetX, radarOffsetY);
                radarCenterX = (float)Math.floor(radarOffsetX + radarHalfSize);
                radarCenterY = (float)Math.floor(radarOffsetY + radarHalfSize);
                break;
        }

        //
        // ***** Put the Back button in the right place for current orientation
        //
        switch (orientation)
        {
            case LANDSCAPE_REGULAR:
            case FLAT_UPSIDEDOWN:
            case FLAT_REGULAR:
                buttonLeft = 10f;
                buttonTop = 10f;
                backButtonX = buttonLeft;
                backButtonY = buttonTop;
                backButtonWidth = buttonWidth;
                backButtonHeight = buttonHeight;
                rotationDegrees = 0f;
                pivotX = 0f;
                pivotY = 0f;
                break;
            case LANDSCAPE_UPSIDEDOWN:
                buttonLeft = 10f;
                buttonTop = 10f;
                // Turned 180 degrees about the far corner, so the button sits at the bottom-right
                // of the screen.
                backButtonX = (screenWidth - buttonWidth);
                backButtonY = (screenHeight - buttonHeight);
                backButtonWidth = buttonWidth;
                backButtonHeight = buttonHeight;
                rotationDegrees = -180f;
                pivotX = screenWidth;
                pivotY = screenHeight;
                break;
            case PORTRAIT_REGULAR:
                buttonLeft = 10f;
                buttonTop = 10f;
                backButtonX = buttonLeft;
                // Turned 90 degrees, so width and height swap. Example: screenHeight 320 and
                // buttonWidth 120 give backButtonY = 200.
                backButtonY = (screenHeight - buttonWidth);
                backButtonWidth = buttonHeight;
                backButtonHeight = buttonWidth;
                rotationDegrees = 90f;
                pivotX = screenHeight;
                pivotY = 0f;
                break;
            case PORTRAIT_UPSIDEDOWN:
                buttonLeft = 10f;
                buttonTop = 10f;
                // Turned -90 degrees about (0, screenWidth); the public rectangle sits 10 pixels
                // in from the right edge.
                backButtonX = (screenWidth - buttonHeight) - 10f;
                backButtonY = 10f;
                backButtonWidth = buttonHeight;
                backButtonHeight = buttonWidth;
                rotationDegrees = -90f;
                pivotX = 0f;
                pivotY = screenWidth;
                break;
            default:
                break;
        }
    }

    /**
     * Adds the given points, skipping those already in the list.
     */
    public void addTouchables(List<? extends Touchable> touchables)
    {
        // Each item has to be a GeoVenueView, or the cast throws ClassCastException.
        for (Touchable touchable : touchables)
        {
            if (!points.contains(touchable))
                addPoint((GeoVenueView)touchable);
        }
    }

    /**
     * Removes a point from the list of points.
     * 
     * @param point
     */
    public void removePoint(GeoVenueView point)
    {
        points.remove(point);
    }

    /**
     * @return true if any rotation data has been collected for the phone.
     */
    public boolean hasRotationData()
    {
        // Every element starts at zero and only smoothing moves it, so this becomes true after the
        // first accepted sensor update that changes the matrix.
        for (int i = 0; i < smoothedRotation.length; i++)
        {
            if (smoothedRotation[i] != 0f)
                return true;
        }

        return false;
    }

    /*
     * Calculates clustering for points, done only once
     * 
     * Initial Data Needed: 
     * Need POIs
     */
    public void clusterPoints()
    {
        // Needs at least two points, and the spans from setupPaints; with spans of zero the direct
        // distance tests never match.
        if (clustered || points == null)
            return;

        int pointCount = points.size();

        if (pointCount < 2)
            return;

        // Holds indices into points, not the points themselves.
        ArrayList unclustered = new ArrayList();

        for (int i = 0; i < pointCount; i++)
        {
            unclustered.add(i);

            GeoVenueView currentPoint = (GeoVenueView)points.get(i);

            if (currentPoint.pitch < minElevationSeen)
                minElevationSeen = currentPoint.pitch;

            if (currentPoint.pitch > maxElevationSeen)
                maxElevationSeen = currentPoint.pitch;
        }

        // Publishes the pitch range found in the first pass.
        minElevation = minElevationSeen;
        maxElevation = maxElevationSeen;

        float spread = (maxElevationSeen - minElevationSeen) * clusterSpacingRatio;
        // The minimum is reset to 0 before normalizing, so roll = 1 - pitch / maxElevationSeen.
        // Example: a max of 100 and a pitch of 25 give roll 0.75 and yaw 0.75 * PI.
        minElevationSeen = 0f;

        for (int i = 0; i < pointCount; i++)
        {
            GeoVenueView currentPoint = (GeoVenueView)points.get(i);
            float diff = 1f - (currentPoint.pitch - minElevationSeen) / (maxElevationSeen - minElevationSeen);

            currentPoint.roll = diff;

            currentPoint.yaw = (float)scaleByPi(currentPoint.roll);
        }

        // Group the points
        int clusterID = -1;
        // One list per point is enough, since every cluster takes at least its seed point.
        ArrayList[] clusters = new ArrayList[pointCount];

        for (int i = 0; i < pointCount; i++)
            clusters[i] = new ArrayList();

        // Greedy grouping: the first unclustered index seeds a cluster, and every remaining point
        // within horizontalSpan in altitude and verticalSpan in roll joins it.
        while (true)
        {
            clusterID += 1;

            //Get first item in list of unclustered points:
            int target = (Integer)unclustered.get(0);

            // Start a new cluster with it and move all nearby points from the unclustered list into it
            clusters[clusterID].add(target);

            unclustered.remove(0);

            // Walks backward so removing index i does not shift the indices still to be visited.
            for (int i = unclustered.size() - 1; i >= 0; i--)
            {
                GeoVenueView firstPoint = (GeoVenueView)points.get(target);

                int pointer = (Integer)unclustered.get(i);

                GeoVenueView otherPoint = (GeoVenueView)points.get(pointer);

                if ((Math.abs(firstPoint.altitude - otherPoint.altitude) < horizontalSpan
                    || Math.abs(otherPoint.altitude - firstPoint.altitude) < horizontalSpan)
                    && (Math.abs(firstPoint.roll - otherPoint.roll) < verticalSpan || Math
                            .abs(otherPoint.roll - firstPoint.roll) < verticalSpan))
                {
                    clusters[clusterID].add(pointer);
                    unclustered.remove(i);
                }

                // Also check abs distance in case of 0/360 corner-case.
                if ((2 * Math.PI - firstPoint.altitude + otherPoint.altitude < horizontalSpan || 2 * Math.PI - otherPoint.altitude
                        + firstPoint.altitude < horizontalSpan)
                        && (Math.abs(firstPoint.roll - otherPoint.roll) < verticalSpan || Math.abs(otherPoint.roll - firstPoint.roll) < verticalSpan))
                {
                    clusters[clusterID].add(pointer);
                    unclustered.remove(i);
                }
            }

            //Done, put us in a new cluster--if anything left in unclustered pt array
            if (unclustered.size() > 0)
            {
                if (clusterID < pointCount) // Don't loop infinitely
                    continue;
            }
            //No more points to add to a cluster:
            break;
        } //end cluster while(1)

        // spread out our clusters: shift each member of a cluster down by its index
        for (int i = 0; i < pointCount; i++)
        {
            int clusterc = clusters[i].size();
            if (clusterc == 0)
                continue;

            for (int n = 0; n < clusterc; n++)
            {
                GeoVenueView currentPoint = (GeoVenueView)points.get((Integer)clusters[i].get(n));
                currentPoint.roll = currentPoint.roll - (float)(n * verticalSpan);
                currentPoint.yaw = (float)scaleByPi(currentPoint.roll);
            }
        }

        clustered = true;
    }

    /**
     * Removes all points.
     */
    public void removeAllPoints()
    {
        // Runs from the end so removals do not shift the indices still to visit.
        for (int i = points.size() - 1; i >= 0; i--)
            removePoint((GeoVenueView)points.get(i));
    }

    /**
     * Pause:
     * Unregisters the sensors and stops the refreshHandler
     */
    public void pause()
    {
        // Also removes pending refreshRunnable callbacks; resetRunnable is left posted.
        unregisterSensors();
    }

    /**
     * Resumes:
     * Registers the sensors
     */
    public void resume()
    {
        // Registers the sensors only; refreshRunnable is not posted again here.
        registerSensors();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Basic AndroidCanvas Drawing Method
     * 
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // invalidate at the end asks for another frame, so the animation advances once per draw
        // and keeps drawing as long as the view is shown.
        advanceAnimation(canvas);
        drawBackButton(canvas);
        invalidate();
    }

    /**
     * Location listener, records the new location and sets it as GeoVenueView.lastKnownLocation on the first fix
     * 
     * @param location
     */
    @Override
    public void onLocationChanged(Location location)
    {
        // The first fix is also stored in the shared static GeoVenueView.lastKnownLocation; later
        // fixes raise the flag only when latitude or longitude differs.
        if (lastLocation == null)
        {
            lastLocation = location;
            GeoVenueView.lastKnownLocation = location;

            locationChanged = true;
        }
        else
        {
            if (lastLocation.getLatitude() != location.getLatitude())
                locationChanged = true;
            else if (lastLocation.getLongitude() != location.getLongitude())
                locationChanged = true;
        }

        lastLocation = location;

        // postInvalidate schedules a redraw even when the callback arrives off the UI thread.
        this.postInvalidate();
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    /**
     * Sensor listener to rotational events of the phone.
     * 
     * @param sensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // Each event brings only one sensor's values; the other array keeps its last reading, and
        // the matrix needs both.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            magneticValues = sensorEvent.values;

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            accelerometerValues = sensorEvent.values;

        rotationMatrix = identityMatrix.clone();

        // getRotationMatrix returns false when it cannot build a matrix from the readings, for
        // instance while the device is in free fall; then the filter is skipped.
        boolean hasMatrix = SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);

        if (hasMatrix)
        {
            remappedMatrix = identityMatrix.clone();

            // First pass uses the X/Y remap only to get an azimuth for the jitter filter.
            if (landscapeRemap == true)
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
            else
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix);

            orientationValues = emptyOrientation.clone();
            SensorManager.getOrientation(remappedMatrix, orientationValues);

            // Add the value to the ring buffer
            ++historyIndex;

            if (historyIndex >= historySize)
                historyIndex = 0;

            azimuthHistory[historyIndex] = orientationValues[0];

            // Sort the data for robust median filter implementation:
            sortedHistory = azimuthHistory.clone();
            Arrays.sort(sortedHistory);

            // Drop readings that deviate too far from the median
            float medianDeviation = Math.abs(sortedHistory[4] - orientationValues[0]);

            if (medianDeviation > jitterThreshold)
                return;

            // A second test on the sines of the two angles, against the same threshold.
            if (Math.abs(Math.sin(sortedHistory[4]) - Math.sin(orientationValues[0])) > jitterThreshold)
                return;
        }

        // Accepted readings go through the full pipeline: an X/Y remap for the smoothed matrix and
        // lastAzimuth, then an X/Z remap for the main azimuth.
        if (accelerometerValues != null && magneticValues != null)
        {
            rotationMatrix = identityMatrix.clone();

            if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues))
            {
                // Dropping the delay to 0 marks that at least one rotation matrix has been built.
                if (resetDelay > 0)
                {
                    resetDelay = 0;
                }

                remappedMatrix = identityMatrix.clone();

                if (landscapeRemap == true)
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                else
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix);

                orientationValues = emptyOrientation.clone();
                SensorManager.getOrientation(remappedMatrix, orientationValues);

                // The X/Y matrix is cloned so the X/Z remap below, which reuses remappedMatrix,
                // does not change the matrix handed to smoothing.
                lastRemappedMatrix = remappedMatrix.clone();

                lastAzimuth = orientationValues[0];

                // Remapping onto X and Z gives the azimuth of the device's Y axis.
                if (landscapeRemap == true)
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_Z, remappedMatrix);
                else
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

                orientationValues = emptyOrientation.clone();

                SensorManager.getOrientation(remappedMatrix, orientationValues);

                // Passes the X/Z azimuth as the heading, the X/Y azimuth as the second value and
                // the X/Y matrix to smooth.
                smoothSensorValues(orientationValues[0], lastAzimuth, lastRemappedMatrix);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    //
    // ***** Setup and utility functions:
    //
    final void registerSensors()
    {
        // SENSOR_DELAY_UI is a rate suited to UI updates; a missing sensor is skipped, and the
        // rotation matrix needs both.
        if (magneticSensor != null)
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);

        if (accelerometerSensor != null)
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void unregisterSensors()
    {
        // Removing callbacks before unregistering stops pending refreshRunnable runs;
        // unregisterListener(this) drops every sensor this view listens to.
        refreshHandler.removeCallbacks(refreshRunnable);
        sensorManager.unregisterListener(this);
    }

    /**
     * General setup of the paints used for:
     * button text, distance text, venuebox, pointers, radar size and position
     */
    public void setupPaints()
    {
        // Recomputes the radian field of view, so changes to fieldOfViewX/Y take effect from here
        // on.
        fovXRadians = Math.toRadians(fieldOfViewX);
        fovYRadians = Math.toRadians(fieldOfViewY);

        // Everything below scales from the radar bitmap height. Example: a 150-pixel bitmap gives
        // a half size of 75, a pointer radius of 50, a 75-pixel button height, a 30-pixel label
        // and a label baseline of 7.5.
        radarImageSize = radarBitmap.getHeight();
        radarHalfSize = radarImageSize / 2.0f;

        // Pointer radius is a third of the radar size; the offset pulls it in by half the pointer
        // bitmap height.
        pointerRadius = (radarImageSize * (2f / 3f)) / 2f;
        pointerOffset = pointerRadius - (pointerBitmap.getHeight() / 2f);

        //
        // ***** Build and setup all of the paints we will use:
        //

        backText = this.getContext().getResources().getString(com.ixsano.geogadtours.R.string.back_text);

        this.buttonHeight = radarHalfSize;

        labelPaint.setColor(Color.WHITE);
        this.labelPaint.setTypeface(ARView.regularTypeface);
        this.labelPaint.setAlpha(255);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = (buttonHeight * .4f);
        labelPaint.setTextSize(textSize);
        labelBaseline = textSize / 4;

        // Button width is the text width plus one button height, about half a height of padding on
        // each side.
        this.buttonWidth = (int)labelPaint.measureText(backText) + buttonHeight;

        // Colors come from app resources; the stops put the middle color a quarter of the way down
        // the button.
        this.normalGradientColors = new int[3];
        this.normalGradientColors[0] = this.getContext().getResources().getColor(com.ixsano.geogadtours.R.color.accountbutton_start);
        this.normalGradientColors[1] = this.getContext().getResources().getColor(com.ixsano.geogadtours.R.color.accountbutton_center);
        this.normalGradientColors[2] = this.getContext().getResources().getColor(com.ixsano.geogadtours.R.color.accountbutton_end);

        this.normalGradientStops = new float[3];
        this.normalGradientStops[0] = 0f;
        this.normalGradientStops[1] = 0.25f;
        this.normalGradientStops[2] = 1f;

        this.selectedGradientColors = new int[2];
        this.selectedGradientColors[0] = this.getContext().getResources().getColor(com.ixsano.geogadtours.R.color.accountbutton_selected);
        this.selectedGradientColors[1] = this.getContext().getResources().getColor(com.ixsano.geogadtours.R.color.accountbutton_start);

        this.selectedGradientStops = new float[2];
        this.selectedGradientStops[0] = 0.0f;
        this.selectedGradientStops[1] = 0.75f;

        // Both gradients run vertically from 0 to buttonHeight and clamp beyond it, matching the
        // button's height.
        normalButtonPaint.setShader(new LinearGradient(0f, 0f, 0f, buttonHeight, this.normalGradientColors, this.normalGradientStops,
                Shader.TileMode.CLAMP));
        normalButtonPaint.setDither(true);
        normalButtonPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        selectedButtonPaint.setShader(new LinearGradient(0f, 0f, 0f, buttonHeight, this.selectedGradientColors, selectedGradientStops,
                Shader.TileMode.CLAMP));
        selectedButtonPaint.setDither(true);
        selectedButtonPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        //
        // ***** Clustering spans
        //
        verticalSpan = verticalPixelSpan * ((2.0f * fovYRadians) / this.screenHeight) / zoomScale;
        horizontalSpan = horizontalPixelSpan * ((2.0 * fovXRadians) / screenWidth) / zoomScale;
        halfHorizontalSpan = horizontalSpan / 2.0;

        //
        // ***** Paint for the name/description text:
        //
        this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.titlePaint.setColor(Color.BLACK);
        this.titlePaint.setTypeface(ARView.boldTypeface);

        this.titlePaint.setTextSize(20.0f);
        this.titlePaint.setAlpha(150);

        //
        // **** Black line paint:
        //
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setColor(Color.BLACK);
        this.linePaint.setStrokeWidth(3.0f);

        //
        // **** Red paint
        //
        this.redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.redPaint.setColor(Color.RED);

        //
        // ***** Paint for bubbles
        //
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(Color.WHITE);
        bubblePaint.setAlpha(155);

        //
        // ***** Paint for the red dots on the points
        //
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(1.0f);

        //
        // ***** Setup paint stuff for the onDraw method for more speed:
        //
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(20.0f);

        largeTextPaint.setAntiAlias(true);
        largeTextPaint.setColor(Color.BLACK);
        largeTextPaint.setStyle(Paint.Style.FILL);
        largeTextPaint.setTextSize(60.0f);

        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setAntiAlias(true);
        whiteStrokePaint.setStrokeWidth(1.0f);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);

        redStrokePaint.setColor(Color.RED);
        redStrokePaint.setAntiAlias(true);
        redStrokePaint.setStrokeWidth(2.0f);
        redStrokePaint.setStyle(Paint.Style.STROKE);

        blueTextPaint.setColor(Color.BLUE);
        blueTextPaint.setTextSize(60);
        blueTextPaint.setTextAlign(Paint.Align.CENTER);

        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Scaled sine and cosine of each half field of view at just past the pointer radius.
        // Example: radius 50 and 25 degrees give 55 * 0.4226 = 23.2 and 55 * 0.9063 = 49.8.
        fovXSinRadius = (float)Math.sin(fovXRadians) * (pointerRadius + 5.0f);
        fovXCosRadius = (float)Math.cos(fovXRadians) * (pointerRadius + 5.0f);
        fovYSinRadius = (float)Math.sin(fovYRadians) * (pointerRadius + 5.0f);
        fovYCosRadius = (float)Math.cos(fovYRadians) * (pointerRadius + 5.0f);
    }

    /**
     * Gradient colors and stops filled in setupPaints before the button shaders are built.
     */
    int[] normalGradientColors;
    float[] normalGradientStops;

    int[] selectedGradientColors;
    float[] selectedGradientStops;
}
