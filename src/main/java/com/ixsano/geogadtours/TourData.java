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
	int totalCount = 0;
	int offset = 0;
	int pageNum = 0;
	String searchText = null;
	boolean selected[]= null;
}
