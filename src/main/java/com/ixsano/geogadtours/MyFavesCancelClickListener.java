package com.ixsano.geogadtours;

import android.content.DialogInterface;

/**
 * Handle click on Cancel button in confirmation dialog for item removal on the MyFaves screen.
 *
 */
class MyFavesCancelClickListener implements DialogInterface.OnClickListener
{
  /**
   * The activity reference is kept, but onClick does not use it.
   */
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   *
   * @param a  MyFaves activity for screen with list of favorite tours and tour stops
   */
  MyFavesCancelClickListener(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * Process click on Cancel button in confirmation dialog box on MyFaves screen.
   * Close the confirmation dialog and do nothing so that no favorites are removed.
   */
  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    // Only the dialog is closed. No task starts, and the activity's ID fields are left unchanged.
    dialog.cancel();
  }
}
