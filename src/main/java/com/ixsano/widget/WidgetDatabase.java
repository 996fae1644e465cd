/*
 * Stores tour-stop play history and lettered entries in two SQLite tables reached through
 * WidgetDatabaseHelper: tourstopsplayed, keyed by customer and stop, and tablep, whose columns A
 * to H hold values passed through CryptoUtil. Each method that reaches the database opens its own
 * writable handle and closes it, with any cursor, in finally, so no handle is shared and calls
 * need no order. Exceptions are swallowed: deleteEntries then returns false, queryEntries null,
 * and isUnplayed its current flag.
 */
package com.ixsano.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixsano.geogadtours.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetDatabase 
{
	/**
	 * Passed to WidgetDatabaseHelper and to AppHelper.getCustomerId on every call.
	 */
	private Context context;
	
	public WidgetDatabase(Context c)
	{
		context = c;
	}
	
	/**
	 * Deletes every tourstopsplayed row for all customers, so isUnplayed reports true again for
	 * each stop until recordPlayed writes it anew.
	 */
	public void clearPlayed()
	{
		SQLiteDatabase database = null; 

		try
		{
           	WidgetDatabaseHelper widgetDatabase = new WidgetDatabaseHelper(context);

        	database = widgetDatabase.getWritableDatabase();

        	if (database != null)
        	{
        		database.delete("tourstopsplayed", null, null);
        	}
        }
       	catch(Exception e)
       	{
       	}
       	finally
       	{
       		if (database != null)
       		{
       			database.close();
       		}
       	}
	}
	
	/**
	 * Adds a row for the current customer and stop only when the select finds none, so a second
	 * call for the same stop adds nothing; negative ids are ignored without opening the database.
	 */
	public void recordPlayed(int tourStopID)
	{
		if (tourStopID >= 0)
		{
			SQLiteDatabase database = null; 

        	Cursor c = null;

        	try
        	{
        		WidgetDatabaseHelper widgetDatabase = new WidgetDatabaseHelper(context);

        		database = widgetDatabase.getWritableDatabase();

        		if (database != null)
        		{
        			AppHelper helper = new AppHelper();
        			// Rows are tagged with the customer id from AppHelper, so different customers
        			// keep separate play histories in the one table.
        			int customerID = helper.getCustomerId(context);
        			
        			// Check to see if the stop has already been recorded.
              	
            		String query = "SELECT _id FROM tourstopsplayed WHERE CustomerID = " 
            			+ customerID + " AND TourStopID = " + tourStopID;
              	
                	c = database.rawQuery(query, null);
                	
                	if (c == null || c.getCount() < 1) 
                	{
                		ContentValues values = new ContentValues();
                		values.put("CustomerID", customerID);
                		Date now = new Date();
                		// DateEntered is text in pattern yyyy-MM-dd HH:mm:ss, in the default time
                		// zone and locale.
                		values.put("DateEntered", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
                		values.put("TourStopID", tourStopID);
                		database.insert("tourstopsplayed", null, values); 
                	}
        		}    		
        	}
        	catch(Exception e)
        	{
        	}
        	finally
        	{
        		if (c != null && !c.isClosed())
        		{
        			c.close();
        		}
        		if (database != null)
        		{
        			database.close();
        		}
        	}
		}
	}
	
	/**
	 * Turns each argument into hex text with CryptoUtil.encryptToHex and inserts one tablep row
	 * with columns A to H in parameter order; queryEntries reverses this with decryptToString.
	 */
	public void insertEntry(String filename, String caption, String tags, String longtags, String lat, String lng, long timestamp, String bitmapString)
	{
		SQLiteDatabase database = null; 

        Cursor c = null;

        try
        {
        	WidgetDatabaseHelper widgetDatabase = new WidgetDatabaseHelper(context);

        	database = widgetDatabase.getWritableDatabase();

        	if (database != null)
        	{
        		String filenameHex = CryptoUtil.encryptToHex(filename);
            	String captionHex = CryptoUtil.encryptToHex(caption);
            	String tagsHex = CryptoUtil.encryptToHex(tags);
            	String longTagsHex = CryptoUtil.encryptToHex(longtags);
            	String latHex = CryptoUtil.encryptToHex(lat);
            	String lngHex = CryptoUtil.encryptToHex(lng);
            	
            	// The timestamp goes through string concatenation first, so 1500 is encoded as the
            	// text "1500" and reads back as text.
            	String longHex = CryptoUtil.encryptToHex(""+timestamp);
            	String bitmapStringHex = CryptoUtil.encryptToHex(bitmapString);
            	
        		if (c == null || c.getCount() < 1) 
            	{
        			ContentValues values = new ContentValues();  
        			values.put("A", filenameHex); 
		        	values.put("B", captionHex); 
		         	values.put("C", tagsHex); 
		         	values.put("D", longTagsHex); 
		         	values.put("E", latHex); 
		         	values.put("F", lngHex); 
		         	values.put("G", longHex); 
		         	values.put("H", bitmapStringHex); 
		         	database.insert("tablep", null, values); 
        		}
        	}
        }
       	catch(Exception e)
       	{
       	}
       	finally
       	{
       		if (c != null && !c.isClosed())
       		{
       			c.close();
       		}
       		if (database != null)
       		{
       			database.close();
       		}
       	}
	}
	
	/**
	 * With an array, deletes rows by _id in order and returns false at the first id that matches
	 * nothing, keeping deletions already made. For example, {3, 7} with no row 7 deletes row 3 and
	 * returns false. An empty array returns true. With null, it clears the table and returns true
	 * only if a row was removed, so an empty table gives false.
	 */
	public boolean deleteEntries(int[] entries)
	{
		SQLiteDatabase database = null; 

        try
        {
        	WidgetDatabaseHelper widgetDatabase = new WidgetDatabaseHelper(context);

        	database = widgetDatabase.getWritableDatabase();

        	if (database != null)
        	{
        		if (entries != null)
        		{
        			for (int row : entries)
        			{
        				String selectString = "";
                    	selectString += "_id = " + row;
                    	
                    	int deleted = database.delete("tablep", selectString, null); 
                    	
                    	if (deleted < 1)
                    	{
                    		return false;
                    	}
        			}
        			
        			return true;
        		}
        		else
        		{
        			// A where clause of "1" matches every row and makes delete report how many
        			// rows it removed.
        			int deleted = database.delete("tablep", "1", null); 
                	
                	if (deleted < 1)
                	{
                		return false;
                	}
                	else
                	{
                		return true;
                	}
        		}
        	}
        	else
        	{
        		return false;
        	}
        }
       	catch(Exception e)
       	{
       	}
       	finally
       	{
       		// This runs even after a return inside the try, so the database is closed on every
       		// path.
       		if (database != null)
       		{
       			database.close();
       		}
       	}
       	
       	// Reached only when an exception was caught.
       	return false;
	}
	
	/**
	 * Returns one String[9] per tablep row: index 0 is _id as text and 1 to 8 are the decoded
	 * columns A to H, with SQL NULL left null. A null or empty searchTerm lists all rows;
	 * otherwise only rows whose B equals the encoded term are returned, an exact whole-value
	 * match. No rows, or any exception, gives null.
	 */
	public String[][] queryEntries(String searchTerm)
    {
		SQLiteDatabase database = null; 

        Cursor c = null;

        String[][] data = null;
        
        try
        {
        	WidgetDatabaseHelper widgetDatabase = new WidgetDatabaseHelper(context);

        	database = widgetDatabase.getWritableDatabase();

        	if (database != null)
        	{
        		String query = "SELECT _id, A, B, C, D, E, F, G, H FROM tablep;";
        		
        		if (!TextUtils.isEmpty(searchTerm))
                {
        			// The term is encoded the same way insertEntry encodes captions, so the
        			// comparison is between encoded strings.
        			searchTerm = CryptoUtil.encryptToHex(searchTerm);
                    query = "SELECT _id, A, B, C, D, E, F, G, H FROM tablep WHERE B = '" + searchTerm + "';"; 
                }
        		
                c = database.rawQuery(query, null);
              	
                if (c != null && c.getCount() > 0 && c.moveToFirst()) 
                {
                	// Sized from the cursor, e.g. three matches give a 3 by 9 array.
                	data = new String[c.getCount()][c.getColumnCount()];
                	
                	int row = 0;

                	do 
                	{
                		data[row][0] = "" + c.getInt(0);
                    	
                    	for (int col = 1, len = c.getColumnCount(); col < len; col++) 
                    	{
                    		String val = c.getString(col);
                    		
                    		if (val == null)
                    		{
                    			data[row][col] = null;
                    		}
                    		else
                    		{
                    			data[row][col] = CryptoUtil.decryptToString(val);
                    		}
                    	}
                    	
                    	row++;
                    	
                    } while(c.moveToNext());
                }
        	}    		
        }
       	catch(Exception e)
       	{
       		// Rows already decoded are dropped; the caller sees null, the same as for no rows.
       		data = null;
       	}
       	finally
       	{
       		if (c != null && !c.isClosed())
       		{
       			c.close();
       		}
       		if (database != null)
       		{
       			database.close();
       		}
       	}
        
        return data;
    }
	
	/**
	 * True when no tourstopsplayed row matches the current customer and stop. A negative id
	 * returns true without a query, a null database gives false, and an exception before the
	 * lookup completes leaves true.
	 */
	public boolean isUnplayed(int tourStopID)
	{
		boolean isUnplayed = true;
		
		if (tourStopID >= 0)
		{
			SQLiteDatabase database = null; 

        	Cursor c = null;

        	try
        	{
        		WidgetDatabaseHelper widgetDatabase = new WidgetDatabaseHelper(context);

        		database = widgetDatabase.getWritableDatabase();

        		if (database != null)
        		{
        			AppHelper helper = new AppHelper();
        			int customerID = helper.getCustomerId(context);
        			
        			// Check to see if the stop has already been recorded.
              	
            		String query = "SELECT _id FROM tourstopsplayed WHERE CustomerID = " 
            			+ customerID + " AND TourStopID = " + tourStopID;
              	
                	c = database.rawQuery(query, null);
                	
                	if (c != null && c.getCount() >= 1) 
                	{
                		isUnplayed = false;
                	}
        		}
        		else
        		{
        			isUnplayed = false;
        		}
        	}
        	catch(Exception e)
        	{
        	}
        	finally
        	{
        		if (c != null && !c.isClosed())
        		{
        			c.close();
        		}
        		if (database != null)
        		{
        			database.close();
        		}
        	}
		}
		
		return isUnplayed;
	}
}
