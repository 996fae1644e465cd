/*
 * Plain holder of package-visible fields for one tour stop. Each field starts at a default, such
 * as -1, -999, null, false or true, until code sets it.
 */
package com.ixsano.geogadtours;

public class TourStopInfo {

	public TourStopInfo() {
	}

	String title = null;
	String subtitle = null;
	String url = null;
	String imagePath = null;
	boolean selected = false;
	int tourId = -1;
	int customTourId = -1;
	int tourStopId = -1;
	int index = -1;
	/**
	 * Latitude starts at -1, while longitude and altitude start at -999.
	 */
	double latitude = -1;
	double longitude = -999;
	double altitude = -999;
	int minValue = -99999999;
	int maxValue = -99999999;
	String address = null;
	String phone = null;
	String email = null;
	int rank = -1;
	boolean visible = true;
	boolean expired = false;
	boolean featured = false;
	String code = null;
	String label = null;
	String note = null;
	String webUrl = null;
	int level = -1;
	boolean active = true;
	double price = 0;
	String currency = "USD";
}
