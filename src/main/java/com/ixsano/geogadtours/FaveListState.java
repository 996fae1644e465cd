package com.ixsano.geogadtours;

import java.util.List;

/**
 * Holds the state of a MyFaveDeal page.
 *
 */
class FaveListState
{
  final MyFaveDeal activity;
  List  items;         // data for each Deal to display
  int   totalCount;    // total count of deals
  int   offset;        // offset of this page
  int   pageNum;       // page number
  String filter;       // name of the filter for this page
  /**
   * Holds one flag per row. Like items, it stays null until a page is loaded, so readers must
   * handle null.
   */
  boolean[] checked;   // indicator for each row
  
  /**
   * Constructor initializes fields to convenient starting values.
   * 
   * @param a  current MyFaveDeal activity
   */
  FaveListState(MyFaveDeal a)
  {
    this.activity = a;
    this.items = null;
    this.totalCount = 0;
    this.offset = 0;
    this.pageNum = 0;
    this.filter = null;
    this.checked = null;
  }
}
