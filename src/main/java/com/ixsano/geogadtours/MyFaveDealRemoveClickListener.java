package com.ixsano.geogadtours;

import android.content.DialogInterface;

/**
 * Handle click on Remove Selected button on the MyFaveDeal screen.
 *
 */
class MyFaveDealRemoveClickListener implements DialogInterface.OnClickListener
{
  final MyFaveDeal activity;

  /**
   * Accept parameters including reference to MyFaveDeal activity.
   *
   * @param a  MyFaveDeal activity for screen with list of Deals
   */
  MyFaveDealRemoveClickListener(MyFaveDeal a)
  {
    activity = a;
  }

  /**
   * Process click on Remove Selected button on MyFaveDeal screen.
   * Remove Deals from favorites.
   */
  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    // The dialog closes before the task starts. selectedIds is read at click time and sent as one
    // string, which the task sends as "ids" unless it is exactly "AllExpired".
    dialog.cancel();
    //start the task to remove the favorites for selected Deals
    this.activity.removeTask = new MyFaveDealRemoveTask(this.activity).execute(new String[]{this.activity.selectedIds});
  }
}
