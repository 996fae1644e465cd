package com.ixsano.geogadtours;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handle click on an item in the favorites list on the MyFaves screen.
 *
 */
class MyFavesItemClickListener implements AdapterView.OnItemClickListener
{
  final MyFaves activity;

  /**
   * Accept parameters including reference to MyFaves activity.
   *
   * @param a  MyFaves activity for screen with list of favorites
   */
  MyFavesItemClickListener(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * Process click on an item in the favorites list on MyFaves screen.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id)
  {
    // The adapter position is passed as given and id is ignored, so openItem must map positions to
    // items itself.
    this.activity.openItem(position);
  }
}
