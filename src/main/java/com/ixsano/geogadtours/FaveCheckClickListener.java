package com.ixsano.geogadtours;

import android.view.View;
import android.view.ViewParent;

/**
 * Handle click on checkbox for removing tour stop from favorites.
 *
 */
class FaveCheckClickListener implements View.OnClickListener
{
  final AccountAdapter adapter;

  /**
   * Accept parameters including reference to the list adapter.
   *
   * @param a  base adapter for rows in display
   */
  FaveCheckClickListener(AccountAdapter a)
  {
    this.adapter = a;
  }

  /**
   * Process click on checkbox for removing tour stop from favorites.
   * Toggle the indicator for selection of the tour stop.
   */
  @Override
  public void onClick(View v)
  {
    // Get the parent that contains the clicked checkbox.
    ViewParent outer = v.getParent();
    // Get the view that holds the tag with the displayed fields.
    View inner = (View)outer.getParent();
    // The ViewHolder tag sits on the checkbox's grandparent, so the row layout must keep the
    // checkbox exactly two levels below the tagged view.
    ViewHolder holder = (ViewHolder)inner.getTag();

    if (holder != null)
    {
      // Toggle the checkbox for the tour stop
      int index = holder.orderIndex;
      // orderIndex must lie within adapter.checked. Each click toggles the flag, so a second click
      // undoes the selection.
      this.adapter.checked[index] = ! this.adapter.checked[index];
    }
  }
}
