package com.ixsano.geogadtours;

/**
 * Representation of a single node of a tour stop from a XML-based tour catalog file
 * Current node may actually be an advertisement
 */
class TourNode{
	int tourIndex = 0;
	/**
	 * 1-based position within its stop; 0 until the end tag sets it.
	 */
	int order = 0;
	
	// Image properties
	int imageWidth = 0;
	int imageHeight = 0;
	String imageInfo = null;
	
	String audioUrl = null;
	String videoUrl = null;

	/**
	 * -1 means no duration was given.
	 */
	int durationSeconds = -1;
	
	boolean isAd = false;
	int adId = -1;
	
	String mediaType = null;
	String label = null;
	boolean playable = true;
}
