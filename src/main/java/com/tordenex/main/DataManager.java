/*
 * Stores the reader's local state in one SQLCipher database reached through a single shared
 * helper: user login, membership, library books, annotations and their text, bookmarks,
 * enrichments, download and upload queues, and analytics records. createInstance must run once
 * before getInstance returns anything but null. The constructor opens the database with a key and
 * keeps the handle in the database field, which most methods use; the upgrade steps work on the
 * handle passed to them instead. Structured extras are kept as JSON text in extraParams columns,
 * and are read back, patched and rewritten as whole strings. Bulk reads are handed to task objects
 * built with this helper and the stored context, and outcomes reach observers registered through
 * addObserver as EventMessage values.
 */
package com.tordenex.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.taldatra.event.EventMessage;
import com.taldatra.d.FeatureFlags;
import com.taldatra.util.AppUtils;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version given to the helper (13) must match the highest case in onUpgrade and the schema
 * that onCreate writes.
 */
public class DataManager extends SQLiteOpenHelper {
	/**
	 * Application context from the constructor; every task launcher passes it to setContext, so it
	 * must be set before any fetch method runs.
	 */
	private Context context;
	/**
	 * One open handle shared by the instance methods; the constructor assigns it last from
	 * getReadableDatabase, and transactions begun through beginTransaction apply to it.
	 */
	SQLiteDatabase database;
	/**
	 * Array walked by processNextAnnotation; nothing in this class assigns it, so it must be
	 * filled before that method is called.
	 */
	JSONArray annotations;
	private DataObservable observable;
	String defaultText = "";
	/**
	 * Map from isbn to a comma-joined list of book ids, set through setIsbnMap, which
	 * rebuildIsbnMap calls during the version 12 upgrade; it stays null until then.
	 */
	HashMap isbnBookMap = null;
	/**
	 * Process-wide helper built by createInstance and returned by getInstance.
	 */
	private static DataManager instance;
	/**
	 * Key passed to every open call; it comes from AppUtils only when FeatureFlags.ENABLED is set.
	 */
	private String dbKey;
    /**
     * Leaves context, database and observable unset, so methods that touch them need an instance
     * built by the two-argument constructor.
     */
    public DataManager() {
		super(null, null, null, -1);
	}

    /**
     * Returns null until createInstance, or one of its wrappers createInstance2 and initialize,
     * has run.
     */
    public static DataManager getInstance() {
        return instance;
    }
    
    /**
     * Only the first call builds the helper; later calls return without touching the existing
     * instance.
     */
    public static void createInstance(Context context){
    	if(instance == null){
    		try {
				// The SQLCipher native libraries must be loaded before the constructor opens any
				// database.
				SQLiteDatabase.loadLibs(context);
				StoragePaths paths = StoragePaths.getInstance();
				// StoragePaths is initialized lazily here so that the root path exists before the
				// database path is built from it.
				if (paths.getRootPath() == null) {
					paths.init(context);
				}

				// A root path R gives R, then the platform separator, then OpenPageDatabase.db.
				String dbPath = paths.getRootPath() + File.separator + "OpenPageDatabase.db";
				instance = new DataManager(context, dbPath);
			} catch (Exception exception) {
				Log.d("exception", "in DataManger.java->createInstance()......" + exception.toString());
				instance = new DataManager(context, "OpenPageDatabase.db");
			}

    	}
	}

    public static void createInstance2(Context context) {
        createInstance(context);
    }

    public static void initialize(Context context) {
        createInstance(context);
    }

    /**
     * Opening here means onCreate or onUpgrade runs during construction rather than on first use.
     */
    public DataManager(Context context, String name) {
        super(context, name, null, 13);
		this.context = context;
		// AppUtils must be initialized before getAndroidId is read from it.
		AppUtils.initInstance();
		if (FeatureFlags.ENABLED) {
			dbKey = AppUtils.getInstance().getAndroidId(context);
		} else {
			dbKey = "";

		}
		try {
			// The writable open runs any create or upgrade; the readable open that follows
			// supplies the handle kept in database.
			database = this.getWritableDatabase(dbKey);
			database = this.getReadableDatabase(dbKey);
		} catch (Exception e) {
			e.printStackTrace();
			// After a failed open the file is opened directly with CipherMigrationHook, and then
			// the helper calls are retried. If that also fails, the error is dropped and database
			// stays unassigned, so later calls on it fail.
			try {
				database = openEncryptedDatabase(name, dbKey);
				database = this.getWritableDatabase(dbKey);
				database = this.getReadableDatabase(dbKey);
			} catch (Exception exception) {

			}
		}
		// The observable is created after the open attempts, so it exists even when opening
		// failed.
		observable = new DataObservable(this);
	}

