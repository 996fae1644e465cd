package com.ixsano.geogadtours;

/**
 * Post the favorites list refresh from a separate thread.
 *
 */
class MyFavesLoaderThread extends Thread
{
  final MyFaves activity;

  /**
   * Constructor initializes fields and parent class.
   *
   * @param a  current MyFaves activity
   */
  MyFavesLoaderThread(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * This thread only posts refreshRunnable, so populateList runs wherever the handler dispatches
   * it and not on this thread.
   */
  @Override
  public void run()
  {
    // populate the favorites list through the handler
    this.activity.handler.post(this.activity.refreshRunnable);
  }
}
