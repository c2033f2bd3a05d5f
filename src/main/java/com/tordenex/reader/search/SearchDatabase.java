/*
 * Holds one process-wide SQLCipher database used to search book chapters, quizzes and enrichments.
 * getInstance returns null until init has run. init loads the native libraries, records the path,
 * closes any previous instance and opens a new one. Each search method starts a task that queries
 * on its own and hands an EventMessage back through postResult, which notifies the observers added
 * with addObserver. available starts true, turns false if opening fails, and is updated by
 * checkDatabase.
 */
package com.tordenex.reader.search;

import android.content.Context;

import java.util.Observer;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import com.taldatra.event.EventMessage;

public class SearchDatabase extends SQLiteOpenHelper 
{

	private static Context appContext;
	/**
	 * Read by the constructor, so init records the path before it creates the instance.
	 */
	private static String databasePath = "";
	private static SearchDatabase instance;
	SQLiteDatabase database;
	String bookTable = "book";
	String enrichmentsTable = "enrichments";
	String quizTable = "quizs";
	String tableKind = "table";
	String nameColumn = "name";
	String typeColumn = "type";
	/**
	 * Boxed; CheckDatabaseTask also writes this field.
	 */
	Boolean available = true;
	private SearchObservable observable;
	public SearchDatabase(Context context)
	{
		// The path comes from the static field, so the instance opens whichever database init last
		// recorded.
		super(context, databasePath, null, 13);
		try
		{
			// If opening fails, database stays null and available becomes false.
			database = this.getReadableDatabase("");
		}
		catch (SQLiteException e)
		{
			available = false;
			e.printStackTrace();
		}
		// The observable is created after the try block, so observers can still be added when
		// opening failed.
		this.observable = new SearchObservable(this);		
	}

	public static void init(Context context, String dbPath)
	{
		// An instance is created only on the first call or when the path differs. For example,
		// init with path "a" twice keeps one instance and ignores the second context; a later call
		// with "b" closes the "a" instance and opens "b".
		if(instance == null || ( dbPath.equals(databasePath)==false))
		{
			appContext = context.getApplicationContext();
			SQLiteDatabase.loadLibs(appContext);
			databasePath = dbPath;
			if (instance != null)
			{
				instance.close();
			}
			instance = new SearchDatabase(appContext);
		}
	}

	public static SearchDatabase getInstance()
	{
		return  instance;
	}

	/**
	 * Creates no tables, so they must already exist in the file at the path.
	 */
	public void onCreate(final SQLiteDatabase db)
	{
	}

	public void checkDatabase()
	{
		CheckDatabaseTask dbCheckTask = new CheckDatabaseTask(this);
		dbCheckTask.setContext(appContext);
		dbCheckTask.execute(new Void[0]);		
	}

	public synchronized void removeObserver(Observer observer)
	{
		observable.deleteObserver(observer);
	}

	public void addObserver(Observer observer)
	{
		observable.addObserver(observer);
	}

	public Boolean isAvailable()
	{
		return available;
	}

	public synchronized void postResult(EventMessage message)
	{
		try
		{
			// Observable delivers notifications only while the changed flag is set, so the flag is
			// set first and cleared afterwards.
			observable.setChanged();
			observable.notifyObservers(message);
			observable.clearChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){}

	//for book search
	public void searchBooks(String keyword)
	{
		SearchBookTask task = new SearchBookTask(this,keyword);
		task.setContext(appContext);
		task.execute(new Void[0]);
	}

	//for quiz search
	public void searchQuizzes(String keyword)
	{
		SearchQuizTask task = new SearchQuizTask(this,keyword);
		task.setContext(appContext);
		task.execute(new Void[0]);
	}

	//for Enrichments search
	public void searchEnrichments(String keyword)
	{
		SearchEnrichmentsTask task = new SearchEnrichmentsTask(this,keyword);
		task.setContext(appContext);
		task.execute(new Void[0]);
	}
}
