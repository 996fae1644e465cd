package com.ixsano.geogadtours;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The compass of the map screen: a small rose turned so that its north arrow points north while
 * the device faces the given heading (degrees clockwise from north).
 */
public class CompassView extends View {

	private float heading = 0.0f;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint southPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2.0f);
		northPaint.setColor(Color.RED);
		southPaint.setColor(Color.WHITE);
	}

	/**
	 * Heading of the device in degrees; the caller invalidates the view afterwards.
	 */
	public void setHeading(float heading) {
		this.heading = heading;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		float radius = Math.min(cx, cy) - 2.0f;
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy, radius, circlePaint);
		canvas.save();
		// the rose turns against the heading, so north stays north
		canvas.rotate(-heading, cx, cy);
		float half = radius / 4.0f;
		Path north = new Path();
		north.moveTo(cx, cy - radius);
		north.lineTo(cx - half, cy);
		north.lineTo(cx + half, cy);
		north.close();
		canvas.drawPath(north, northPaint);
		Path south = new Path();
		south.moveTo(cx, cy + radius);
		south.lineTo(cx - half, cy);
		south.lineTo(cx + half, cy);
		south.close();
		canvas.drawPath(south, southPaint);
		canvas.restore();
	}
}
