package com.ixsano.geogadtours;

/**
 * This class holds tour details, for instance, tour id, tour stop id, tour title, image url for the tour stop, title, description.
 */
public class TourDetails {
	/**
	 * A value of -1 marks an id, index or rank as not set.
	 */
	int tourId = -1;
	
	int customTourId = -1;

	int tourStopId = -1;

	int spriteIndex = -1;

	boolean isFree = false;

	String title = null;

	String author = null;

	String imageUrl = null;

	String description = null;

	int distanceRank = -1;

	int typeCode;

	/**
	 * -999.0 lies outside every valid latitude and longitude, so it marks an unknown position.
	 */
	double latitude = -999.0;

	double longitude = -999.0;
}
