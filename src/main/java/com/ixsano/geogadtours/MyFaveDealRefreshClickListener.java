package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Remove Selected button on the MyFaveDeal screen.
 *
 */
class MyFaveDealRefreshClickListener implements View.OnClickListener
{
  final MyFaveDeal activity;

  /**
   * Accept parameters including reference to MyFaveDeal activity.
   *
   * @param a  MyFaveDeal activity for screen with list of Deals
   */
  MyFaveDealRefreshClickListener(MyFaveDeal a)
  {
    activity = a;
  }

  /**
   * Process click on Remove Selected button on MyFaveDeal screen.
   * Confirm removal of Deals from favorites.
   */
  @Override
  public void onClick(View v)
  {
    // This click starts no removal. confirmRemove decides whether any removal happens, whatever
    // the class name suggests.
    this.activity.confirmRemove();
  }
}
