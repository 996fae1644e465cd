package com.ixsano.geogadtours;

/**
 * Representation of a single location / POI entry from a XML-based tour catalog file
 * 
 * Some stops are advertisements
 */
class StopInfo{
	/**
	 * -999 marks a coordinate that was not supplied.
	 */
	float lat = -999f;
	float lon = -999f;
	String jpgUrl = null;
	String title = null;
	boolean isAdStop = false;
	int adStopId = -1;
	int tourId = -1;
	int categoryId = -1;
	int tourStopId = -1;
	int position = 0;
	/**
	 * -1 until the stop's end tag stores its node count.
	 */
	int nodeTotal = -1;
	String mediaType = null;
	String go2Url = null;
	int go2BizPage = -1;
	int campaignId = -1;
	String callback = null;
	int adBlock = -1;
	int adOrder = -1;
}
