/*
 * Makes a copy of a bitmap tilted by a small random angle, with a white 3-pixel outline around it.
 * The copy is drawn onto a new ARGB_8888 bitmap that is just big enough to hold the rotated
 * picture.
 */
package com.ixsano.geogadtours;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

final class BitmapRotator {
    private static boolean flipped = true; 
	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		strokePaint.setStrokeWidth(3);
		strokePaint.setStyle(Paint.Style.STROKE); //outlines only
		strokePaint.setColor(0xFFFFFFFF);
	}
	
    static Bitmap rotateRandomly(Bitmap cb, Random generator) {
    	// The tilt is between 2.5 and 12 degrees. The static flipped flag swaps the sign on each
    	// call, so successive images lean opposite ways.
    	float angle = (2.5f + 9.5f*generator.nextFloat()) * (flipped ? 1 : -1);
		flipped = !flipped;
		double radians = Math.toRadians(angle); 
		int w = cb.getWidth();
		int h = cb.getHeight();
		double cosine = Math.abs(Math.cos(radians)), sine = Math.abs(Math.sin(radians));
		int stroke = 3;
		float fwb = w+2*stroke, fhb = h+2*stroke;
		// This is the bounding box of the outlined rectangle after rotation, truncated to int. For
		// example, a 100x50 bitmap becomes 106x56 with its outline, and at 10 degrees that gives
		// 114x73.
		int neww = (int)(cosine*fwb + sine*fhb), newh = (int)(sine*fwb + cosine*fhb);
		// These margins centre the original image inside the larger canvas, so rotating about the
		// canvas centre keeps the image in the middle.
		float m3 = (neww-w)/2f, m4 = (newh-h)/2f;
		Bitmap cb2 = Bitmap.createBitmap(neww, newh, Bitmap.Config.ARGB_8888);
		Canvas cnv = new Canvas(cb2);
		cnv.rotate(angle, neww/2f, newh/2f);
		cnv.drawBitmap(cb, m3, m4, bitmapPaint);
		cnv.drawRect(m3, m4, w+m3, h+m4, strokePaint);
		cnv.scale(0.5f, 0.5f, neww/2f, newh/2f);
		return cb2;
    }
}
