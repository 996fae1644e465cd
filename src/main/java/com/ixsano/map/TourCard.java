/*
 * Renders one tour marker as a textured quad in an OpenGL ES 1.x scene and tests whether a
 * direction vector points at it. One of the two content setters stores the text, photo, bearing
 * and pitch and derives where the quad sits. buildTexture then paints the card onto a 256x128
 * bitmap with Canvas and uploads it as the texture named in textureIds. draw places the quad with
 * the bearing, the derived offsets and the tilt, and binds that texture, so buildTexture has to
 * run on the GL thread before draw, and again after content or pressed changes. hitTest works from
 * the same bearing and pitch, in radians, that the setters store.
 */
package com.ixsano.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Tour marker renderer.
 * The marker card is drawn as a 3D textured quad tilted towards the camera.
 */
public class TourCard {

    /**
     * Shared by every instance: title and headline are bold sans-serif, body text is normal
     * sans-serif.
     */
    protected static final Typeface titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    protected static final Typeface bodyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    protected static final Typeface headlineTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    private final String shape = "Square";

    /**
     * Sizes are in bitmap pixels and are read only by the constructor, so changing them afterwards
     * does not change the paints.
     */
    protected float titleTextSize = 18.0f;
    protected float bodyTextSize = 15.0f;
    protected float headlineTextSize = 16.0f;

    protected int textColor = Color.WHITE;
    /**
     * Vertical space between the title baseline and the thumbnail's top edge, giving thumbnailY =
     * 10 + 25 = 35.
     */
    private float titleGap = 10.0f;
    private float thumbnailGap = 6.0f;
    /**
     * Photos and fallback images are scaled to 80x80 pixels; drawn at y 35, the thumbnail ends at
     * y 115, inside the inner background, which ends at 123.
     */
    private float thumbnailHeight = 80;
    private float thumbnailWidth = 80;

    // Default quad vertices.
    private float[] quadVertices = {
            -3.0f, -1.0f, 0.0f,
            -3.0f,  1.0f, 0.0f,
            3.0f, -1.0f, 0.0f,
            3.0f,  1.0f, 0.0f
    };

