package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Previous Page button on the MyFaveDeal screen.
 *
 */
class MyFaveDealPrevClickListener implements View.OnClickListener
{
  final MyFaveDeal activity;

  /**
   * Accept parameters including reference to MyFaveDeal activity.
   *
   * @param a  MyFaveDeal activity for screen with list of Deals
   */
  MyFaveDealPrevClickListener(MyFaveDeal a)
  {
    activity = a;
  }

  /**
   * Process click on Previous Page button on MyFaveDeal screen.
   * Bring up previous page of Deals.
   */
  @Override
  public void onClick(View v)
  {
    // start a new instance at the previous page
    MyFaveDeal.launchPage(this.activity, this.activity.pageNum - 1);
    // Finishing after the launch replaces this screen instead of stacking pages, so Back does not
    // step through earlier pages.
    this.activity.finish();
  }
}
