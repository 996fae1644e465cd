package com.ixsano.geogadtours;

import android.content.DialogInterface;

/**
 * Handle click on Remove button in info dialog for a tour on the MyFaves screen.
 *
 */
class MyFavesUpdateClickListener implements DialogInterface.OnClickListener
{
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   *
   * @param a  MyFaves activity for screen with list of favorite tours and tour stops
   */
  MyFavesUpdateClickListener(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * Process click on Remove button in info dialog for a tour on MyFaves screen.
   * Remove favorites for tour, custom tours associated with tour, and tour stops for tour.
   */
  @Override
  public void onClick(DialogInterface dialog, int id)
  {
	dialog.cancel();
    // The slots are ordered tours, custom tours, then tour stops, and RemoveFavesTask receives
    // them in that order.
    String[] removeIds = new String[3];
    //Fetch the IDs we need to remove and start the background task to remove them from favorites
    removeIds[0] = this.activity.tourIds;
    removeIds[1] = this.activity.customTourIds;
    removeIds[2] = this.activity.tourStopIds;
    // The new task replaces removeTask. The ID fields are read when Remove is clicked, not when
    // the dialog was built.
    this.activity.removeTask = new RemoveFavesTask(this.activity).execute(removeIds);
  }
}
