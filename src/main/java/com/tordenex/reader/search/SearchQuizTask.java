/*
 * Searches the quizs table for rows whose description contains a keyword and publishes them as a
 * "quizSearchDataFetched" EventMessage through SearchDatabase.postResult. doInBackground runs the
 * LIKE query and stores the cursor in a field. onPostExecute builds a JSONObject of id, title and
 * description for each row, posts the list and closes the cursor. A failed query or an empty
 * result posts the event with null instead of a list.
 */
package com.tordenex.reader.search;

import android.database.Cursor;

import com.tordenex.main.DatabaseTask;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONObject;

import com.taldatra.event.EventMessage;

class SearchQuizTask extends DatabaseTask
{
	final SearchDatabase searchDb;
	final String keyword;
	Cursor cursor;
	
	SearchQuizTask(SearchDatabase searchDb,String keyword)
	{
		this.searchDb = searchDb;
		this.keyword = keyword;
	}

	protected Void queryQuizzes(Void... params)
	{
		try
		{
			// The table name is joined into the SQL text, while the keyword is bound as a
			// parameter inside % wildcards, for example "%math%".
			cursor = searchDb.database.rawQuery(("select * from " + searchDb.quizTable + " where description like ?"), new String[] { "%" + keyword + "%" });
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	 protected void onQuizzesFetched(Void param)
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
					 // Columns are read by position, so the table's first three columns must be
					 // id, title and description.
					 object.put("id", cursor.getString(0));
					 object.put("title", cursor.getString(1));
					 object.put("description", cursor.getString(2));
					 result.add(object);
				 }while (cursor.moveToNext());
				 EventMessage message = new EventMessage("quizSearchDataFetched",result);
				 searchDb.postResult(message);
			 }
			 else
			 {
				 // The payload is null rather than an empty list when nothing was found.
				 EventMessage message = new EventMessage("quizSearchDataFetched",null);
				 searchDb.postResult(message);
			 }
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		 finally
		 {
			 // Closing in finally releases the cursor on every path through the try block.
			 if (cursor != null)
				 cursor.close();
		 }
		 super.onPostExecute(param);
	 }

	@Override
	protected Object doInBackground(Object[] params)
	{
		return queryQuizzes((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onQuizzesFetched((Void) result);
	}
	 
	@Override
	protected void onPreExecute()
	{
		cursor =null;
	}
}
