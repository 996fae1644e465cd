package com.ixsano.geogadtours;

/**
 * One section of the player's gallery: its picture URL, title and position in the section list.
 * The selected flag is not kept here; MpGalleryAdapter holds the selection in its own array.
 */
class GalleryItem {
	String imageUrl = null;
	String title = null;
	int index = -1;
	
	GalleryItem(String imageUrl, String title, boolean selected, int index) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.index = index;
	}
}
