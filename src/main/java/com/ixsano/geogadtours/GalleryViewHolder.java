/*
 * Per-row holder keeping a gallery cell's title and image views, its adapter, and the sprite file
 * name last shown, or null when none.
 */
package com.ixsano.geogadtours;

import android.widget.ImageView;
import android.widget.TextView;

class GalleryViewHolder{
	TextView title;
	ImageView image;
	final MpGalleryAdapter adapter;
	String imageName;
	GalleryViewHolder(MpGalleryAdapter a){
		this.adapter = a;
		this.imageName = null;
	}
}
