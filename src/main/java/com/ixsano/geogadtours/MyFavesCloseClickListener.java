package com.ixsano.geogadtours;

import android.view.View;

/**
 * Handle click on Done button on the MyFaves screen.
 *
 */
class MyFavesCloseClickListener implements View.OnClickListener
{
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   * 
   * @param a  MyFaves activity for screen with list of tours and tour stops
   */
  MyFavesCloseClickListener(MyFaves a)
  {
    this.activity = a;
  }
  
  /**
   * Process click on Done button on MyFaves screen.
   * Return to previous screen by finishing current activity.
   */
  @Override
  public void onClick(View v)
  {
    // Nothing is saved here, and no running load or remove task is cancelled. Finishing simply
    // leaves the screen.
    this.activity.finish();
  }
}
