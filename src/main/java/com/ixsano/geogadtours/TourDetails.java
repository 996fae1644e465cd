package com.ixsano.geogadtours;

/**
 * This class holds the details of a favourite deal: its ids, title, description, expiry and place.
 */
public class TourDetails {
	/**
	 * A value of -1 marks an id, index or rank as not set.
	 */
	int dealId = -1;
	
	int bizPageId = -1;

	int bannerId = -1;

	int campaignId = -1;

	boolean hasExpired = false;

	String title = null;

	String descr = null;

	String expires = null;

	String description = null;

	int rowIndex = -1;

	int typeCode;

	/**
	 * -999.0 lies outside every valid latitude and longitude, so it marks an unknown position.
	 */
	double latitude = -999.0;

	double longitude = -999.0;
}