    // Texture coordinate data.
    // The coordinates define a top-left oriented texture vertex.
    private float quadTexCoords[] = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };

    /**
     * Receives the GL texture name from glGenTextures in buildTexture; it stays 0 until then.
     */
    private int[] textureIds = new int[1];

    /**
     * Bitmap size in pixels; both are powers of two, as OpenGL ES 1.x textures expect.
     */
    int cardWidth = 256;
    int cardHeight = 128;

    /**
     * The background is inset 5 px on every side, so a 5 px ring of borderPaint shows around it.
     */
    private float innerInset = 5.0f;
    private float innerRadius = 5.0f;

    /**
     * Baselines are y positions in the 128-pixel-high bitmap: title row, two body rows, then a
     * footer row.
     */
    private float titleBaseline = 25.0f;
    private float line1Baseline = 60.0f;
    private float line2Baseline = 90.0f;
    private float footerBaseline = 113.0f;

    /**
     * Left margin for the title and thumbnail, right margin via rightX, and the corner radius of
     * the outer border.
     */
    private float padding = 10.0f;

    /**
     * These fields are initialised in declaration order from earlier initial values: thumbnailX =
     * 10, thumbnailY = 35, textX = 10 + 80 + 6 = 96, rightX = 256 - 10 = 246, centerX = 96 + 150 /
     * 2 = 171.
     */
    private float thumbnailX = padding;
    private float thumbnailY = titleGap + titleBaseline;

    private float textX = thumbnailX + thumbnailWidth + thumbnailGap;
    private float rightX = cardWidth - padding;
    private float centerX = textX + (rightX - textX) / 2.0f;

    /**
     * Longer strings are cut to one less than the limit, trimmed and given "...".
     */
    private int titleMaxLength = 25;
    private int subtitleMaxLength = 18;
    private int lineMaxLength = 24;

    /**
     * buildTexture gives the background a fresh gradient shader and the border a fresh colour on
     * each call, chosen by detailed and pressed.
     */
    Paint backgroundPaint = new Paint();
    Paint borderPaint = new Paint();

    /**
     * Set to all-zero ARGB in the constructor.
     */
    Paint clearPaint = new Paint();
    int shadowColor = Color.BLACK;

    Paint titlePaint = new Paint();
    Paint bodyPaint = new Paint();
    Paint centerPaint = new Paint();
    Paint rightPaint = new Paint();
    Paint headlinePaint = new Paint();

    /**
     * Read only by buildTexture, so a change shows after the texture is rebuilt.
     */
    public boolean pressed = false;
    /**
     * Set to true only by setDetailedContent and never set back, so it selects the detailed layout
     * and colours from then on.
     */
    private boolean detailed = false;

    /**
     * Direct, native-order buffers filled once in the constructor and passed to glVertexPointer
     * and glTexCoordPointer in draw.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * buildTexture replaces title with its shortened form, so a later rebuild works on the
     * shortened text.
     */
    String title = null;
    private String subtitle = null;
    private String expiresText = null;
    private String distanceText = null;
    private String mediaType = null;
    private String badgeText = null;
    private String description = null;
    /**
     * Degrees are used by draw; the radian copies are used by hitTest.
     */
    private float bearing = 0;
    private float bearingRad = 0;
    private float pitch = 0;
    private float pitchRad = 0;
    /**
     * Kept when a setter receives null; buildTexture replaces it with its 80x80 scaled copy.
     */
    private Bitmap photo = null;

    /**
     * Placement inputs for the setters: offsetY = 12·cos(pitch), offsetZ = 12·sin(pitch) - 9.
     */
    float orbitRadius = 12.0f;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    float offsetZ = 0.0f;
    float heightOffset = -9.0f;
    float tiltAngle = 0;


    /**
     * Decoded from resources inside buildTexture; the three media icons are decoded only on the
     * compact path.
     */
    Bitmap thumbnail;
    Bitmap audioIcon;
    Bitmap mixedIcon;
    Bitmap videoIcon;

    /**
     * Result of the last hitTest; hitError is nonzero only after a hit.
     */
    private boolean hit = false;

    public float hitError = 0.0f;


    public TourCard() {

        // Four bytes per float; GL reads these arrays from native memory, so the buffers are
        // direct and in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        // put advances the position to the end, so it is reset to 0 next, letting GL read from the
        // first value.
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).position(0);

        byteBuffer = ByteBuffer.allocateDirect(quadTexCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(quadTexCoords);
        ((Buffer) texCoordBuffer).position(0);

        clearPaint.setARGB(0, 0, 0, 0);

        // The five paints differ only in typeface, size and alignment; each has a 2 px black
        // shadow offset 2 px right and down.
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(titleTypeface);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(textColor);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setShadowLayer(2.0f, 2.0f, 2.0f, shadowColor);

        bodyPaint.setAntiAlias(true);
        bodyPaint.setTypeface(bodyTypeface);
        bodyPaint.setTextSize(bodyTextSize);
        bodyPaint.setColor(textColor);
        bodyPaint.setTextAlign(Paint.Align.LEFT);
        bodyPaint.setShadowLayer(2.0f, 2.0f, 2.0f, shadowColor);

        // Centred text is anchored at the x it is drawn at, as with the badge at centerX.
        centerPaint.setAntiAlias(true);
        centerPaint.setTypeface(bodyTypeface);
        centerPaint.setTextSize(bodyTextSize);
        centerPaint.setColor(textColor);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setShadowLayer(2.0f, 2.0f, 2.0f, shadowColor);

        // Right-aligned text ends at its anchor x, so distance and expiry strings finish at rightX
        // = 246.
        rightPaint.setAntiAlias(true);
        rightPaint.setTypeface(bodyTypeface);
        rightPaint.setTextSize(bodyTextSize);
        rightPaint.setColor(textColor);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setShadowLayer(2.0f, 2.0f, 2.0f, shadowColor);

        headlinePaint.setAntiAlias(true);
        headlinePaint.setTypeface(headlineTypeface);
        headlinePaint.setTextSize(headlineTextSize);
        headlinePaint.setColor(textColor);
        headlinePaint.setTextAlign(Paint.Align.CENTER);
        headlinePaint.setShadowLayer(2.0f, 2.0f, 2.0f, shadowColor);
    }

    /**
     * Selects the detailed layout for good and derives the same placement as setCompactContent;
     * for example, pitch 0 gives tiltAngle 90, offsetY 12 and offsetZ -9.
     */
    public void setDetailedContent(String title, String description, String expiresText, String distanceText, float bearing, float pitch, Bitmap photo) {
        detailed = true;
        this.title = title;
        this.description = description;
        this.expiresText = expiresText;
        this.distanceText = distanceText;
        this.bearing = bearing;
        this.bearingRad = (float) Math.toRadians(this.bearing);
        this.pitch = pitch;
        this.pitchRad = (float) Math.toRadians(this.pitch);
        if (photo != null) {
            this.photo = photo;
        }
        // The tilt grows as the pitch moves away from 90: pitch 90 gives 0, pitch 30 gives 60,
        // pitch 0 gives 90.
        this.tiltAngle = Math.abs(this.pitch - 90.0f);
        // At pitch 90, cos is about 0 and sin is 1, so offsetY ≈ 0 and offsetZ = 12 - 9 = 3.
        this.offsetY = this.orbitRadius * (float) Math.cos(this.pitchRad);
        this.offsetZ = (this.orbitRadius * (float) Math.sin(this.pitchRad)) + this.heightOffset;
    }

    /**
     * Leaves detailed and description untouched, so after setDetailedContent the detailed layout
     * still applies.
     */
    public void setCompactContent(String title, String subtitle, String expiresText, String distanceText, String mediaType, String badgeText, float bearing, float pitch, Bitmap photo) {
        this.title = title;
        this.subtitle = subtitle;
        this.expiresText = expiresText;
        this.distanceText = distanceText;
        this.mediaType = mediaType;
        this.badgeText = badgeText;
        this.bearing = bearing;
        this.bearingRad = (float) Math.toRadians(this.bearing);
        this.pitch = pitch;
        this.pitchRad = (float) Math.toRadians(this.pitch);
        if (photo != null) {
            this.photo = photo;
        }
        this.tiltAngle = Math.abs(this.pitch - 90.0f);
        this.offsetY = this.orbitRadius * (float) Math.cos(this.pitchRad);
        this.offsetZ = (this.orbitRadius * (float) Math.sin(this.pitchRad)) + this.heightOffset;
    }

    /**
     * Draw the marker card on to the GL Surface.
     */
    public void draw(GL10 gl) {

        // Save the current matrix.
        gl.glPushMatrix();

        // Rotate camera orientation.
        gl.glRotatef(this.bearing, 0.0f, 0.0f, -1.0f);

        // Apply the offset between the view and the marker position.
        gl.glTranslatef(0.0f, this.offsetY, (-1.0f * this.offsetZ));

        // Tilt quad towards the camera.
        gl.glRotatef(this.tiltAngle, 1.0f, 0.0f, 0.0f);

        // Bind the previously generated texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        // Point to our buffers
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Each vertex is tilted about x, then moved by offsetY and -offsetZ, then turned by
        // bearing about -z; glDrawArrays reads positions and texture coordinates from the two
        // buffers, and the 12 vertex floats / 3 = 4 vertices form a two-triangle strip.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Set the face rotation
        gl.glFrontFace(GL10.GL_CW);

        // Set the vertex pointer of the quad to the vertex buffer.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        // Set the texture coordinate pointer of the quad to the texture coordinate buffer.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        // Draw the quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, quadVertices.length / 3);

        // Disable the client state before leaving.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Both arrays are disabled again, so later draws do not read these buffers unless they set
        // their own pointers.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Restore the previous matrix.
        gl.glPopMatrix();
    }

    /**
     * Build the texture map for the card.
     */

    public void buildTexture(GL10 gl, Context context) {

        // A new bitmap is made on every call and recycled once its pixels are uploaded.
        Bitmap cardBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cardBitmap);

        // Each gradient runs vertically from y 128 (first colour) to y 0 (second colour); pressed
        // cards use one colour at both ends, which gives a flat fill.
        if (detailed) {
            if (pressed) {
                Shader gradient = new LinearGradient(128, 128, 128, 0, context.getResources().getColor(R.color.accountbutton_start), context.getResources().getColor(R.color.accountbutton_start), Shader.TileMode.CLAMP);
                backgroundPaint.setDither(true);
                backgroundPaint.setShader(gradient);
                borderPaint.setARGB(210, 244, 35, 1);
            } else {
                Shader gradient = new LinearGradient(128, 128, 128, 0, context.getResources().getColor(R.color.accountbutton_end), context.getResources().getColor(R.color.accountbutton_start), Shader.TileMode.CLAMP);
                backgroundPaint.setDither(true);
                backgroundPaint.setShader(gradient);
                borderPaint.setARGB(210, 244, 35, 1);
            }
        } else {
            if (pressed) {
                // Compact pressed: flat 0xff999999 with a light grey border; unpressed runs from
                // 0xff555555 at the bottom to 0xff999999 at the top with a white border.
                Shader gradient = new LinearGradient(128, 128, 128, 0, 0xff999999, 0xff999999, Shader.TileMode.CLAMP);
                backgroundPaint.setDither(true);
                backgroundPaint.setShader(gradient);
                borderPaint.setARGB(210, 200, 200, 200);
            } else {
                Shader gradient = new LinearGradient(128, 128, 128, 0, 0xff555555, 0xff999999, Shader.TileMode.CLAMP);
                backgroundPaint.setDither(true);
                backgroundPaint.setShader(gradient);
                borderPaint.setARGB(210, 255, 255, 255);
            }
            // Decoded on each compact rebuild for use by the media-type rows below.
            audioIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tour_type_audio_red);
            mixedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tour_type_both_red);
            videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tour_type_video_red);
        }


        // Clear the card, then draw the rounded border and the inner background.
        canvas.drawRect(new RectF(0, 0, cardWidth, cardHeight), clearPaint);
        // The outer rounded rectangle, radius 10, fills the whole bitmap with the border colour;
        // the inner one, inset 5 px with radius 5, paints over it with the gradient.
        RectF outerRect = new RectF(0, 0, cardWidth, cardHeight);
        canvas.drawRoundRect(outerRect, padding, padding, borderPaint);
        RectF innerRect = new RectF(innerInset, innerInset, cardWidth - innerInset, cardHeight - innerInset);
        canvas.drawRoundRect(innerRect, innerRadius, innerRadius, backgroundPaint);


        // Load thumbnail data
        if (photo != null) {
            // The stored photo is replaced by its scaled copy, and the rounded result is drawn at
            // (10, 35).
            photo = Bitmap.createScaledBitmap(photo, (int) thumbnailWidth, (int) thumbnailHeight, true);
            canvas.drawBitmap(AppHelper.getRoundedCornerBitmap(photo), thumbnailX , thumbnailY, null);
        } else {
            // Without a photo, the fallback image depends on the layout and is scaled and rounded
            // the same way.
            if (detailed) {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default);
                thumbnail = Bitmap.createScaledBitmap(thumbnail, (int) thumbnailWidth, (int) thumbnailHeight, true);
                canvas.drawBitmap(AppHelper.getRoundedCornerBitmap(thumbnail), thumbnailX , thumbnailY, null);
            } else {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen100img);
                thumbnail = Bitmap.createScaledBitmap(thumbnail, (int) thumbnailWidth, (int) thumbnailHeight, true);
                canvas.drawBitmap(AppHelper.getRoundedCornerBitmap(thumbnail), thumbnailX , thumbnailY, null);
            }
        }

        if(title != null) {
            // Example: a 30-character title keeps its first 24 characters, trimmed, plus "...", so
            // it is drawn at up to 27 characters.
            if (title.length() > titleMaxLength) {
                title = title.substring(0, (titleMaxLength - 1)).trim();
                title += "...";
            }
            // Drawn from x = 10 at baseline 25, spanning the card above the thumbnail.
            canvas.drawText(title, padding, titleBaseline, titlePaint);
        }

        if (detailed) {
            if (description != null) {
                String line1 = null;
                String line2 = null;
                // Wraps at a space within the first 23 characters; for a 40-character description
                // with a space at index 18, line1 is characters 0–17 and line2 the trimmed rest,
                // with no ellipsis since 40 is not more than 18 + 24; with no space found, line1
                // is the 23-character prefix and line2 stays null.
                if (description.length() > lineMaxLength) {
                    line1 = description.substring(0, (lineMaxLength - 1));
                    int pos = line1.lastIndexOf(" ");
                    if (pos > 0) {
                        line1 = description.substring(0, pos);
                        if (description.length() > (pos + lineMaxLength)) {
                            line2 = description.substring(pos).trim();
                            if (line2.length() > lineMaxLength) {
                                line2 = line2.substring(0, (lineMaxLength - 1)).trim();
                                line2 += "...";
                            }
                        } else {
                            line2 = description.substring(pos).trim();
                        }
                    }
                }
                // line1 is still null only when the description fits within 24 characters, so it
                // is drawn whole.
                if (line1 == null) {
                    line1 = description;
                }
                if (line1 != null) {
                    canvas.drawText(line1, textX, line1Baseline, bodyPaint);
                }
                if (line2 != null) {
                    canvas.drawText(line2, textX, line2Baseline, bodyPaint);
                }
            }

            if (expiresText != null) {
                // The expiry text gets a label from string resources and sits left at textX, while
                // the distance is right-aligned at rightX on the same footer baseline.
                canvas.drawText(context.getString(R.string.expires_short_label) + " " + expiresText, textX, footerBaseline, bodyPaint);
            }
            if (distanceText != null) {
                canvas.drawText(distanceText, rightX, footerBaseline, rightPaint);
            }
        } else  {
            // With a badge, subtitle and expiry use the first body row, icon and distance the
            // second, and the badge is centred at x 171 on the footer; without one, these move
            // down a row and there is no badge.
            if (badgeText != null) {
                if (subtitle != null) {
                    // Same truncation as the title with an 18-character limit: 17 characters,
                    // trimmed, plus "...", written back to the field.
                    if (subtitle.length() > subtitleMaxLength) {
                        subtitle = subtitle.substring(0, (subtitleMaxLength - 1)).trim();
                        subtitle += "...";
                    }
                    canvas.drawText(subtitle, textX, line1Baseline, bodyPaint);
                }

                if (expiresText != null) {
                    canvas.drawText(expiresText, rightX, line1Baseline, rightPaint);
                }

                if (mediaType != null) {
                    if ("audio".equalsIgnoreCase(mediaType)) {
                        // The icon is centred on the row's baseline, with its top at baseline
                        // minus half its height (integer division); media types other than audio,
                        // mixed or video, in any case, draw no icon.
                        canvas.drawBitmap(audioIcon, textX, line2Baseline - (audioIcon.getHeight() / 2), null);
                    } else if ("mixed".equalsIgnoreCase(mediaType)) {
                        canvas.drawBitmap(mixedIcon, textX, line2Baseline - (mixedIcon.getHeight() / 2), null);
                    } else if ("video".equalsIgnoreCase(mediaType)) {
                        canvas.drawBitmap(videoIcon, textX, line2Baseline - (videoIcon.getHeight() / 2), null);
                    }
                }

                if (distanceText != null) {
                    canvas.drawText(distanceText, rightX, line2Baseline, rightPaint);
                }
                canvas.drawText(badgeText, centerX, footerBaseline, headlinePaint);
            } else {
                if (subtitle != null) {
                    if (subtitle.length() > subtitleMaxLength) {
                        subtitle = subtitle.substring(0, (subtitleMaxLength - 1)).trim();
                        subtitle += "...";
                    }
                    canvas.drawText(subtitle, textX, line2Baseline, bodyPaint);
                }
                if (expiresText != null) {
                    canvas.drawText(expiresText, rightX, line2Baseline, rightPaint);
                }
                if (mediaType != null) {
                    if ("audio".equalsIgnoreCase(mediaType)) {
                        canvas.drawBitmap(audioIcon, textX, footerBaseline - (audioIcon.getHeight() / 2), null);
                    } else if ("mixed".equalsIgnoreCase(mediaType)) {
                        canvas.drawBitmap(mixedIcon, textX, footerBaseline - (mixedIcon.getHeight() / 2), null);
                    } else if ("video".equalsIgnoreCase(mediaType)) {
                        canvas.drawBitmap(videoIcon, textX, footerBaseline - (videoIcon.getHeight() / 2), null);
                    }
                }
                if (distanceText != null) {
                    canvas.drawText(distanceText, rightX, footerBaseline, rightPaint);
                }
            }
        }

        // Generate texture name.
        gl.glGenTextures(1, textureIds, 0);

        // Bind texture name.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        // Minification filter.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        // Magnification filter.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // WRAP along S axis.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);

        // WRAP along T axis.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        // Use Android GLUtils to specify a two-dimensional texture image from our bitmap
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, cardBitmap, 0);

        // texImage2D has already copied the pixels into GL, so the bitmap's memory can be
        // released.
        cardBitmap.recycle();
    }


    /**
     * Checks whether the given direction vector falls on this card.
     * On a hit, hitError holds how far the vector is from the card's centre.
     */
    public boolean hitTest(float[] touchPoint) {
        // Cleared first, so a null vector or an early rejection returns false with hitError 0.
        this.hit = false;
        this.hitError = 0.0f;

        if (touchPoint != null) {
            // tempZ is the card's vertical component, -sin(pitch), raised by 0.1; the vector is
            // rejected unless its z shares tempZ's sign or both are within 0.2 of zero, and unless
            // the two differ by at most 0.1. At pitch 0, tempZ is 0.1: z = 0.05 passes, while z =
            // -0.05 passes the sign test but differs by 0.15 and fails.
            float tempZ = -(float) Math.sin(this.pitchRad) + 0.1f;
            if (!((tempZ >= 0.0f && touchPoint[2] >= 0.0f) || (tempZ < 0.0f && touchPoint[2] < 0.0f) || (Math.abs(tempZ) < 0.2 && Math.abs(touchPoint[2]) < 0.2))
                    || (Math.abs(tempZ - touchPoint[2]) > 0.1)) {
                return false;
            }

            // From here tempZ holds the vertical difference, which is reused in hitError.
            tempZ = tempZ - touchPoint[2];
            float tx = touchPoint[0];
            float ty = touchPoint[1];

            // Horizontal components of the card's direction; at bearing 90 and pitch 0, placeX = 1
            // and placeY ≈ 0.
            float cosPitch = (float) Math.cos(this.pitchRad);
            float placeX = (float) (cosPitch * Math.sin(this.bearingRad));
            float placeY = (float) (cosPitch * Math.cos(this.bearingRad));

            tx = tx - placeX;
            ty = ty - placeY;

            // Rotating the offset by the bearing makes xx measure sideways across the card and yy
            // measure along the line toward it. For bearing 0, xx = tx and yy = ty.
            float xx = (float) (tx * Math.cos(this.bearingRad) - ty * Math.sin(this.bearingRad));
            float yy = (float) (tx * Math.sin(this.bearingRad) + ty * Math.cos(this.bearingRad));

            // Bounds are exclusive: within 0.25 to either side and 0.2 along the direction; xx =
            // 0.3 misses even when yy is 0.
            if ((xx > -0.25 && xx < 0.25) && (yy > -0.2 && yy < 0.2)) {
                this.hit = true;
            }

            if (this.hit) {
                // Sum of the absolute sideways, along and vertical differences; the nearer the
                // vector is to the card's direction, the smaller the value.
                this.hitError = Math.abs(xx) + Math.abs(yy) + Math.abs(tempZ);
            }
        }
        return this.hit;
    }
}
