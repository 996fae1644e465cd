package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Clear All button on the MyFaveDeal screen.
 *
 */
class MyFaveDealClearAllClickListener implements View.OnClickListener
{
  /**
   * The "AllExpired" marker sent on click is the exact value MyFaveDealRemoveTask checks for to
   * request removal by type instead of by a list of IDs.
   */
  final MyFaveDeal activity;

  /**
   * Accept parameters including reference to MyFaveDeal activity.
   *
   * @param a  MyFaveDeal activity for screen with list of Deals
   */
  MyFaveDealClearAllClickListener(MyFaveDeal a)
  {
    activity = a;
  }

  /**
   * Process click on Clear All button on MyFaveDeal screen.
   * Remove all expired Deals from favorites.
   */
  @Override
  public void onClick(View v)
  {
    //start the task to remove the favorites for all expired Deals
    this.activity.removeTask = new MyFaveDealRemoveTask(this.activity).execute(new String[]{"AllExpired"});
  }
}
