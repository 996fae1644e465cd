package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Next Page button on the MyFaveDeal screen.
 *
 */
class MyFaveDealNextClickListener implements View.OnClickListener
{
  final MyFaveDeal activity;

  /**
   * Accept parameters including reference to MyFaveDeal activity.
   *
   * @param a  MyFaveDeal activity for screen with list of Deals
   */
  MyFaveDealNextClickListener(MyFaveDeal a)
  {
    activity = a;
  }

  /**
   * Process click on Next Page button on MyFaveDeal screen.
   * Bring up next page of Deals.
   */
  @Override
  public void onClick(View v)
  {
    // start a new instance at the next page
    MyFaveDeal.launchPage(this.activity, this.activity.pageNum + 1);
    // Finishing after the launch replaces this screen instead of stacking pages, so Back does not
    // return to the previous page.
    this.activity.finish();
  }
}
