package com.ixsano.geogadtours;

import java.util.List;

/**
 * Holds the list data of a tour
 */
class TourData{
	/**
	 * items and selected stay null until assigned.
	 */
	List items = null;
	int tourId = 0;
	int stopCount = 0;
	int nodeCount = 0;
	String name = null;
	boolean selected[]= null;
}
