package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Next Page button on the MyFaves screen.
 *
 */
class MyFavesNextClickListener implements View.OnClickListener
{
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   *
   * @param a  MyFaves activity for screen with list of favorites
   */
  MyFavesNextClickListener(MyFaves a)
  {
    activity = a;
  }

  /**
   * Process click on Next Page button on MyFaves screen.
   * Bring up next page of favorites.
   */
  @Override
  public void onClick(View v)
  {
    // start a new instance at the next page
    MyFaves.launchPage(this.activity, this.activity.pageNum + 1);
    // Finishing after the launch replaces this screen, so Back does not return to the previous
    // page.
    this.activity.finish();
  }
}