	/**
	 * Rewrites the book's Library extraParams by parsing the stored JSON string params and copying
	 * only the fields that key selects from incomingParams. For "settings", the incoming value is
	 * a JSON string that is parsed and stored as a nested object. "bookDetailAndSaveSync" writes
	 * both isBookDetailPopulated and isSaveSyncPopulated. A key outside the six handled ones
	 * leaves the JSON as parsed, and the row is still rewritten with it.
	 */
	void updateLibraryParam(String params, String bookId, String key, JSONObject incomingParams) {
		JSONObject extraParams = null;
		try {
			extraParams = new JSONObject(params);
			if (key.equals("lastSyncTime")) {
				String lastSyncTime = incomingParams.getString("lastSyncTime");
				extraParams.put(key, lastSyncTime);
			} else if (key.equals("settings")) {
				String settings = incomingParams.getString("settings");
				JSONObject overrideSettings = new JSONObject(settings);
				extraParams.put(key, overrideSettings);
			} else if (key.equals("updateRequiredOnType")) {
				Integer updateRequiredOnType = incomingParams.getInt("updateRequiredOnType");
				extraParams.put("updateRequiredOnType", updateRequiredOnType);
			} else if (key.equals("bookDetailAndSaveSync")) {
				Integer isBookDetailPopulated = incomingParams.getInt("isBookDetailPopulated");
				Integer isSaveSyncPopulated = incomingParams.getInt("isSaveSyncPopulated");
				extraParams.put("isBookDetailPopulated", isBookDetailPopulated);
				extraParams.put("isSaveSyncPopulated", isSaveSyncPopulated);
			} else if (key.equals("subscriptions")) {
				JSONArray subscriptions = incomingParams.getJSONArray("subscriptions");
				extraParams.put(key, subscriptions);
			} else if (key.equals("bookReadStatus")) {
				Integer readStatus = incomingParams.getInt("bookReadStatus");
				extraParams.put("bookReadStatus", readStatus);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The update runs even when a JSONException stopped the copy partway; fields copied before
		// the failure are saved.
		ContentValues cv = new ContentValues();
		cv.put("extraParams", extraParams.toString());
		long result = database.update("Library", cv, "bookId=?", new String[] { bookId });
	}

    /**
     * For each isbn entry, splits the comma-joined book ids and sets that isbn on the matching
     * rows of Enrichments, Download and AssetDownload. Example: an entry whose value is "b1,b2"
     * builds the list "?,?" with three bind args. The first, built from the key, fills SET isbn;
     * "b1" and "b2" fill the IN list.
     */
    private void updateIsbns(HashMap isbnMap, SQLiteDatabase writableDatabase) {
        if(isbnMap!=null && isbnMap.size()>0){
            Iterator iterator=  isbnMap.entrySet().iterator();
            while(iterator.hasNext()){
                String books = "";
                Map.Entry entry = (Map.Entry)iterator.next();
                books = (String)entry.getValue();
                String[] bookIds = books.split(",");
                Object[] bindArgs = new Object[bookIds.length + 1];
                bindArgs[0] = " " + entry.getKey().toString() + " ";
                // One placeholder is built per id, so the placeholder count always equals
                // bindArgs.length minus one and book ids are bound rather than spliced in.
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < bookIds.length; i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    bindArgs[i + 1] = bookIds[i];
                }
                // The same bindArgs array serves all three statements, because each has one SET
                // placeholder followed by the same IN list.
                writableDatabase.execSQL("UPDATE Enrichments SET isbn = ? WHERE bookId IN ( " + placeholders + " )", bindArgs);
                writableDatabase.execSQL("UPDATE Download SET isbn = ? WHERE bookId IN ( " + placeholders + " )", bindArgs);
                writableDatabase.execSQL("UPDATE AssetDownload SET isbn = ? WHERE bookId IN ( " + placeholders + " )", bindArgs);
            }
        }

    }

    /**
     * Version 11 upgrade step: adds the Membership table, with the same columns as onCreate, when
     * it is absent. It then starts the Library extra-params task on the same handle.
     */
    private void createMembershipTable(SQLiteDatabase writableDatabase) {
    	writableDatabase
    			.execSQL("CREATE TABLE IF NOT EXISTS Membership(type VARCHAR primary key, userId VARCHAR , name VARCHAR , "
    					+ "expiry VARCHAR , status VARCHAR , drmMobileEnabled BOOLEAN, maxBooksAllowed INTEGER);");
    	startSchemaUpgrade(writableDatabase);
    }

    /**
     * Changes only the JSON object, never the database. For a note, every key writes noteText. A
     * weblink accepts label or url. Hyperlink, voice and file accept only label. Any other type or
     * key leaves the object unchanged, and a missing type makes getString throw.
     */
    void setAnnotationField(JSONObject incomingEntry, String key, String value) throws JSONException {
        String type = incomingEntry.getString("type");
        if (type.equals("note")) {
            incomingEntry.put("noteText", value);
        } else if (type.equals("weblink")) {
            if (key.equals("label")) {
                incomingEntry.put("label", value);
            } else if (key.equals("url")) {
                incomingEntry.put("url", value);
            }
        } else if (type.equals("hyperlink") || type.equals("voice") || type.equals("file")) {
            if (key.equals("label")) {
                incomingEntry.put("label", value);
            }
        }
    }

    /**
     * Copies each listed key that incomingPrams has into existingObject, overwriting the old value
     * and keeping keys the incoming object lacks. A JSONException, for example settings present
     * but not an object, stops the copying at that key: keys checked earlier are merged and later
     * ones are not.
     */
    void mergeLibraryFields(JSONObject existingObject, JSONObject incomingPrams) {
    	try {
			if (incomingPrams.has("totalGroups")) {
			    // getString turns a numeric value into its text, so a totalGroups of 3 is stored
			    // as "3".
			    existingObject.put("totalGroups", incomingPrams.getString("totalGroups"));
			}
			if (incomingPrams.has("subscriptions")) {
			    existingObject.put("subscriptions", incomingPrams.getJSONArray("subscriptions"));
			}
			if (incomingPrams.has("bookStatus")) {
			    existingObject.put("bookStatus", incomingPrams.getString("bookStatus"));
			}
			if (incomingPrams.has("version")) {
                existingObject.put("version", incomingPrams.getString("version"));
            }
			if (incomingPrams.has("updateRequiredOnType")) {
                existingObject.put("updateRequiredOnType", incomingPrams.getInt("updateRequiredOnType"));
            }
			if (incomingPrams.has("revokeMessage")) {
			    existingObject.put("revokeMessage", incomingPrams.getString("revokeMessage"));
			}
			if (incomingPrams.has("lastSyncTime")) {
                existingObject.put("lastSyncTime", incomingPrams.getString("lastSyncTime"));
            }
			if (incomingPrams.has("settings")) {
			    existingObject.put("settings", incomingPrams.getJSONObject("settings"));
			}
			if (incomingPrams.has("bookReadStatus")) {
			    existingObject.put("bookReadStatus", incomingPrams.getInt("bookReadStatus"));
			}
			if (incomingPrams.has("isBookDetailPopulated")) {
			    existingObject.put("isBookDetailPopulated", incomingPrams.getInt("isBookDetailPopulated"));
			}
			if (incomingPrams.has("isSaveSyncPopulated")) {
			    existingObject.put("isSaveSyncPopulated", incomingPrams.getInt("isSaveSyncPopulated"));
			} if(incomingPrams.has(AppConstants.pagesKey)){
				existingObject.put(AppConstants.pagesKey, incomingPrams.getInt(AppConstants.pagesKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Returns "" when the key is absent or holds JSON null; any other value goes through
     * getString, which turns numbers and booleans into text.
     */
    private String getStringOrEmpty(String key, JSONObject obj) throws JSONException {
        String value = "";
        if (obj.has(key) && !obj.isNull(key)) {
            value = obj.getString(key);
        }
        return value;
    }

    /**
     * Changes the AnnotationsText row for one annotation and one text type (text, label or url).
     * Unlike insertAnnotationText, it adds no row when none matches.
     */
    private void updateAnnotationText(String value, String key, String id) {
        ContentValues values = new ContentValues();
        values.put("text", value);
        String whereClause = "annotationId=? AND type=?";
        database.update("AnnotationsText", values, whereClause,
                new String[]{String.valueOf(id), String.valueOf(key)});
    }

    /**
     * Version 13 upgrade step: removes every Enrichments row, then adds the startRange column that
     * onCreate already includes for new databases. A failed delete is only printed, and the ALTER
     * still runs.
     */
    private void resetEnrichments(SQLiteDatabase writableDatabase) {
        try {
            writableDatabase.delete("Enrichments", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writableDatabase.execSQL("ALTER TABLE Enrichments ADD startRange INTEGER ;");
    }

    /**
     * Copies the fields that belong to the annotation's type from incomingEntry into extraParams.
     * Hyperlink entries must carry linkedBookId, linkedBookTitle, linkedChapterTitle and
     * linkedSpineId, because get throws when a key is absent. Voice fields default to -1 or "". A
     * highlight's selectedText is written only when extraParams has none, so the first stored text
     * survives later updates. Other types add nothing.
     */
    void copyTypeSpecificFields(JSONObject extraParams, JSONObject incomingEntry) throws JSONException {
        String type = incomingEntry.getString("type");
        if (type.equals("hyperlink")) {
            extraParams.put("linkedBookId", incomingEntry.get("linkedBookId"));
            extraParams.put("linkedBookTitle",
                    incomingEntry.get("linkedBookTitle"));
            extraParams.put("linkedChapterTitle",
                    incomingEntry.get("linkedChapterTitle"));
            extraParams.put("chapterId", getStringOrEmpty("chapterId", incomingEntry));
            extraParams.put("linkedSpineId", incomingEntry.get("linkedSpineId"));
            if(incomingEntry.has("linkedTopicId")){
                extraParams.put("linkedTopicId", incomingEntry.get("linkedTopicId"));
            }
        } else if (type.equals("voice")) {
            extraParams.put("length", getIntOrDefault("length", incomingEntry));
            extraParams.put("size", getIntOrDefault("size", incomingEntry));
            extraParams.put("audioId", getStringOrEmpty("audioId", incomingEntry));
            extraParams.put("downloadUrl",
                    getStringOrEmpty("downloadUrl", incomingEntry));
        }  else if (type.equals("highlight")) {
            if(incomingEntry.has("cssClass")){
                extraParams.put("cssClass",
                        getStringOrEmpty("cssClass", incomingEntry));
            }
            if(incomingEntry.has("selectedText")){
                if(!extraParams.has("selectedText")){
                    extraParams.put("selectedText",
                            getStringOrEmpty("selectedText", incomingEntry));
                }
            }

        } else if (type.equals("file")) {
            // A file entry without files gets an empty array, so the stored extras always hold a
            // files array for that type.
            JSONArray thumbs = new JSONArray();
            if (incomingEntry.has("files")) {
                thumbs = incomingEntry.getJSONArray("files");
            }
            extraParams.put("files", thumbs);
        }
    }

    /**
     * An absent key gives -1; a present key holding JSON null or a non-number makes getInt throw.
     */
    private int getIntOrDefault(String key, JSONObject obj) throws JSONException {
        int value = -1;
        if (obj.has(key)) {
            value = obj.getInt(key);
        }
        return value;
    }

    /**
     * Adds one AnnotationsText row. Its id autoincrements, so calling this twice for the same
     * annotation and type stores two rows.
     */
    private void insertAnnotationText(String value, String key, String id) {
        ContentValues values = new ContentValues();
        values.put("type", key);
        values.put("annotationId", id);
        values.put("text", value);
        database.insert("AnnotationsText", null, values);
    }

    /**
     * Builds LibraryAllExtraParamsTask with this helper and the upgrade's handle, then starts it
     * with the stored context.
     */
    private void startSchemaUpgrade(SQLiteDatabase writableDatabase) {
    	LibraryAllExtraParamsTask allExtraParamsTask = new LibraryAllExtraParamsTask(this, writableDatabase);
        allExtraParamsTask.setContext(context).execute();
    }

    /**
     * Parses the given extraParams JSON, sets one string key and writes the result to every
     * UserInfo row, since the update has no where clause.
     */
    final void setUserExtraParam(String extraParams, String key, String value) {
        ContentValues contentValues = new ContentValues();
        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject(extraParams);
            paramsObj.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentValues.put("extraParams", paramsObj.toString());
        database.update("UserInfo", contentValues, null, null);
    }

    /**
     * Version 12 upgrade step: the three ALTERs must run before rebuildIsbnMap, because
     * updateIsbns writes to the isbn columns they add.
     */
    private void addIsbnColumns(SQLiteDatabase writableDatabase) {
        writableDatabase.execSQL("ALTER TABLE Enrichments ADD isbn VARCHAR ;");
        writableDatabase.execSQL("ALTER TABLE AssetDownload ADD isbn VARCHAR ;");
        writableDatabase.execSQL("ALTER TABLE Download ADD isbn VARCHAR ;");
        //populate isbn
        rebuildIsbnMap(writableDatabase);
    }

    /**
     * Adds defaults for missing Library extras and writes the object back to the book's row; keys
     * already present keep their values. subscriptions is put as null, which org.json treats as
     * removing the key, so it stays absent.
     */
    private void fillMissingLibraryDefaults(JSONObject object, String bookId) {
    	try {
			if (!object.has("totalGroups")) {
                object.put("totalGroups", "");
            }
            if (!object.has("bookStatus")) {
                object.put("bookStatus", "");
            }
            if (!object.has("version")) {
                object.put("version", "");
            }
            if (!object.has("subscriptions")) {
                object.put("subscriptions", null);
            }
            if (!object.has("revokeMessage")) {
                object.put("revokeMessage", "");
            }
            if (!object.has("updateRequiredOnType")) {
                object.put("updateRequiredOnType", -1);
            }
            if (!object.has("lastSyncTime")) {
                object.put("lastSyncTime", "");
            }
            if (!object.has("settings")) {
                object.put("settings", "");
            }
            if (!object.has("updateRequiredOnType")) {
                object.put("updateRequiredOnType", "");
            }
            ContentValues values = new ContentValues();
            values.put("extraParams", object.toString());
            long result = database.update("Library", values, "bookId=?", new String[]{bookId});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * An absent key gives false; a present value that is neither a boolean nor the text true or
     * false makes getBoolean throw.
     */
    private boolean getBooleanOrFalse(String key, JSONObject obj) throws JSONException {
        boolean value = false;
        if (obj.has(key)) {
            value = obj.getBoolean(key);
        }
        return value;
    }

    /**
     * Groups every Library book id under its isbn, joined with commas in cursor order, then
     * applies the grouping to the other tables and caches it. The self join is grouped by
     * lib1.bookId, so each book yields one row however many books share its isbn. Example: rows
     * (b1, X), (b2, X) and (b3, Y) give {X: "b1,b2", Y: "b3"}.
     */
    private void rebuildIsbnMap(SQLiteDatabase writableDatabase) {
        Cursor matchingRows = writableDatabase.rawQuery("SELECT lib1.bookId as bookId, " +
                "lib1.isbn as isbn " +
                "FROM Library as lib1 " +
                "LEFT JOIN Library as lib2 ON lib1.isbn = lib2.isbn " +
                "GROUP BY lib1.bookId;", null);
        HashMap map = new HashMap<>();
        if (matchingRows != null) {
            while (matchingRows.moveToNext()) {
                String isbn = matchingRows.getString(matchingRows.getColumnIndex("isbn"));
                String bookId = matchingRows.getString(matchingRows.getColumnIndex("bookId"));
                if(map.containsKey(isbn)){
                    String value = (String)map.get(isbn);
                    value = value+","+bookId;
                    map.put(isbn, value);
                }else {
                    map.put(isbn, bookId);
                }
                }
            matchingRows.close();
            // updateIsbns and setIsbnMap run only for a non-null cursor, so a null cursor leaves
            // the cached map as it was.
            updateIsbns(map, writableDatabase);
            setIsbnMap(map);
        }

    }

    /**
     * Opens or creates the file at name with the key directly, bypassing the helper, and passes
     * CipherMigrationHook as the SQLCipher hook.
     */
    private SQLiteDatabase openEncryptedDatabase(String name, String dbKey) {
        return SQLiteDatabase.openOrCreateDatabase(name, dbKey, null, new CipherMigrationHook(this));
    }

    /**
     * Needs an id in incomingEntry. Builds AnnotationExtraParamsTask with the entry and that id,
     * then starts it with the stored context.
     */
    private void scheduleAnnotationSync(JSONObject incomingEntry) throws JSONException {
        String id = incomingEntry.getString("id");
        AnnotationExtraParamsTask task = new AnnotationExtraParamsTask(this, incomingEntry, id);
        task.setContext(context).execute();
    }

    /**
     * Removes every AnnotationsText row of the annotation, whatever its type.
     */
    private void deleteAnnotationText(String id) {
        String whereClause = "annotationId= ?";
        database.delete("AnnotationsText", whereClause, new String[]{String.valueOf(id)});
    }

    /**
     * keyId is the autoincrement key of AnalyticsData, which getQuizAnalytics and
     * getAnalyticsEvents return as id. The number of deleted rows is only logged.
     */
    public void deleteAnalyticsEntry(int keyId) {
        String whereClause = "keyId = " + keyId;
        int response = database.delete("AnalyticsData", whereClause, null);
        Log.d("reader", "result" + response);
    }

    /**
     * Synchronized so that the set, notify and clear steps of two events never interleave; each
     * call delivers msg once and leaves the changed flag cleared. An exception from an observer is
     * caught and printed, so it never reaches the caller.
     */
    public synchronized void notifyEvent(EventMessage msg) {
        try {
            observable.setChanged();
            observable.notifyObservers(msg);
            observable.clearChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the flag to every UserInfo row, then sends LOGIN_STATE_FETCHED carrying the same
     * value.
     */
    public void setLoggedIn(Boolean isLoggedIn) {
        Log.d("Logout", "setUserLoggedInStatus");
        ContentValues cv = new ContentValues();
        cv.put("loggedIn", isLoggedIn);
        database.update("UserInfo", cv, null, null);
        notifyEvent(new EventMessage("LOGIN_STATE_FETCHED", isLoggedIn));
        Log.d("Logout", "setUserLoggedInStatus ends");
    }

    /**
     * Walks annotations from index. Past the end, it sends ANNOTATION_DATA_FETCHED with the whole
     * array. A highlight is skipped by recursing with index + 1. Any other type goes to
     * advanceAnnotation, and this call returns without recursing further. Example: for [highlight,
     * note] from 0, the highlight recurses to 1 and the note starts an AnnotationTextTask with
     * offset 2. Each consecutive highlight adds one stack frame.
     */
    public void processNextAnnotation(Integer index) throws JSONException {
        if (index > annotations.length() - 1) {
            notifyEvent(new EventMessage("ANNOTATION_DATA_FETCHED", annotations));
            return;
        } else {
            JSONObject anns = annotations.getJSONObject(index);
            String type = anns.getString("type");
            if (!type.equals("highlight")) {
                advanceAnnotation(anns, index);
            } else {
                processNextAnnotation(index + 1);
            }
        }
    }

    /**
     * Sets Library.downloadStatus for one book; an unknown bookId matches no row and changes
     * nothing.
     */
    public void setDownloadStatus(Integer status, String bookId) {
        String whereClause = "bookId = ?";
        ContentValues values = new ContentValues();
        values.put("downloadStatus", status);
        int response = database.update("Library", values, whereClause, new String[]{String.valueOf(bookId)});
    }

    /**
     * Builds BookAnnotationsTask for the book and starts it with the stored context.
     */
    public void fetchBookDetail(String bookId) {
        BookAnnotationsTask task = new BookAnnotationsTask(this, bookId);
        task.setContext(context).execute();
    }

    /**
     * Delegates to fetchAssetsForBook with the same arguments.
     */
    public void fetchBookDetail(String bookId, int requestType) {
        fetchAssetsForBook(bookId, requestType);
    }

    /**
     * Builds FetchBookDetailTask with the request type and book, then starts it with the stored
     * context.
     */
    public void fetchAssetsForBook(String bookId, int requestType) {
        FetchBookDetailTask task = null;
        task = new FetchBookDetailTask(this, requestType, bookId);
        task.setContext(context).execute();
    }

    /**
     * Sets status for one file of one annotation in AnnotationUpload, matching on both
     * annotationId and fileId.
     */
    public void setAnnotationUploadStatus(String id, int status, String fileId) {
        String whereClause = "annotationId = ? AND fileId= ?";
        ContentValues values = new ContentValues();
        values.put("status", status);
        int response = database.update("AnnotationUpload", values,
                whereClause, new String[]{String.valueOf(id), String.valueOf(fileId)});
    }

    /**
     * With force, the annotation row is deleted by id; otherwise only a row whose inSession is '1'
     * is deleted. When a row was removed, its text rows go too. When none was, the row is kept and
     * flagged deleted. Example: an annotation with inSession 0 and force false stays, with deleted
     * set to true. A null force throws on unboxing.
     */
    public void deleteAnnotation(String id, Boolean force) {
        String whereClause = "";
        if (force == true) {
            whereClause = "id= ?";
        } else {
            whereClause = "inSession = '" + String.valueOf(1) + "'"
                    + " AND id= ?";
        }
        long response = database.delete("Annotations", whereClause, new String[]{String.valueOf(id)});
        if (response > 0) {
            deleteAnnotationText(id);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("deleted", true);
            long result = database.update("Annotations", cv, "id=?", new String[]{id});
        }
    }

    /**
     * Adds the book's Download row with every request id at 0. bookId is the primary key, so a
     * second insert for the same book adds no row.
     */
    public void insertDownload(String bookId, String isbn) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("bookId", bookId);
            cv.put("downloadId", 0);
            cv.put("bookDetailDownloadId", 0);
            cv.put("isbn", isbn);
            cv.put("saveSyncDownloadId", 0);
            cv.put("searchDownloadId", 0);
            database.insert("Download", null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status on the asset row matched by isbn and assetId; a requestId of 0 keeps the stored
     * downloadId.
     */
    public void updateAssetDownload(String isbn, String assetId, int status,
            long requestId) {
        String whereClause = "isbn = ? AND assetId= ?";
        ContentValues values = new ContentValues();
        values.put("status", status);
        if (requestId != 0) {
            values.put("downloadId", requestId);
        }
        int response = database.update("AssetDownload", values, whereClause,
                new String[]{String.valueOf(isbn), String.valueOf(assetId)});
    }

    /**
     * key names the Download column to set, such as downloadId, bookDetailDownloadId,
     * saveSyncDownloadId or searchDownloadId. It is used as a column name, so it must be one that
     * onCreate declares.
     */
    public void setDownloadId(String bookId, String key, long requestId) {
        String whereClause = "bookId = ?";
        ContentValues values = new ContentValues();
        values.put(key, requestId);
        int response = database.update("Download", values, whereClause, new String[]{String.valueOf(bookId)});
    }

    /**
     * Update-or-insert: tries the book's row first and inserts only when no row matched. Bookmarks
     * has no key, so this check is what keeps writes made here to one row per book.
     */
    public void saveBookmark(String parameters, String bookId, Boolean dirty) {
        ContentValues cv = new ContentValues();
        cv.put("parameters", parameters);
        cv.put("dirty", dirty);
        long result = database.update("Bookmarks", cv, "bookId=?",
                new String[]{bookId});
        if (result < 1) {
            cv.put("bookId", bookId);
            database.insert("Bookmarks", null, cv);
        }
    }

    /**
     * key is used as a Library column name, and value is stored as text in that column.
     */
    public void updateLibraryField(String bookId, String key, String value) {
        String whereClause = "bookId = ?";
        ContentValues values = new ContentValues();
        values.put(key, value);
        int response = database.update("Library", values, whereClause, new String[]{String.valueOf(bookId)});
    }

    /**
     * Builds LibraryExtraParamsTask with the book, annotation id and JSON, then starts it with the
     * stored context.
     */
    public void syncAnnotation(String bookId, String id, JSONObject annotation) {
        LibraryExtraParamsTask libraryBooksTask =
                new LibraryExtraParamsTask(this, bookId, id, annotation);
        libraryBooksTask.setContext(context).execute();
    }

    /**
     * Parses the stored extraParams, merges the incoming type fields through
     * copyTypeSpecificFields, and writes extraParams and dirty to the annotation row; dirty is
     * false unless isDirty is present. If parsing or merging throws, extraParams is not put and id
     * may stay "", so the update matches only rows whose id is empty.
     */
    protected void updateAnnotation(String extraParams, JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        String id = "";
        Boolean dirty = false;
        JSONObject extraParamsObj = null;
        try {
            extraParamsObj = new JSONObject(extraParams);
            copyTypeSpecificFields(extraParamsObj, jsonObject);
            values.put("extraParams", extraParamsObj.toString());
            id = jsonObject.getString("id");
            if (jsonObject.has("isDirty")) {
                dirty = jsonObject.getBoolean("isDirty");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        values.put("dirty", dirty);
        String whereClause = "id=?";
        database.update("Annotations", values, whereClause, new String[]{id});
    }

    /**
     * downloadStatus is required and is written to status; downloadId is written only when
     * present. A missing downloadStatus throws before the update, so nothing changes.
     */
    public void updateAnnotationDownload(String id, JSONObject anno, String fileId) {
        String whereClause = "annotationId = ? AND fileId= ?";
        ContentValues values = new ContentValues();
        try {
            if (anno.has("downloadId")) {
                values.put("downloadId", anno.getInt("downloadId"));
            }
            values.put("status", anno.getInt("downloadStatus"));
            long response = database.update("AnnotationDownload", values, whereClause,
                    new String[]{String.valueOf(id), String.valueOf(fileId)});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached isbn map returned by getIsbnMap.
     */
    public void setIsbnMap( HashMap map){
        isbnBookMap = map;
    }

	/**
	 * Observers receive every EventMessage sent through notifyEvent until removeObserver drops
	 * them.
	 */
	public void addObserver(Observer classObserver) {
		observable.addObserver(classObserver);
	}

	/**
	 * Same as addObserver.
	 */
	public void attach(Observer classObserver) {
		addObserver(classObserver);
	}

	/**
	 * Inserts each book of the response through saveLibraryBook inside one transaction, then sends
	 * BOOKSHELF_DATA_FETCHED with the objects read. A null response commits an empty transaction
	 * and sends an empty list. saveLibraryBook prints its own errors, so a book that fails to
	 * insert still appears in the list.
	 */
	public void saveBookshelf(JSONArray response) {
		ArrayList bookInfos = new ArrayList();
		beginTransaction();
		if (response != null) {
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject object = response.getJSONObject(i);
					this.saveLibraryBook(object, "insert");
					bookInfos.add(object);
				} catch (Exception exception) {
					exception.printStackTrace();
					endTransaction();
				}
			}
		}
		setTransactionSuccessful();
		endTransaction();
		notifyEvent(new EventMessage("BOOKSHELF_DATA_FETCHED", bookInfos));
	}

	/**
	 * Inserts one Enrichments row per entry inside one transaction, tagging each with the given
	 * isbn and bookId. Missing text fields are stored as "", missing numbers as -1, and
	 * extraParams always starts as "".
	 */
	public void saveEnrichments(JSONArray dictToSave, String isbn, String bookId, boolean isFromZipDownload) {
		beginTransaction();
		int len = dictToSave.length();

		for (int i = 0; i < len; i++) {
			try {
				JSONObject jsonObject = dictToSave.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("id", getStringOrEmpty("id", jsonObject));
				cv.put("type", getStringOrEmpty("type", jsonObject));
				cv.put("widgetId", getStringOrEmpty("widgetId", jsonObject));
				cv.put("title", getStringOrEmpty("title", jsonObject));
				cv.put("url", getStringOrEmpty("url", jsonObject));
				cv.put("thumb", getStringOrEmpty("thumb", jsonObject));
				cv.put("chapterId", getStringOrEmpty("chapterId", jsonObject));
				cv.put("topicId", getStringOrEmpty("topicId", jsonObject));
				cv.put("spineId", getStringOrEmpty("spineId", jsonObject));
				cv.put("isbn", isbn);
				cv.put("widgetType", getStringOrEmpty("widgetType", jsonObject));
				cv.put("data_url", getStringOrEmpty("data_url", jsonObject));
				cv.put("fileSize", getIntOrDefault("fileSize", jsonObject));
				cv.put("downloadable",
						getStringOrEmpty("downloadable", jsonObject));
				cv.put("level", getIntOrDefault("level", jsonObject));
				cv.put("launchFile",
						getStringOrEmpty("launchFile", jsonObject));
				// downloadUrl is passed through ContentItem.toZipUrl together with the zip flag
				// and the entry's type.
				cv.put("downloadUrl",
						ContentItem.toZipUrl(isFromZipDownload, getStringOrEmpty("downloadUrl", jsonObject), getStringOrEmpty("type", jsonObject)));
				cv.put("extraParams", "");
				cv.put("startRange", getIntOrDefault("startRange", jsonObject));
				cv.put("bookId", bookId);
				database.insert("Enrichments", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
				endTransaction();
			}
		}
		setTransactionSuccessful();
		endTransaction();
	}

	/**
	 * Builds extraParams from userId, rangyId, owner and the type's own fields, inserts the
	 * Annotations row with deleted false, then stores its text rows through saveAnnotationText.
	 * Hyperlink and highlight fields come from copyTypeSpecificFields, while voice and file fields
	 * are copied here. Notes and weblinks keep their text only in AnnotationsText. Any exception
	 * is printed, and the rest of the save is skipped.
	 */
	public void saveAnnotation(JSONObject dictToSave) {
		try {
			String type = getStringOrEmpty("type", dictToSave);
			JSONObject extraParams = new JSONObject();
			extraParams.put("userId", getStringOrEmpty("userId", dictToSave));
			extraParams.put("rangyId", getIntOrDefault("rangyId", dictToSave));
			extraParams.put("owner", getStringOrEmpty("owner", dictToSave));
			if (type.equals("hyperlink")
					|| type.equals("highlight")) {
				copyTypeSpecificFields(extraParams, dictToSave);
			} else if (type.equals("voice")) {
				extraParams.put("length", getIntOrDefault("length", dictToSave));
				extraParams.put("size", getIntOrDefault("size", dictToSave));
				extraParams.put("audioId", getStringOrEmpty("audioId", dictToSave));
				extraParams.put("downloadUrl",
						getStringOrEmpty("downloadUrl", dictToSave));
			} else if (type.equals("file")) {
				JSONArray thumbs = new JSONArray();
				if (dictToSave.has("files")) {
					thumbs = dictToSave.getJSONArray("files");
				}
				extraParams.put("files", thumbs);
			}

			String extraParamStr = extraParams.toString();
			ContentValues cv = new ContentValues();

			cv.put("id", getStringOrEmpty("id", dictToSave));
			cv.put("type", getStringOrEmpty("type", dictToSave));
			cv.put("groups", getStringOrEmpty("groups", dictToSave));
			cv.put("startRange", getIntOrDefault("startRange", dictToSave));
			cv.put("endRange", getIntOrDefault("endRange", dictToSave));
			cv.put("chapterId", getStringOrEmpty("chapterId", dictToSave));
			cv.put("topicId", getStringOrEmpty("topicId", dictToSave));
			cv.put("spineId", getStringOrEmpty("spineId", dictToSave));
			cv.put("bookId", getStringOrEmpty("bookId", dictToSave));
			cv.put("dirty", getBooleanOrFalse("isDirty", dictToSave));
			cv.put("extraParams", extraParamStr);
			cv.put("deleted", false);
			cv.put("lastModifiedTime", getStringOrEmpty("lastModifiedTime", dictToSave));
			cv.put("inSession",getBooleanOrFalse("inSession", dictToSave));
			// insert reports a failure such as a duplicate id by returning -1 rather than
			// throwing, so the text rows below are still added for an id that was already stored.
			database.insert("Annotations", null, cv);

			saveAnnotationText(dictToSave);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes an existing annotation. Text rows are updated by type; hyperlink, voice, file and
	 * highlight also start AnnotationExtraParamsTask; and the row gets groups and
	 * lastModifiedTime. inSession and dirty are written only when not null, so a null keeps the
	 * stored value. groups and lastModifiedTime are both required: if either is missing, the
	 * method throws after the text updates have already run.
	 */
	public void updateAnnotationState(JSONObject incomingEntry,
			Boolean isDirty, Boolean inSession) throws JSONException {
		ContentValues values = new ContentValues();
		String id = incomingEntry.getString("id");
		String type = incomingEntry.getString("type");

		if (type.equals("note")) {
			updateAnnotationText(incomingEntry.getString("noteText"), "text",
					id);
		} else if (type.equals("weblink")) {
			updateAnnotationText(incomingEntry.getString("label"), "label",
					id);
			updateAnnotationText(incomingEntry.getString("url"), "url", id);
		} else if (type.equals("hyperlink")) {
			updateAnnotationText(incomingEntry.getString("label"), "label",
					id);
			scheduleAnnotationSync(incomingEntry);
		} else if (type.equals("voice")) {
			updateAnnotationText(incomingEntry.getString("label"), "label",
					id);
			scheduleAnnotationSync(incomingEntry);
		} else if (type.equals("file")) {
			updateAnnotationText(incomingEntry.getString("label"), "label",
					id);
			scheduleAnnotationSync(incomingEntry);
		} else if (type.equals("highlight")) {
			scheduleAnnotationSync(incomingEntry);
		}
        if(inSession != null){
            values.put("inSession", inSession);
        }
        if(isDirty != null){
            values.put("dirty", isDirty);
        }

		values.put("groups", incomingEntry.getString("groups"));
		values.put("lastModifiedTime", incomingEntry.getString("lastModifiedTime"));
		database.update("Annotations", values, "id=?", new String[] { id });
	}

	/**
	 * Builds AnnotationTextTask with this helper, index + 1 and the entry, then starts it with the
	 * stored context.
	 */
	public void advanceAnnotation(JSONObject anns, Integer index) {
		Integer offset = index + 1;
		AnnotationTextTask task = new AnnotationTextTask(this, offset, anns);
		task.setContext(context).execute();
	}

	/**
	 * Maps a server book object to a Library row. type "update" overwrites the listed columns of
	 * the matching row, including extraParams rebuilt from only these seven keys, so extras added
	 * later, such as settings or bookReadStatus, are replaced. "insert" adds the row with its
	 * download statuses, read status and populated flags at 0. Any other type writes nothing.
	 * subscriptions is required: without it, getJSONArray throws and nothing is saved.
	 */
	public void saveLibraryBook(JSONObject response, String type) {
		JSONObject extraParams = new JSONObject();
		try {
			extraParams.put("totalGroups", getStringOrEmpty("totalGroups", response));
			extraParams.put("bookStatus", getStringOrEmpty("bookStatus", response));
			extraParams.put("version", getStringOrEmpty("version", response));
			extraParams.put("subscriptions",
					(JSONArray) response.getJSONArray("subscriptions"));
			extraParams.put("revokeMessage", getStringOrEmpty("revokeMessage", response));
			extraParams.put("updateRequiredOnType", getIntOrDefault("updateRequiredOnType", response));
			extraParams.put(AppConstants.pagesKey, getIntOrDefault(AppConstants.pagesKey, response));

			ContentValues cv = new ContentValues();

			String bookId = getStringOrEmpty("id", response);
			cv.put("bookId", bookId);
			cv.put("bookTitle", getStringOrEmpty("title", response));
			cv.put("cover", getStringOrEmpty("cover", response));
			cv.put("isbn", getStringOrEmpty("isbn", response));
			cv.put("author", getStringOrEmpty("author", response));
			cv.put("expiry", getStringOrEmpty("expiry", response));
			cv.put("publisher", getStringOrEmpty("publisher", response));
			cv.put("description", getStringOrEmpty("description", response));
			cv.put("url", getStringOrEmpty("src_url", response));
			cv.put("packageDocumentPath",
					getStringOrEmpty("package_doc_path", response));
			cv.put("downloadURL", getStringOrEmpty("download_url", response));
			cv.put("encryptionKey", getStringOrEmpty("encryptionKey", response));
			cv.put("lastReadLocation",
					getStringOrEmpty("lastReadLocation", response));
			cv.put("extraParams", extraParams.toString());
			cv.put("opcr_url", getStringOrEmpty("opcr_url", response));
			cv.put("copyright", getStringOrEmpty("copyright", response));
			if (type.equals("update")) {
				long result = database.update("Library", cv, "bookId=?",
						new String[] { bookId });
			} else if (type.equals("insert")) {
				// extraParams was already serialized into cv, so after the three flags are added
				// it is serialized again to replace that value.
				extraParams.put("bookReadStatus", 0);
				extraParams.put("isBookDetailPopulated", 0);
				extraParams.put("isSaveSyncPopulated", 0);
				cv.put("downloadStatus", 0);
				cv.put("searchDBDownloadStatus", 0);
				cv.put("groups", getStringOrEmpty("groups", response));
				cv.put("extraParams", extraParams.toString());
				database.insert("Library", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the content tables but keeps them, so the schema and version stay as they are;
	 * UserInfo and Membership are emptied only when the flag is true.
	 */
	public void clearAllData(boolean keepMembershipDetails) {
		if (keepMembershipDetails == true) {
			database.delete("UserInfo", null, null);
			database.delete("Membership", null, null);
		}
		database.delete("Library", null, null);
		database.delete("Annotations", null, null);
		database.delete("AnnotationsText", null, null);
		database.delete("Bookmarks", null, null);
		database.delete("Download", null, null);
		database.delete("Enrichments", null, null);
		database.delete("AssetDownload", null, null);
		database.delete("AnnotationUpload", null, null);
		database.delete("AnnotationDownload", null, null);
		database.delete("AnalyticsData", null, null);
	}

	/**
	 * Deletes the AssetDownload row whose isbn column equals the bookId argument and whose assetId
	 * matches. Returns the count, or 0 when the delete threw.
	 */
	public int deleteAssetDownload(String assetId, String bookId) {
		int response = 0;
		try {
			String whereClause = "isbn = ? AND assetId= ?";
			response = database.delete("AssetDownload", whereClause,
					new String[] { String.valueOf(bookId), String.valueOf(assetId) });
			return response;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return response;
	}

	/**
	 * Starts a transaction on the shared handle. Each call must be matched by endTransaction, with
	 * setTransactionSuccessful before it to commit.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	/**
	 * Sets searchDBDownloadStatus on the book's Library row.
	 */
	public void setSearchDownloadStatus(Integer status, String bookId) {
		String whereClause = "bookId = ?";
		ContentValues values = new ContentValues();
		values.put("searchDBDownloadStatus", status);
		int response = database.update("Library", values, whereClause, new String[] { String.valueOf(bookId) });

	}

	/**
	 * Builds FetchMembershipTask for the book and starts it with the stored context.
	 */
	public void fetchBookContent(String bookId) {
		FetchMembershipTask task = new FetchMembershipTask(this, bookId);
		task.setContext(context).execute();
	}

	/**
	 * Removes the book's rows from Bookmarks, Annotations and AnnotationUpload; Library and
	 * Download rows go only when deleteLibrary is false. Errors are only printed.
	 */
	public void deleteBookData(String bookId, Boolean deleteLibrary) {
		try {
			String whereClause = "bookId = ?";
			String[] whereArgs = new String[] { String.valueOf(bookId) };

			if (!deleteLibrary) {
				database.delete("Library", whereClause, whereArgs);
				database.delete("Download", whereClause, whereArgs);
			}
			database.delete("Bookmarks", whereClause, whereArgs);
			database.delete("Annotations", whereClause, whereArgs);
			database.delete("AnnotationUpload", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same as syncAnnotation.
	 */
	public void syncAnnotationEntry(String bookId, String id,
			JSONObject annotation) {
		syncAnnotation(bookId, id, annotation);
	}

	/**
	 * Synchronized, like notifyEvent, so that an observer is not removed partway through a
	 * notification sequence.
	 */
	public synchronized void removeObserver(Observer classObserver) {
		observable.deleteObserver(classObserver);
	}

	/**
	 * Adds the annotation's text rows: one "text" row for a note, "label" and "url" rows for a
	 * weblink, and one "label" row for hyperlink, voice and file; other types add none. A missing
	 * field throws and skips the rest, so a weblink without url keeps only its label row.
	 */
	public void saveAnnotationText(JSONObject anns) {
		try {
			String type = anns.getString("type");
			String id = anns.getString("id");
			if (type.equals("note")) {
				insertAnnotationText(anns.getString("noteText"), "text", id);
			} else if (type.equals("weblink")) {
				insertAnnotationText(anns.getString("label"), "label", id);
				insertAnnotationText(anns.getString("url"), "url", id);
			} else if (type.equals("hyperlink") || type.equals("voice")
					|| type.equals("file")) {
				insertAnnotationText(anns.getString("label"), "label", id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a Membership row. method "insert" adds it, and "update" rewrites the row with the
	 * same type; any other method writes nothing. Missing fields become "", false or -1.
	 */
	public void saveMembership(JSONObject response, String method) {
		try {
			ContentValues cv = new ContentValues();
			String type = getStringOrEmpty("type", response);
			cv.put("type", type);
			cv.put("name", getStringOrEmpty("name", response));
			cv.put("userId", getStringOrEmpty("userId", response));
			cv.put("expiry", getStringOrEmpty("expiry", response));
			cv.put("status", getStringOrEmpty("status", response));
			cv.put("drmMobileEnabled",
					getBooleanOrFalse("drmMobileEnabled", response));
			cv.put("maxBooksAllowed",
					getIntOrDefault(AppConstants.maxBooksAllowedKey, response));
			if (method.equals("insert")) {
				database.insert("Membership", null, cv);
			} else if (method.equals("update")) {
				long result = database.update("Membership", cv, "type=?",
						new String[] { type });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the current transaction; it commits only if setTransactionSuccessful was called after
	 * the matching beginTransaction.
	 */
	public void endTransaction() {
		database.endTransaction();
	}

	/**
	 * Removes the Membership row of that type; errors are only printed.
	 */
	public void deleteMembership(String type) {
		try {
			String whereClause = "type = ?";
			database.delete("Membership", whereClause, new String[] { String.valueOf(type) });
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Resets one file of one annotation in AnnotationUpload to status 0 with isDirty set.
	 */
	public void markAnnotationUploadDirty(String annotationId, String fileId) {
		String whereClause = "annotationId = ?"
				+ " AND fileId= ?";
		ContentValues values = new ContentValues();
		values.put("status", 0);
		values.put("isDirty", true);
		int response = database.update("AnnotationUpload", values,
				whereClause, new String[] { String.valueOf(annotationId), String.valueOf(fileId) });
	}

	/**
	 * An error key means nothing is written, and observers get LOGIN_FAILED with its text.
	 * Otherwise the profile fields go into extraParams: its name takes userName from the response,
	 * while the userName column takes name. The row is then inserted and LOGIN_DATA_FETCHED is
	 * sent. userId is the table's key, so inserting an existing user adds nothing, yet the event
	 * is still sent.
	 */
	public void saveUserLogin(JSONObject response) {
		try {
			if (response.has("error")) {
				String error = response.getString("error");
				notifyEvent(new EventMessage("LOGIN_FAILED", error));
			} else {
				JSONObject params = new JSONObject();
				params.put("deviceId", getStringOrEmpty("deviceId", response));
				params.put("name", getStringOrEmpty("userName", response));
				params.put("organizationCode",
						getStringOrEmpty("organizationCode",
								response));
				params.put("role", getStringOrEmpty("role", response));
				params.put("email", getStringOrEmpty("email", response));
				params.put("imageUrl", getStringOrEmpty("imageUrl", response));
				params.put("altServiceURL",
						getStringOrEmpty("altServiceURL", response));

				String extraParams = params.toString();
				ContentValues cv = new ContentValues();
				cv.put("userName", getStringOrEmpty("name", response));
				cv.put("userId", getStringOrEmpty("userId", response));
				cv.put("organization", getStringOrEmpty("orgId", response));
				cv.put("loggedIn", getBooleanOrFalse("loggedIn", response));
				cv.put("extraParams", extraParams);
				cv.put("accessToken",
						getStringOrEmpty("accessToken", response));
				database.insert("UserInfo", null, cv);
				notifyEvent(new EventMessage("LOGIN_DATA_FETCHED", response));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes url, package path, download URL, groups and opcr_url to the book's Library row and
	 * sets lastReadLocation to "". groups is stored as the JSON array's text, or "" when absent.
	 * BOOKDETAIL_DATA_FETCHED is sent with the raw response even when the save threw.
	 */
	public void saveBookDetail(JSONObject response, String bookId) {
		try {
			String lastReadLocation = "";
			if (response.has("lastReadLocation")) {
				JSONObject lastRead = response
						.getJSONObject("lastReadLocation");
				lastReadLocation = lastRead.toString();
			}

			String groups = "";
			if (response.has("groups")) {
				JSONArray array = response.getJSONArray("groups");
				groups = array.toString();
			}

			ContentValues cv = new ContentValues();
			cv.put("url", getStringOrEmpty("src_url", response));
			cv.put("packageDocumentPath",
					getStringOrEmpty("package_doc_path", response));
			cv.put("downloadURL", getStringOrEmpty("download_url", response));
			cv.put("lastReadLocation", "");
			cv.put("groups", groups);
			cv.put("opcr_url", getStringOrEmpty("opcr_url", response));
			database.update("Library", cv, "bookId=?", new String[] { bookId });

		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyEvent(new EventMessage("BOOKDETAIL_DATA_FETCHED", response));
	}

	/**
	 * Same as saveBookDetail.
	 */
	public void loadLocalData(JSONObject response, String bookId) {
		saveBookDetail(response, bookId);
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	/**
	 * Removes the isbn's rows from AssetDownload, Enrichments and Download; only the Enrichments
	 * count is logged.
	 */
	public void deleteIsbnData(String isbn) {
		String whereClause = "isbn = ?";
		String[] whereArgs = new String[] { String.valueOf(isbn) };
		database.delete("AssetDownload", whereClause, whereArgs);
		int response = database.delete("Enrichments", whereClause, whereArgs);
		Log.d("reader", isbn + "success" + response);
		database.delete("Download", whereClause, whereArgs);
	}

	/**
	 * Adds one AnalyticsData row; keyId is assigned by the table's autoincrement.
	 */
	public void saveAnalyticsData(String analyticsDataType, String data) {
		try {
			ContentValues value = new ContentValues();
			value.put("data", data);
			value.put("type", analyticsDataType);
			database.insert("AnalyticsData", null, value);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same mapping as saveUserLogin, but it updates the row with the response's userId instead of
	 * inserting. LOGIN_DATA_FETCHED is sent even when no row matched. A missing userId gives "",
	 * which matches only a row stored with an empty id.
	 */
	public void updateUserLogin(JSONObject response) {
		try {
			JSONObject params = new JSONObject();
			params.put("deviceId", getStringOrEmpty("deviceId", response));
			params.put("name", getStringOrEmpty("userName", response));
			params.put("organizationCode", getStringOrEmpty("organizationCode", response));
			params.put("role", getStringOrEmpty("role", response));
			params.put("email", getStringOrEmpty("email", response));
			params.put("imageUrl", getStringOrEmpty("imageUrl", response));
			params.put("altServiceURL", getStringOrEmpty("altServiceURL", response));

			String extraParams = params.toString();
			final String userId = getStringOrEmpty("userId", response);
			ContentValues cv = new ContentValues();
			cv.put("userName", getStringOrEmpty("name", response));
			cv.put("userId", userId);
			cv.put("organization", getStringOrEmpty("orgId", response));
			cv.put("loggedIn", getBooleanOrFalse("loggedIn", response));
			cv.put("extraParams", extraParams);
			cv.put("accessToken", getStringOrEmpty("accessToken", response));
			String whereClause = "userId = ?";
			int result = database.update("UserInfo", cv, whereClause, new String[] { userId });
			notifyEvent(new EventMessage("LOGIN_DATA_FETCHED", response));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds LoginDataTask and starts it with the stored context.
	 */
	public void fetchUserData() {
		LoginDataTask loginTask = new LoginDataTask(this);
		loginTask.setContext(context).execute();
	}

	/**
	 * Builds FetchBookmarksTask for the book and starts it with the stored context.
	 */
	public void fetchBookAnnotations(String bookId) {
		FetchBookmarksTask task = new FetchBookmarksTask(this, bookId);
		task.setContext(context).execute();
	}

	/**
	 * Sets the groups text of the book's Library row.
	 */
	public void updateLibraryGroups(String bookId, String groupIds) {
		String whereClause = "bookId = ?";
		ContentValues values = new ContentValues();
		values.put("groups", groupIds);
		int response = database.update("Library", values, whereClause, new String[] { String.valueOf(bookId) });
	}

	/**
	 * Queues an asset download with status 1 and downloadId 0. isbn, id, type, title, fileSize,
	 * downloadUrl, widgetId and bookId are all required, and a missing one skips the insert.
	 */
	public void saveAssetDownload(JSONObject entry) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("isbn", entry.getString("isbn"));
			cv.put("downloadId", 0);
			cv.put("assetId", entry.getString("id"));
			cv.put("type", entry.getString("type"));
			cv.put("title", entry.getString("title"));
			cv.put("status", 1);
			cv.put("size", entry.getInt("fileSize"));
			cv.put("downloadURL", entry.getString("downloadUrl"));
			cv.put("widgetId", entry.getString("widgetId"));
			cv.put("bookId", entry.getString("bookId"));
			database.insert("AssetDownload", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Counts Library rows that share the isbn, belong to another book and have downloadStatus 1 or
     * more. Example: b1 at 0 and b2 at 2 share an isbn, so asking for b1 gives true and asking for
     * b2 gives false.
     */
    public Boolean hasOtherActiveDownloads(String isbn, String bookId){
        String Querystring = "SELECT COUNT(*) FROM Library WHERE isbn = ? AND bookId <> ? AND downloadStatus >= 1";
        Log.d("", "query :: "+Querystring);
        Cursor c = database.rawQuery(Querystring, new String[]{String.valueOf(isbn), String.valueOf(bookId)});
        int count = 0;
        if (c != null) {
            try {
                // COUNT(*) always yields exactly one row, so reading column 0 after moveToFirst
                // works even when nothing matches.
                c.moveToFirst();
                count = c.getInt(0);
                Log.d("", "query count :: "+count);
            } catch (Throwable e) {
                c.close();
                throw e;
            }
        }
        c.close();
        return count == 0 ? false : true;
    }

	/**
	 * Builds BookshelfTask and starts it with the stored context.
	 */
	public void fetchLibraryState() {
		BookshelfTask bookshelfTask = new BookshelfTask(this);
		bookshelfTask.setContext(context).execute();
	}

	/**
	 * Removes the book's Download row and sends DOWNLOAD_ROW_DELETED with the count, which is 0
	 * when the delete threw.
	 */
	public int deleteDownloadsForBook(String bookId) {
		int response = 0;
		try {
			String whereClause = "bookId = ?";
			response = database.delete("Download", whereClause, new String[] { String.valueOf(bookId) });
		} catch (Exception e) {
			e.printStackTrace();

		}

		notifyEvent(new EventMessage("DOWNLOAD_ROW_DELETED", response));
		return response;
	}

	/**
	 * Queues an upload row for one annotation file. bookId, id, status and isDirty are required,
	 * and status is stored as text; downloadUrl and fileId default to "".
	 */
	public void saveAnnotationUpload(JSONObject params) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("bookId", params.getString("bookId"));
			cv.put("annotationId", params.getString("id"));
			cv.put("status", params.getString("status"));
			cv.put("isDirty", params.getBoolean("isDirty"));
			cv.put("url", getStringOrEmpty("downloadUrl", params));
			cv.put("fileId", getStringOrEmpty("fileId", params));
			cv.put("extraParams", "");
			database.insert("AnnotationUpload", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every enrichment whose isbn equals the argument, each joined to its AssetDownload
	 * row on isbn and asset id, or null when none match. Columns are read by position, so the
	 * select list and the indexes below must change together.
	 */
	public JSONArray getEnrichmentsWithAssets(String bookId) {
		JSONArray entries = null;
		Cursor rs = database.rawQuery(
                "SELECT Enrichments.id, "
                        + "Enrichments.type, "
                        + "Enrichments.widgetId, "
                        + "Enrichments.title, "
                        + "Enrichments.url, "
                        + "Enrichments.thumb, "
                        + "Enrichments.chapterId, "
                        + "Enrichments.topicId, "
                        + "Enrichments.spineId, "
                        + "Enrichments.isbn, "
                        + "Enrichments.widgetType, "
                        + "Enrichments.data_url, "
                        + "Enrichments.fileSize, "
                        + "Enrichments.downloadable, "
                        + "Enrichments.level, "
                        + "Enrichments.launchFile, "
                        + "Enrichments.downloadUrl, "
                        + "Enrichments.extraParams, "
                        + "Enrichments.startRange, "
                        + "AssetDownload.status, "
                        + "AssetDownload.downloadId, "
                        + "Enrichments.bookId "
                        + "FROM Enrichments AS Enrichments "
                        + "LEFT OUTER JOIN AssetDownload ON Enrichments.isbn = AssetDownload.isbn "
                        + "AND Enrichments.id = AssetDownload.assetId "
                        + "WHERE Enrichments.isbn  = ?",
                new String[] { String.valueOf(bookId) });
		if (rs != null) {
            try {
                if (rs.getCount() != 0) {
                    entries = new JSONArray();
                    rs.moveToFirst();
                    do {
                        JSONObject entry = new JSONObject();
                        entry.put("id", rs.getString(0));
                        entry.put("type", rs.getString(1));
                        entry.put("widgetId", rs.getString(2));
                        entry.put("title", rs.getString(3));
                        entry.put("url", rs.getString(4));
                        entry.put("thumb", rs.getString(5));
                        entry.put("chapterId", rs.getString(6));
                        entry.put("topicId", rs.getString(7));
                        entry.put("spineId", rs.getString(8));
                        entry.put("isbn", rs.getString(9));
                        entry.put("widgetType", rs.getString(10));
                        entry.put("data_url", rs.getString(11));
                        entry.put("fileSize", rs.getInt(12));
                        String downloadable = rs.getString(13);
                        // downloadable is added only when not "", as the boolean parsed from the
                        // stored text.
                        if (!downloadable.equals("")) {
                            entry.put("downloadable",
                                    Boolean.parseBoolean(downloadable));
                        }
                        entry.put("level", rs.getInt(14));
                        entry.put("launchFile", rs.getString(15));
                        entry.put("downloadUrl", rs.getString(16));
                        entry.put("extraParams", rs.getString(17));
                        entry.put("startRange", rs.getInt(18));
                        // A stored -1 in status or downloadId is reported as 0.
                        entry.put("downloadStatus",
                                rs.getInt(19) == -1 ? 0 : rs.getInt(19));
                        entry.put("downloadId",
                                rs.getInt(20) == -1 ? 0 : rs.getInt(20));
                        entry.put("bookId", rs.getInt(21));
                        entries.put(entry);
                    } while (rs.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
		}
		return entries;
	}

	/**
	 * Queues an annotation file download with downloadId 0. bookId, id and downloadStatus are
	 * required; fileId and downloadUrl default to "".
	 */
	public void saveAnnotationDownload(JSONObject params) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("bookId", params.getString("bookId"));
			cv.put("annotationId", params.getString("id"));
			cv.put("status", params.getInt("downloadStatus"));
			cv.put("downloadId", 0);
			cv.put("fileId", params.has("fileId") ? params.getString("fileId") : "");
			cv.put("downloadURL", params.has("downloadUrl") ? params.getString("downloadUrl") : "");
			cv.put("extraParams", "");
			database.insert("AnnotationDownload", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds DownloadListTask and starts it with the stored context.
	 */
	public void fetchDownloadQueue() {
		DownloadListTask task = new DownloadListTask(this);
		task.setContext(context).execute();
	}

	/**
	 * Removes every Enrichments row of the isbn; errors are only printed.
	 */
	public void deleteEnrichments(String isbn) {
		try {
			String whereClause = "isbn = ?";
			database.delete("Enrichments", whereClause, new String[] { String.valueOf(isbn) });
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Sets status and downloadURL on the AnnotationDownload row matched by annotation id and
	 * fileId. If a required field is missing, the fields read before it are kept, the rest stay at
	 * their defaults, and the update still runs with those values.
	 */
	public void updateAnnotationDownloadStatus(JSONObject object) {
		String id = "";
		int status = 0;
		String downloadUrl = "";
		String fileId = "";
		try {
			id = object.getString("id");
			status = object.getInt("downloadStatus");
			downloadUrl = object.getString("downloadUrl");
			fileId = object.has("fileId") ? object.getString("fileId") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String whereClause = "annotationId = ?" + " AND fileId= ?";
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("downloadURL", downloadUrl);
		int response = database.update("AnnotationDownload", values,
				whereClause, new String[] { id, fileId });
	}

	/**
	 * Builds AssetDownloadListTask and starts it with the stored context.
	 */
	public void fetchAnnotationSync() {
		AssetDownloadListTask task = new AssetDownloadListTask(this);
		task.setContext(context).execute();
	}

	/**
	 * Removes AssetDownload rows whose isbn column equals the bookId argument.
	 */
	public void deleteAssetDownloads(String bookId) {
		try {
			String whereClause = "isbn = ?";
			database.delete("AssetDownload", whereClause, new String[] { String.valueOf(bookId) });
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Builds AnnotationDownloadListTask and starts it with the stored context.
	 */
	public void fetchBookmarks() {
		AnnotationDownloadListTask task = new AnnotationDownloadListTask(this);
		task.setContext(context).execute();
	}

	/**
	 * Builds AnnotationUploadListTask and starts it with the stored context.
	 */
	public void fetchAnnotationUploads() {
		AnnotationUploadListTask task = new AnnotationUploadListTask(this);
		task.setContext(context).execute();
	}

	/**
	 * Marks every upload row of the annotation pending again, for all its files: status 0 with
	 * isDirty set.
	 */
	public void markUploadPending(String id) {
		String whereClause = "annotationId = ?";
		ContentValues values = new ContentValues();
		values.put("isDirty", true);
		values.put("status", 0);
		int response = database.update("AnnotationUpload", values,
				whereClause, new String[] { String.valueOf(id) });
	}

	/**
	 * Reads quiz records by position from select *, relying on the AnalyticsData column order
	 * keyId, data, type set in onCreate. Each record's id is the keyId that deleteAnalyticsEntry
	 * takes. An empty result gives an empty list.
	 */
	public ArrayList getQuizAnalytics() {
		ArrayList quizAnalyticsEvents = new ArrayList();
		Cursor resultSet = database.rawQuery(
				"select * from AnalyticsData where type = 'quiz'", null);
		if (resultSet != null) {
            try {
                if (resultSet.getCount() != 0) {
                    resultSet.moveToFirst();
                    do {
                        JSONObject quizEvent = new JSONObject();
                        quizEvent.put("id", resultSet.getInt(0));
                        quizEvent.put("data", resultSet.getString(1));
                        quizEvent.put("type", resultSet.getString(2));
                        quizAnalyticsEvents.add(quizEvent);
                    } while (resultSet.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
		}
		return quizAnalyticsEvents;
	}

	/**
	 * Builds AnnotationUploadTask for the book and starts it with the stored context.
	 */
	public void fetchLibraryEntry(String bookId) {
		AnnotationUploadTask task = new AnnotationUploadTask(this, bookId);
		task.setContext(context).execute();
	}

	/**
	 * Reads records whose type is analytics the same way as getQuizAnalytics, with id holding
	 * keyId.
	 */
	public ArrayList getAnalyticsEvents() {
		ArrayList analyticsEvents = new ArrayList();
		Cursor resultSet = database.rawQuery(
				"select * from AnalyticsData where type = 'analytics'", null);
		if (resultSet != null) {
            try {
                if (resultSet.getCount() != 0) {
                    resultSet.moveToFirst();
                    do {
                        JSONObject analyticsEvent = new JSONObject();
                        analyticsEvent.put("id", resultSet.getInt(0));
                        analyticsEvent.put("data", resultSet.getString(1));
                        analyticsEvent.put("type", resultSet.getString(2));
                        analyticsEvents.add(analyticsEvent);
                    } while (resultSet.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
		}
		return analyticsEvents;

	}

	/**
	 * Marks every upload row of the annotation done: status 1 with isDirty cleared.
	 */
	public void markUploadSynced(String id) {
		String whereClause = "annotationId = ?";
		ContentValues values = new ContentValues();
		values.put("status", 1);
		values.put("isDirty", false);
		int response = database.update("AnnotationUpload", values,
				whereClause, new String[] { String.valueOf(id) });

	}

	/**
	 * Removes every AnnotationDownload row of the annotation. Returns the count, or 0 when the
	 * delete threw.
	 */
	public int deleteAnnotationDownload(String id) {
		int response = 0;
		try {
			String whereClause = "annotationId = ?";
			response = database.delete("AnnotationDownload", whereClause, new String[] { String.valueOf(id) });
			return response;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return response;

	}

	/**
	 * Null until rebuildIsbnMap or setIsbnMap has stored a map.
	 */
	public HashMap getIsbnMap() {
		return isbnBookMap;
	}

	/**
	 * Removes every AnnotationUpload row of the annotation. Returns the count, or 0 when the
	 * delete threw.
	 */
	public int deleteAnnotationUpload(String annotationId) {
		int response = 0;
		try {
			String whereClause = "annotationId = ?";
			response = database.delete("AnnotationUpload", whereClause, new String[] { String.valueOf(annotationId) });
			return response;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return response;
	}

	/**
	 * Sends the current book's locally deleted annotation ids in deletedAnnotationsFetched, so the
	 * next sync reports them to the server.
	 */
	public void fetchAnalyticsData() {
		// AppState.currentBookId is read when this runs, so it must already be set.
		DeletedAnnotationsTask task = new DeletedAnnotationsTask(this, AppState.currentBookId);
		task.setContext(context).execute();
	}

	/**
	 * Builds DownloadStatusTask for the isbn and starts it with the stored context.
	 */
	public void fetchAnnotationMetadata(String isbn) {
		DownloadStatusTask task = new DownloadStatusTask(this, isbn);
		task.setContext(context).execute();
	}

	/**
	 * Builds the full current schema at once, including Membership and the isbn and startRange
	 * columns, so a fresh database never goes through onUpgrade. AnnotationsText and AnalyticsData
	 * get autoincrement keys. Enrichments, Bookmarks, AssetDownload and the annotation transfer
	 * tables have no primary key.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
                "create table UserInfo( "
						+ "userId VARCHAR primary key , userName NVARCHAR, organization VARCHAR , loggedIn BOOLEAN , extraParams VARCHAR , accessToken VARCHAR );");
		db.execSQL(
                        "create table Library( "
                        + "bookId VARCHAR primary key , bookTitle NVARCHAR, cover VARCHAR , isbn VARCHAR , author NVARCHAR , expiry VARCHAR, "
                        + "publisher NVARCHAR , description NVARCHAR , url VARCHAR , "
                        + "packageDocumentPath VARCHAR, downloadURL VARCHAR , encryptionKey VARCHAR , "
                        + "lastReadLocation VARCHAR , groups VARCHAR , extraParams VARCHAR "
                        + ",downloadStatus INTEGER,opcr_url VARCHAR,searchDBDownloadStatus INTEGER,copyright NVARCHAR );");
		db.execSQL(
                        "create table Annotations( "
                        + "id VARCHAR primary key , type VARCHAR, groups VARCHAR, startRange INTEGER , endRange INTEGER , chapterId VARCHAR, topicId VARCHAR , spineId VARCHAR , "
                        + "bookId VARCHAR , dirty BOOLEAN, extraParams VARCHAR, "
                        + "deleted BOOLEAN, inSession BOOLEAN, lastModifiedTime VARCHAR );");
		db.execSQL("create table AnnotationsText( "
				+ "id INTEGER primary key autoincrement, type VARCHAR, annotationId VARCHAR , "
				+ "text NVARCHAR );");
		db.execSQL(
                        "create table Enrichments( "
						+ "id VARCHAR, type VARCHAR, widgetId VARCHAR , title VARCHAR , url VARCHAR , thumb VARCHAR , chapterId VARCHAR, "
                        + "topicId VARCHAR , spineId VARCHAR , bookId VARCHAR , widgetType "
                        + "VARCHAR , data_url VARCHAR , fileSize INTEGER , downloadable "
                        + "BOOLEAN ,level INTEGER ,launchFile VARCHAR , downloadUrl "
                        + "VARCHAR , extraParams VARCHAR , isbn VARCHAR , startRange "
                        + "INTEGER );");
		db.execSQL("create table Bookmarks( "
				+ "bookId VARCHAR, parameters NVARCHAR , dirty BOOLEAN );");
		db.execSQL(
                        "create table Download( "
						+ "bookId VARCHAR primary key , downloadId INTEGER, bookDetailDownloadId INTEGER , saveSyncDownloadId INTEGER , "
                        + "searchDownloadId INTEGER , isbn VARCHAR );");
		db.execSQL(
                        "create table AssetDownload("
						+ "bookId VARCHAR , downloadId INTEGER, assetId VARCHAR , type VARCHAR , title VARCHAR , "
                        + "status INTEGER , size INTEGER , " + "downloadURL VARCHAR ,"
                        + "widgetId VARCHAR , isbn VARCHAR );");
		String createAnnotationUpload =
                "create table IF NOT EXISTS AnnotationUpload(" +
                "bookId VARCHAR , annotationId VARCHAR , status INTEGER , isDirty BOOLEAN , " +
                "url VARCHAR , fileId VARCHAR , extraParams VARCHAR);";
		db.execSQL(createAnnotationUpload);

		String createAnnotationDownload =
                "create table IF NOT EXISTS AnnotationDownload("
				+ "bookId VARCHAR , annotationId VARCHAR , downloadId INTEGER , status INTEGER , "
                + "downloadURL VARCHAR ," + "fileId VARCHAR , extraParams VARCHAR);";
		db.execSQL(createAnnotationDownload);

		// The select * readers depend on this column order: keyId at 0, data at 1, type at 2.
		String createAnalyticsData = "create table AnalyticsData(" +
                "keyId INTEGER PRIMARY KEY autoincrement ," + "data VARCHAR , type VARCHAR);";
		db.execSQL(createAnalyticsData);

		String membership = "CREATE TABLE IF NOT EXISTS Membership(type VARCHAR primary key, userId VARCHAR , name VARCHAR , "
				+ "expiry VARCHAR , status VARCHAR , drmMobileEnabled BOOLEAN, maxBooksAllowed INTEGER);";
		db.execSQL(membership);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// apply each schema step between the stored and the current version
		int oldVersionOffset = oldVersion + 1;
		// Running every step from oldVersion + 1 through newVersion means a database several
		// versions behind gets each step it missed. Example: 10 to 13 runs 11, 12 and 13, while 12
		// to 13 runs only 13. Versions with no case add nothing.
		for (int version = oldVersionOffset; version <= newVersion; version++) {
			switch (version) {
			case 11:
				createMembershipTable(db);
				break;
			case 12:
				addIsbnColumns(db);
				break;
			case 13:
				resetEnrichments(db);
			}
		}
		return;
	}

	/**
	 * Builds ServiceUrlTask with the URL and starts it with the stored context.
	 */
	public void fetchLibraryBooks(String serviceUrl) {
		ServiceUrlTask serviceUrlTask = new ServiceUrlTask(this, serviceUrl);
		serviceUrlTask.setContext(context).execute();
	}

	/**
	 * Builds AnnotationSearchTask for the book and starts it with the stored context.
	 */
	public void fetchBookmarksFor(String bookId) {
		AnnotationSearchTask task = new AnnotationSearchTask(this, bookId);
		task.setContext(context).execute();
	}

    /**
     * Counts Library rows of the isbn whose downloadStatus is from 1 to 3. Example: three books at
     * 0, 2 and 4 give 1.
     */
    public int getDownloadingCount(String isbn) {
        String Querystring = "SELECT COUNT(*) FROM Library WHERE isbn = ? AND downloadStatus >= 1 AND downloadStatus < 4";
        Log.d("", "query :: "+Querystring);
        Cursor c = database.rawQuery(Querystring, new String[]{String.valueOf(isbn)});
        int count = 0;
        if (c != null) {
            try {
                c.moveToFirst();
                count = c.getInt(0);
                Log.d("", "query count :: "+count);
            } catch (Throwable e) {
                c.close();
                throw e;
            }
        }
        c.close();
        return count;
    }

	/**
	 * True when any Library row of the isbn has downloadStatus exactly 1.
	 */
	public boolean hasCompletedDownload(String isbn) {
		String Querystring = "SELECT COUNT(*) FROM Library WHERE isbn = ? AND downloadStatus = 1";
		Log.d("", "query :: "+Querystring);
		Cursor c = database.rawQuery(Querystring, new String[]{String.valueOf(isbn)});
		int count = 0;
		if (c != null) {
			try {
				c.moveToFirst();
				count = c.getInt(0);
				Log.d("", "query count :: "+count);
			} catch (Throwable e) {
				c.close();
				throw e;
			}
		}
		c.close();
		return count == 0 ? false : true;
	}

	/**
	 * Returns the downloadId of the first Download row for the isbn whose id is not 0. When no row
	 * matches, the read from the empty cursor fails; the catch closes the cursor and rethrows.
	 */
	public int getDownloadId(String isbn) {
		int downloadId = 0;
		String Querystring = "SELECT downloadId FROM Download WHERE isbn = ? AND downloadId <> 0 ";
		Log.d("", "query :: "+Querystring);
		Cursor c = database.rawQuery(Querystring, new String[]{String.valueOf(isbn)});
		if (c != null) {
			try {
				c.moveToFirst();
				downloadId = c.getInt(c.getColumnIndex("downloadId"));
				Log.d("", "query downloadId :: "+downloadId);
			} catch (Throwable e) {
				c.close();
				throw e;
			}
		}

		c.close();
		return downloadId;
	}

	/**
	 * Counts the isbn's Download rows, whatever their ids.
	 */
	public int getDownloadCount(String isbn) {
		String Querystring = "SELECT COUNT(*) FROM Download WHERE isbn = ?";
		Log.d("", "query :: "+Querystring);
		Cursor c = database.rawQuery(Querystring, new String[]{String.valueOf(isbn)});
		int count = 0;
		if (c != null) {
			try {
				c.moveToFirst();
				count = c.getInt(0);
				Log.d("", "query downloadId :: "+count);
			} catch (Throwable e) {
				c.close();
				throw e;
			}
		}
		c.close();
		return count;
	}

	/**
	 * Lists the book ids stored under the isbn; a failure while reading returns the ids gathered
	 * so far.
	 */
	public ArrayList getBookIdsForIsbn(String isbn) {
		ArrayList bookIds = new ArrayList();
		String query = "Select bookId from Library where isbn = ?";
		Cursor rs = database.rawQuery(query, new String[] { String.valueOf(isbn) });
		if (rs != null) {
			try {
				if (rs.getCount() != 0) {
					rs.moveToFirst();
					do {
						bookIds.add(rs.getString(0));
					} while (rs.moveToNext());
				}
			} catch (Throwable e) {
				rs.close();
				return bookIds;
			}
		}

		rs.close();

		return bookIds;
	}

	/**
	 * True when any Library row of the isbn has searchDBDownloadStatus 1.
	 */
	public Boolean hasSearchDownload(String isbn) {
		String Querystring = "SELECT count(*) FROM Library WHERE isbn = ? AND searchDBDownloadStatus = 1 ";
		Log.d("", "query :: " + Querystring);
		Cursor c = database.rawQuery(Querystring, new String[]{String.valueOf(isbn)});
		int count = 0;
		if (c != null) {
			try {
				c.moveToFirst();
				count = c.getInt(0);
				Log.d("", "query count :: " + count);
			} catch (Throwable e) {
				c.close();
				throw e;
			}
		}
		c.close();
		if (count > 0) {
			return true;
		}

		return false;
	}

}
