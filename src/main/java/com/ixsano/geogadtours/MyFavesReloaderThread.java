package com.ixsano.geogadtours;

/**
 * Load the favorites list in a separate thread.
 *
 */
class MyFavesReloaderThread extends Thread
{
  final MyFaves activity;

  /**
   * Constructor initializes fields and parent class.
   *
   * @param a  current MyFaves activity
   */
  MyFavesReloaderThread(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * The work is done in refreshRunnable, posted through the handler, and not on this thread.
   */
  @Override
  public void run()
  {
    // populate the favorites list through the handler
    this.activity.handler.post(this.activity.refreshRunnable);
  }
}
