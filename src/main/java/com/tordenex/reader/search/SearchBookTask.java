/*
 * Searches the book table for chapters whose text_chapter contains a keyword and publishes the
 * matches to SearchDatabase observers as a "bookSearchDataFetched" EventMessage. The query runs in
 * doInBackground and leaves its cursor in a field. onPostExecute turns each row into a JSONObject
 * holding spineId and text, posts the list and closes the cursor. When the query failed or matched
 * nothing, the message carries null instead of a list.
 */
package com.tordenex.reader.search;

import android.database.Cursor;

import com.tordenex.main.DatabaseTask;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONObject;

import com.taldatra.event.EventMessage;

class SearchBookTask extends DatabaseTask
{
	final SearchDatabase searchDb;
	final String keyword;
	Cursor cursor;
	
	SearchBookTask(SearchDatabase searchDb,String keyword)
	{
		this.searchDb = searchDb;
		this.keyword = keyword;
	}

	protected Void queryChapters(Void... params)
	{
		try
		{
			// The keyword is bound as a parameter between % wildcards, so "sea" matches a chapter
			// containing "the seaside".
			cursor = searchDb.database.rawQuery(("select * from " + searchDb.bookTable + " where text_chapter like ?"), new String[] { "%" + keyword + "%" });
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	 protected void onChaptersFetched(Void param)
	 {
		 try
		 {
			 if (cursor != null && cursor.getCount() != 0)
			 {
				 ArrayList<Object> result = new ArrayList<Object>();
				 //moved cursor to 1st node of return table
				 cursor.moveToFirst();
				 do
				 {
					 //fetching data from table.
					 JSONObject object = new JSONObject();
					 // Columns are read by position from select *, so the first column becomes
					 // spineId and the second becomes text.
					 object.put("spineId", cursor.getString(0));
					 object.put("text", cursor.getString(1));
					 result.add(object);
				 }while (cursor.moveToNext());
				 EventMessage message = new EventMessage("bookSearchDataFetched",result);
				 searchDb.postResult(message);
			 }
			 else
			 {
				 EventMessage message = new EventMessage("bookSearchDataFetched",null);
				 searchDb.postResult(message);
			 }
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		 finally
		 {
			 // The finally block closes the cursor on both paths and after any exception.
			 if (cursor != null)
				 cursor.close();
		 }
		 super.onPostExecute(param);
	 }

	@Override
	protected Object doInBackground(Object[] params)
	{
		return queryChapters((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onChaptersFetched((Void) result);
	}
	 
	@Override
	protected void onPreExecute()
	{
		cursor =null;
	}
}
