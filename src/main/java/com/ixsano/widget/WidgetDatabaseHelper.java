/*
 * Opens the SQLite database geogaddb at schema version 2 and creates the tables tourstopsplayed
 * and tablep when the file is first made.
 */
package com.ixsano.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDatabaseHelper extends SQLiteOpenHelper {

	public WidgetDatabaseHelper(Context context) {
		super(context, "geogaddb", null, 2);
	}
	private void createTourStopsTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE tourstopsplayed (_id INTEGER PRIMARY KEY AUTOINCREMENT, CustomerID INTEGER, DateEntered TEXT, TourStopID INTEGER);");	
	}
	private void createDataTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE tablep (_id INTEGER PRIMARY KEY AUTOINCREMENT, A TEXT, B TEXT, C TEXT, D TEXT, E TEXT, F TEXT, G TEXT, H TEXT);");	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.createTourStopsTable(db);
		this.createDataTable(db);
		
	}

	/**
	 * A database at version 1 already has tourstopsplayed, so an upgrade from below 2 adds only
	 * tablep, and any other old version leaves the schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//The data table was added in version 2
		if(oldVersion < 2) this.createDataTable(db);

	}

}
