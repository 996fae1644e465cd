package com.ixsano.geogadtours;

/**
 * Populate the favorites list using a separate thread.
 *
 */
class MyFavesRefreshRunnable implements Runnable
{
  final MyFaves activity;

  /**
   * Constructor initializes fields.
   *
   * @param a  current MyFaves activity
   */
  MyFavesRefreshRunnable(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * MyFavesLoaderThread and MyFavesReloaderThread post this runnable through the activity's
   * handler.
   */
  @Override
  public void run()
  {
    // populate the favorites list
    this.activity.populateList();
  }
}
