package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Previous Page button on the MyFaves screen.
 *
 */
class MyFavesPrevClickListener implements View.OnClickListener
{
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   *
   * @param a  MyFaves activity for screen with list of favorites
   */
  MyFavesPrevClickListener(MyFaves a)
  {
    activity = a;
  }

  /**
   * Process click on Previous Page button on MyFaves screen.
   * Bring up previous page of favorites.
   */
  @Override
  public void onClick(View v)
  {
    // start a new instance at the previous page
    MyFaves.launchPage(this.activity, this.activity.pageNum - 1);
    // Finishing after the launch replaces this screen, so Back does not step through earlier
    // pages.
    this.activity.finish();
  }
}
