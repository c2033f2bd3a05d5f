/*
 * Checks in the background whether the book table exists in the search database and stores the
 * answer in SearchDatabase.available. doInBackground runs a COUNT query against sqlite_master and
 * leaves the cursor in a field. onPostExecute then reads that cursor, sets available from the
 * count and closes the cursor. onPreExecute clears the cursor first, so a failed query leaves it
 * null, which sets available to false.
 */
package com.tordenex.reader.search;

import android.database.Cursor;
import android.util.Log;

import com.tordenex.main.DatabaseTask;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteException;

class CheckDatabaseTask extends DatabaseTask
{
	final SearchDatabase searchDb;
	Cursor cursor;
	CheckDatabaseTask(SearchDatabase searchDb) 
	{
		this.searchDb = searchDb;
	}

	protected Void queryTableExists(Void... params)
	{
		try
		{
			Log.d("JSLog", "checkIfDataBaseIsValid ---");
			// With the default field values this asks for rows where type is 'table' and name is
			// 'book', so the count is 1 when the table exists and 0 when it does not.
			String query = "SELECT COUNT(*) FROM sqlite_master WHERE "+searchDb.typeColumn+"='"+searchDb.tableKind+"' AND "+searchDb.nameColumn+"='"+searchDb.bookTable+"'";
			cursor = searchDb.database.rawQuery(query, null);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	protected void onTableChecked(Void param)
	{
		try
		{
			if (cursor != null && cursor.getCount() != 0)
			{
				ArrayList<String> result = new ArrayList<String>();
				//moved cursor to 1st node of return table
				cursor.moveToFirst();
				do
				{
					//fetching data from table.
					Log.d("JSLog", "to string----" + Integer.toString(cursor.getInt(0)));
					// COUNT(*) returns a single row, so this loop body runs once; a count of 1
					// gives true and 0 gives false.
					searchDb.available = (cursor.getInt(0) > 0);
				}while (cursor.moveToNext());
			}
			else
			{
				Log.d("JSLog", "not found");
				searchDb.available = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the cursor even when reading it throws.
			if (cursor != null)
				cursor.close();
		}
		super.onPostExecute(param);
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return queryTableExists((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onTableChecked((Void) result);
	}

	@Override
	protected void onPreExecute()
	{
		cursor = null;
	}
}
