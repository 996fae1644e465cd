package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Remove Selected button on the MyFaves screen.
 *
 */
class MyFavesRefreshClickListener implements View.OnClickListener
{
  /**
   * The click only calls prepareRemoval to gather the selected IDs. No server request starts here,
   * and nothing is refreshed despite the class name.
   */
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   *
   * @param a  MyFaves activity for screen with list of tour stops
   */
  MyFavesRefreshClickListener(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * Process click on Remove Selected button on MyFaves screen.
   * Compile IDs of favorites for removal.
   */
  @Override
  public void onClick(View v)
  {
	// prepare the selected favorites for removal
	this.activity.prepareRemoval();
  }
}
