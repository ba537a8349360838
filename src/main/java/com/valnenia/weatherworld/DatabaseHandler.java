/*
 * Stores saved cities in one SQLite table of id, name, temperature, description and icon code, all
 * text except the integer id, and gives Accueil add, read, update and delete calls on it. Each
 * call gets its own database handle from getWritableDatabase or getReadableDatabase. At version 1,
 * an upgrade drops and recreates the table.
 */
package com.valnenia.weatherworld;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "cityinfo";
	private static final String TABLE = "city";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "cityname";
	private static final String KEY_TEMPERATURE = "temperature";
	private static final String KEY_ETAT = "etat";
	private static final String KEY_IMAGE = "image";
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes id the SQLite rowid, so inserts that omit id get the next one
		// automatically.
		String CREATE_CITY_TABLE = "CREATE TABLE " + TABLE + "("+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_TEMPERATURE + " TEXT,"+KEY_ETAT+" TEXT,"+KEY_IMAGE+" TEXT" + ")";
		db.execSQL(CREATE_CITY_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every saved city rather than migrating rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
		
	}
	
	void addCity(City city) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, city.getCityname()); // City Name
		values.put(KEY_TEMPERATURE, city.getTemperature()); // City Temperature
		values.put(KEY_ETAT, city.getEtat()); 
		values.put(KEY_IMAGE, city.getImage()); 


		// Inserting Row
		db.insert(TABLE, null, values);
		db.close(); // Closing database connection
	}
	City getCity(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Only id, name and temperature are selected, so the returned City carries no description
		// or icon.
		Cursor cursor = db.query(TABLE, new String[] { KEY_ID,KEY_NAME, KEY_TEMPERATURE }, KEY_ID + "=?",new String[]{String.valueOf(id) } ,null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		return new City(cursor.getString(1), cursor.getString(2));
	}

	/**
	 * Columns are read by position 0 to 4, relying on SELECT * returning them in CREATE TABLE
	 * order; an empty table yields an empty list because moveToFirst fails.
	 */
	public List<City> getAllCitys() {
		List<City> cityList = new ArrayList<City>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				City city = new City();
				city.setId(Integer.parseInt(cursor.getString(0)));
				city.setCityname(cursor.getString(1));
				city.setTemperature(cursor.getString(2));
				city.setEtat(cursor.getString(3)); 
				city.setImage(cursor.getString(4)); 


				// Adding city to list
				cityList.add(city);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return cityList;
	}
	// Updating single city
	public int updateCity(City city) {
		// Matches on id only and rewrites all four other columns, name included; returns the
		// number of rows changed, 0 when the id no longer exists.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, city.getCityname());
		values.put(KEY_TEMPERATURE, city.getTemperature());
		values.put(KEY_ETAT, city.getEtat()); 
		values.put(KEY_IMAGE, city.getImage()); 

		// updating row
		return db.update(TABLE, values, KEY_ID + " = ?",
				new String[] { String.valueOf(city.getId()) });
	}

	public void deleteCity(City city) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting an id that is not present changes nothing.
		db.delete(TABLE, KEY_ID + " = ?",
				new String[] { String.valueOf(city.getId()) });
		db.close();
	}


	public int getCitycount() {
		// Counts by loading every row and reading the cursor's size.
		String countQuery = "SELECT  * FROM " + TABLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;

	}


}
