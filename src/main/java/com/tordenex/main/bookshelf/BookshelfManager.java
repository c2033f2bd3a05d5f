/*
 * Keeps the in-memory bookshelf: a list of Book objects, the user's memberships as Entitlement
 * records, and three views of the books grouped by subscription type (portal, library,
 * organization), with DataManager as the persistent store. Data comes in through update(), which
 * this manager receives as an Observer of DataManager, FileDownloader and the Book objects it
 * creates. Those events rebuild the book list, and loadBookshelfJson merges a server payload into
 * it; the groups are then rebuilt, filtered by the search term and handed to b together with
 * buildShelfJson. Table of contents, enrichments and quizzes are read from the book's encrypted
 * EPUB or fetched by background tasks, and bookmark, location and settings changes for currentBook
 * are written through DataManager. The b(String) override must run before any method that uses
 * syncService or imageLoader, because the constructor leaves both null.
 */
package com.tordenex.main.bookshelf;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taldatra.ui.VersionGuard;
import com.taldatra.event.EventMessage;
import com.taldatra.net.ApiClient;
import com.taldatra.util.AppUtils;
import com.taldatra.util.EncryptedFileReader;
import com.taldatra.util.FileDownloader;
import com.tordenex.bookmark.Bookmark;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.Entitlement;
import com.tordenex.bookshelf.model.Subscription;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

public class BookshelfManager
		extends org.a.a.a.c.e.a_2 implements Observer, org.a.a.a.b.h
{

	/**
	 * Every Book in this list is registered with this manager as an observer, by toBookList or
	 * addBook; the group lists below hold references into it.
	 */
	private ArrayList books = new ArrayList();
	/**
	 * Set to true when BOOKDETAIL_NO_DATA starts a server load, reported in the next
	 * BOOKDETAIL_FETCHED payload, then reset to false.
	 */
	private Boolean fetchedFromServer = false;
	/**
	 * True while currentBook has bookmark changes that have not yet been sent; it is passed to
	 * DataManager with each bookmark save.
	 */
	private Boolean bookmarksDirty = false;
	StoragePaths storage = null;
	private JSONObject settings = null;
	/**
	 * Entitlement records, one per membership type; groupMemberships builds a group only for the
	 * types listed here.
	 */
	private ArrayList memberships = null;
	/**
	 * The three group lists are rebuilt from books by groupMemberships and may be narrowed by
	 * filterBooks while a search term is set.
	 */
	private ArrayList portals = null;
	/**
	 * After grouping, the last element is a placeholder Book with ID "0", which filterBooks always
	 * keeps.
	 */
	private ArrayList libraries = null;
	private ArrayList organizations = null;
	/**
	 * Set by loadUserBooks; addMembership, updateMemberships and addMembershipRecord read its ID,
	 * so it must be loaded before memberships change.
	 */
	private User user = null;
	/**
	 * An empty term means no filtering; filterGroups does nothing in that case.
	 */
	private String searchTerm = "";
	/**
	 * Set by setSearchTerm(""), so the next loadBookshelfJson regroups even when the payload has
	 * no books.
	 */
	private Boolean searchCleared = false;
	/**
	 * When true, updateMemberships creates portal and library memberships that never expire, and
	 * hasOrganizations reports false.
	 */
	private Boolean addDefaults = true;
	/**
	 * Position of the last element of libraries, which after grouping is the "0" placeholder; e.g.
	 * three library books plus the placeholder give 3.
	 */
	private int libraryIndex = 0;
	/**
	 * Passed unchanged to DataManager.saveEnrichments and Book.loadEnrichmentData by
	 * loadEnrichments.
	 */
	private boolean refreshEnrichments = false;
	/**
	 * Holds the name of the group being sorted while sortGroups or sortGroupsReversed runs its
	 * comparator.
	 */
	String sortKey;
	/**
	 * The raw JSON objects from the last BOOKSHELF_DATA_FETCHED event, from which books is
	 * rebuilt.
	 */
	private ArrayList rawBooks;
	/**
	 * The book that the bookmark, settings, read-status and location methods act on; selectBook
	 * sets it.
	 */
	Book currentBook;
	/**
	 * Set by the b(String) override, not the constructor.
	 */
	DataManager syncService;
	org.a.a.a.c.b.a_2 serviceLocator;
	/**
	 * Non-null only during downloadBookResources; loadTableOfContents, loadEnrichments and
	 * loadQuizzes read through it and depend on that call having opened it.
	 */
	private EncryptedFileReader downloader;
	/**
	 * Its download events arrive in update() as successLoadingCoverImage or failedToLoadFile.
	 */
	private FileDownloader imageLoader;

	/** Creates a new instance of BookshelfManager */
	public BookshelfManager(String paramString)
	{
		// syncService and imageLoader stay null here until b(String) runs.
		super(paramString);
		this.storage = StoragePaths.getInstance();
		this.rawBooks = new ArrayList();
		this.serviceLocator = AppFacade.getInstance();
	}

	/**
	 * Builds {"books":[...]} with ID, status, subscriptions and version for each book, the payload
	 * that syncBookshelf sends; a JSON error stops the loop and returns whatever was added before
	 * it.
	 */
	private JSONObject booksToJson()
	{
		JSONObject localJSONObject1 = new JSONObject();
		JSONArray localJSONArray1 = new JSONArray();
		try
		{
			if ((this.books != null) && (this.books.size() > 0))
				for (int i = 0; i < this.books.size(); i++)
				{
					Book localBook = (Book) this.books.get(i);
					JSONObject localJSONObject2 = new JSONObject();
					localJSONObject2.put("id", localBook.getBookId());
					localJSONObject2.put("bookStatus",
							localBook.getBookStatus());
					localJSONObject2.put("subscriptions",
							localBook.subscriptionsToJson());
					localJSONObject2.put("version", localBook.getVersion());
					JSONObject localJSONObject3 = parseLocation(localBook
							.getLastReadLocation());
					// A location is sent only if it parses as JSON and carries a timestamp, so
					// plain or partial locations are left out.
					if ((localJSONObject3 != null) && (localJSONObject3.has("timestamp")))
						localJSONObject2.put("lastReadLocation",
								localJSONObject3);
					localJSONArray1.put(localJSONObject2);
				}
			localJSONObject1.put("books", localJSONArray1);
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		return localJSONObject1;
	}

	/**
	 * Saves the full asset list of currentBook (assetsToJson(false)) along with the current dirty
	 * flag, so the flag should be set before this call.
	 */
	private void sendBookmarks(String paramString)
	{
		String str = this.currentBook
				.assetsToJson(Boolean.valueOf(false)).toString();
		this.syncService.saveBookmark(str, paramString, isBookmarksDirty());
	}

	/**
	 * Returns null for null, empty or unparsable text; a parse error is printed, not thrown.
	 */
	private JSONObject parseLocation(String paramString)
	{
		JSONObject localObject = null;
		try
		{
			if ((paramString != null) && (!paramString.equals("")))
				localObject = new JSONObject(paramString);
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return localObject;
	}

	/**
	 * Rebuilds each group list from books for every membership whose type is portal, library or
	 * organization; a group with no matching membership keeps its previous list, and any other
	 * type is ignored.
	 */
	private void groupMemberships()
	{
		try
		{
			if (this.memberships != null)
				for (int i = 0; i < this.memberships.size(); i++)
				{
					String str = ((Entitlement) this.memberships.get(i))
							.getType();
					ArrayList localArrayList = booksInGroup(str);
					if (str.equals("portal"))
					{
						this.portals = new ArrayList();
						this.portals = localArrayList;
					} else if (str.equals("library"))
					{
						this.libraries = new ArrayList();
						this.libraries = localArrayList;
						// Placeholder entry with ID "0"; filterBooks keeps it whatever the search
						// term, and updateLibraryIndex points at it.
						Book localBook = new Book();
						localBook.setBookId("0");
						this.libraries.add(localBook);
					} else if (str.equals("organization"))
					{
						this.organizations = new ArrayList();
						this.organizations = localArrayList;
					}
				}
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	/**
	 * Collects the books with a subscription of the given type; books without subscriptions are
	 * skipped.
	 */
	private ArrayList booksInGroup(String paramString)
	{
		ArrayList localArrayList = new ArrayList();
		for (int i = 0; i < this.books.size(); i++)
		{
			Book localBook = (Book) this.books.get(i);
			ArrayList localArrayList2 = localBook.getSubscriptions();
			if (localArrayList2 != null)
				for (int j = 0; j < localArrayList2.size(); j++)
					if (((Subscription) localArrayList2.get(j)).getType().equals(
							paramString))
						localArrayList.add(localBook);
		}
		return localArrayList;
	}

	/**
	 * Stores the last valid index of libraries; with libraries still null the old index is kept.
	 */
	private void updateLibraryIndex()
	{
		if (this.libraries != null)
			this.libraryIndex = (-1 + this.libraries.size());
	}

	/**
	 * Puts the four lists under membership, portal, library and organization; a null list leaves
	 * its key absent.
	 */
	private JSONObject buildShelfJson()
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("membership", this.memberships);
			localJSONObject.put("portal", this.portals);
			localJSONObject.put("library", this.libraries);
			localJSONObject.put("organization", this.organizations);
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		return localJSONObject;
	}

	/**
	 * Removes the first library entry with the given ID; libraries must already be built, and the
	 * placeholder index is recomputed afterwards.
	 */
	private void removeFromLibrary(String paramString)
	{
		for (int i = 0; i < this.libraries.size(); i++)
			if (((Book) this.libraries.get(i)).getBookId().equals(paramString))
			{
				this.libraries.remove(i);
				break;
			}
		updateLibraryIndex();
	}

	/**
	 * Turns each raw JSON object into a Book and registers this manager on it, so that book events
	 * reach update().
	 */
	private ArrayList toBookList(ArrayList paramArrayList)
	{
		ArrayList localArrayList = new ArrayList();
		for (int i = 0; i < paramArrayList.size(); i++)
		{
			JSONObject localJSONObject = (JSONObject) paramArrayList.get(i);
			Book localBook = new Book();
			localBook.updateFromJson(localJSONObject);
			localArrayList.add(localBook);
			localBook.addObserver(this);
		}
		return localArrayList;
	}

	/**
	 * The event data must be a JSONObject; it is merged into currentBook, so currentBook must be
	 * set first.
	 */
	private void applyBookDetail(EventMessage paramEventMessage)
	{
		JSONObject localJSONObject = (JSONObject) paramEventMessage.data;
		this.currentBook.updateFromJson(localJSONObject);
	}

	/**
	 * Reads quizs.json next to the package document only when the book has no annotations yet; an
	 * empty read leaves them unchanged.
	 */
	private void loadQuizzes(Book paramBook)
	{
		if(paramBook.getAnnotations().size() < 1){
			String fullpathname = resolveResourcePath("quizs.json", paramBook);
			String str = this.downloader.readEntryAsString(fullpathname);
			if (!str.equals(""))
				paramBook.setAnnotationsFromJson(str);
		}
	}

	/**
	 * Reloads TOCData.json when the book has no entries, or whenever remote is true, replacing any
	 * entries already loaded.
	 */
	private void loadTableOfContents(Book paramBook, Boolean remote)
	{		
		if (paramBook.getTocEntries().size() < 1 || remote)
		{
			String path = resolveResourcePath("TOCData.json", paramBook);
			String str = this.downloader.readEntryAsString(path);
			if (!str.equals(""))
				paramBook.setTocFromJson(str);
		}
	}

	/**
	 * Updates the book in memory and the lastReadLocation column in DataManager together, so both
	 * hold the same value.
	 */
	private void saveLastReadLocation(Book paramBook, String paramString)
	{
		paramBook.setLastReadLocation(paramString);
		this.syncService.updateLibraryField(paramBook.getBookId(),
				"lastReadLocation", paramString);
	}

	/**
	 * Inserts the membership into DataManager first, then adds it to memberships in memory; the
	 * DRM key is always set to true here.
	 */
	private void addMembership(String type, String expiry, String status)
	{

		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("type", type);
			localJSONObject.put("expiry", expiry);
			localJSONObject.put("userId", this.user.getId());
			localJSONObject.put("status", status);
			localJSONObject.put(AppConstants.drmMobileEnabledKey, true);
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		this.syncService.saveMembership(localJSONObject, "insert");
		addMembershipRecord(localJSONObject);

	}

	/**
	 * Case-insensitive substring match on ISBN, author, title and description (a null description
	 * counts as empty); e.g. the term "SMI" keeps a book by "Smith". A null list gives null, and
	 * the "0" placeholder is always kept.
	 */
	private ArrayList filterBooks(ArrayList paramArrayList)
	{
		ArrayList localArrayList = null;
		
		String searchText = this.searchTerm.toLowerCase();
		if (paramArrayList != null)
		{
			String str2;
			localArrayList = new ArrayList();
			for (int i = 0; i < paramArrayList.size(); i++)
			{
				Book localObject = (Book) paramArrayList.get(i);
				if (localObject.getBookId().equals("0"))
					localArrayList.add(localObject);
				else
				{
					String str1 = localObject.getIsbn().toLowerCase();
					String str3 = localObject.getAuthor().toLowerCase();
					str2 = localObject.getTitle().toLowerCase();
					String description = "";
					if(localObject.getDescription() != null){
						description = localObject.getDescription().toLowerCase();
					}
							
					if ((str1.contains(searchText)) || (str3.contains(searchText)) || (str2.contains(searchText))
							|| (description.contains(searchText)))
						localArrayList.add(localObject);
				}
			}
		}
		return localArrayList;
	}

	/**
	 * Runs only when the book has no enrichments. Sources are tried in this order: another book
	 * with the same ISBN, then rows stored in DataManager, then enrichments.json inside the EPUB;
	 * the last source is saved to DataManager before it is loaded.
	 */
	private void loadEnrichments(Book paramBook)
	{
		if (paramBook.getEnrichmentData().size() < 1)
		{
			ArrayList<ContentItem> localArrayList = findSharedEnrichments(paramBook.getIsbn());
			if (localArrayList != null)
				paramBook.setEnrichmentData(localArrayList);
			else
			{
				JSONArray localJSONArray = this.syncService
						.getEnrichmentsWithAssets(paramBook.getIsbn());
				if ((localJSONArray == null) || (localJSONArray.length() <= 0))
				{
					String str = resolveResourcePath("enrichments.json",
							paramBook);
					String str2 = this.downloader.readEntryAsString(str);
					if (!str2.equals(""))
						try
						{
							JSONArray localJSONArray2 = new JSONArray(str2);
							this.syncService.saveEnrichments(localJSONArray2,
									paramBook.getIsbn(), paramBook.getBookId(),
									this.refreshEnrichments);
							paramBook.loadEnrichmentData(localJSONArray2,
									paramBook.getBookId(),
									this.refreshEnrichments);
						} catch (JSONException localJSONException)
						{
							localJSONException.printStackTrace();
						}
				} else
				{
					paramBook.loadEnrichmentData(localJSONArray,
							paramBook.getBookId(), this.refreshEnrichments);
				}
			}
		}
	}

	/**
	 * Arguments are swapped: the task receives (book ID, URL).
	 */
	private void fetchFileAsync(String paramString1, String paramString2)
	{
		new TocFetchTask(this, paramString2, paramString1).execute(new Void[0]);
	}

	/**
	 * Merges the payload with updateMemberships, then deletes every membership whose type is not
	 * in the payload, except portal and library. Example: stored [portal, organization] with
	 * payload [library] removes organization from DataManager and memory, keeping portal and the
	 * newly added library.
	 */
	private void pruneMemberships(JSONArray paramJSONArray)
	{
		try
		{
			updateMemberships(paramJSONArray);
			Boolean localBoolean = Boolean.valueOf(false);
			int i = 0;
			while (i < this.memberships.size())
			{
				localBoolean = false;
				String str = ((Entitlement) this.memberships
						.get(i)).getType();
				for (int j = 0; j < paramJSONArray.length(); j++)
				{
					JSONObject localJSONObject = (JSONObject) paramJSONArray.get(j);
					String str2 = (String) localJSONObject.get("type");
					if (str.equals(str2))
					{
						localBoolean = true;
						// On a match the index moves on here, and the check below adds nothing
						// more.
						i++;
						break;
					}
				}
				if ((localBoolean.booleanValue())
						|| (str.equals("portal")) || (str.equals("library")))
				{
					// An unmatched portal or library is kept and stepped over; a removal does not
					// advance i, because the next element moves into slot i.
					if (!localBoolean.booleanValue())
						i++;
				} else
				{
					this.syncService.deleteMembership(str);
					this.memberships.remove(i);
				}
			}
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
	}

	/**
	 * Merges the membership array, starts observing DataManager and hands the books array to
	 * saveBookshelf; a missing key leaves that array null.
	 */
	void restoreFromJson(JSONObject paramJSONObject)
	{
		JSONArray localJSONArray1 = null;
		JSONArray localJSONArray2 = null;
		try
		{
			localJSONArray2 = paramJSONObject.getJSONArray("membership");
			localJSONArray1 = paramJSONObject.getJSONArray("books");
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		updateMemberships(localJSONArray2);
		this.syncService.addObserver(this);
		this.syncService.saveBookshelf(localJSONArray1);
	}

	/**
	 * Reports which dotted part differs first: 1 for the first part, 2 for the second, 3 for the
	 * third, -1 when all three match. Example: "1.2.3" against "1.4.0" gives 2. Both strings need
	 * at least three parts, or the array access throws.
	 */
	private int compareVersions(String paramString1, String paramString2)
	{
		int i = 0;
		String[] arrayOfString1 = paramString1.split("\\.");
		String[] arrayOfString2 = paramString2.split("\\.");

		if (!arrayOfString1[0].equals(arrayOfString2[0]))
			i = 1;
		else if (!arrayOfString1[1].equals(arrayOfString2[1]))
			i = 2;
		else if (!arrayOfString1[2].equals(arrayOfString2[2]))
			i = 3;
		else
			i = -1;
		return i;
	}

	/**
	 * Puts the book back to a not-yet-downloaded state in memory and in DataManager: download and
	 * search-database status 0, no bytes, shelf position 0, and TOC, enrichments and annotations
	 * emptied.
	 */
	private void resetBook(Book paramBook)
	{
		String str = paramBook.getBookId();
		paramBook.setDownloadStatus(0);
		paramBook.setTotalBytes(0);
		paramBook.setShelfPosition(0);
		this.syncService.setDownloadStatus(Integer.valueOf(0), str);
		paramBook.setSearchDbStatus(0);
		this.syncService.setSearchDownloadStatus(Integer.valueOf(0), str);
		paramBook.getTocEntries().clear();
		paramBook.getEnrichmentData().clear();
		paramBook.getAnnotations().clear();
	}

	/**
	 * For each payload entry, stamps the user ID and adds the DRM key if it is missing, then
	 * updates the existing membership of that type or inserts a new one, keeping DataManager and
	 * memory in step.
	 */
	private void updateMemberships(JSONArray paramJSONArray)
	{
		if (this.addDefaults)
		{
			if (findMembership("portal") == null)
				addMembership("portal", "-1", "active");
			if (findMembership("library") == null)
				addMembership("library", "-1", "active");
		}
		try
		{
			for (int i = 0; i < paramJSONArray.length(); i++)
			{
				JSONObject localObject = (JSONObject) paramJSONArray.get(i);
				String s = (String) ((JSONObject) localObject).get("type");
				Entitlement localRecord = findMembership(s);
				((JSONObject) localObject).put("userId", this.user.getId());
				// always set this key to true
				if (!((JSONObject) localObject)
						.has(AppConstants.drmMobileEnabledKey))
					((JSONObject) localObject).put(
							AppConstants.drmMobileEnabledKey, true);

				if (localRecord != null)
				{
					this.syncService.saveMembership((JSONObject) localObject,
							"update");
					localRecord.parseJson((JSONObject) localObject);
				} else
				{
					this.syncService.saveMembership((JSONObject) localObject,
							"insert");
					addMembershipRecord((JSONObject) localObject);
				}
			}
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
	}

	/**
	 * Inserts into DataManager before adding to books, and registers this manager on the new Book.
	 */
	private void addBook(JSONObject paramJSONObject)
	{
		this.syncService.saveLibraryBook(paramJSONObject, "insert");
		Book localBook = new Book();
		localBook.updateFromJson(paramJSONObject);
		this.books.add(localBook);
		localBook.addObserver(this);
	}

	/**
	 * Returns the timestamp inside the book's JSON location, or "" if there is none or it cannot
	 * be parsed.
	 */
	String getLastReadTimestamp(Book paramBook)
	{
		String str1 = paramBook.getLastReadLocation();
		String str2 = "";
		try
		{
			if ((str1 != null) && (!str1.equals("")))
			{
				JSONObject localJSONObject = new JSONObject(str1);
				if (localJSONObject.has("timestamp"))
					str2 = localJSONObject.getString("timestamp");
			}
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return str2;
	}

	/**
	 * Despite its name, replaces currentBook's bookmarks: each array element is added inside one
	 * DataManager transaction and then sent once as a whole.
	 */
	private void replaceBooks(String paramString1, String paramString2)
	{
		try
		{
			JSONArray localJSONArray = new JSONArray(paramString1);
			
			this.syncService.beginTransaction();
			Integer localInteger = 0;
			while (localInteger < localJSONArray.length())
			{
				String str = localJSONArray.getJSONObject(localInteger)
						.toString();
				// replaceAll true stops saveBookmarks from sending after each element.
				saveBookmarks(str, Boolean.valueOf(true), "");
				localInteger = Integer.valueOf(1 + localInteger);
			}
			this.syncService.setTransactionSuccessful();
			this.syncService.endTransaction();
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}

		// The flag is cleared before the single send, so the replaced list is saved as not dirty.
		setBookmarksDirty(false);
		sendBookmarks(paramString2);
	}

	/**
	 * Replaces memberships with a fresh list; a JSON error keeps the entries read before it.
	 */
	private void loadMemberships(JSONArray paramJSONArray)
	{
		this.memberships = new ArrayList();
		int i = 0;
		try
		{
			while (i < paramJSONArray.length())
			{
				addMembershipRecord((JSONObject) paramJSONArray.get(i));
				i++;
			}
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
	}

	/**
	 * Merges a server record into an existing book. The stored updateRequiredOnType is used unless
	 * it is -1, in which case it is computed from the two versions; any other result replaces the
	 * cover. The record is then saved to DataManager as an update.
	 */
	private void updateBook(JSONObject paramJSONObject)
	{
		Book localBook = null;
		try
		{
			String str1 = paramJSONObject.getString("id");
			localBook = findBookById(str1);
			String str2 = localBook.getVersion();
			String str3 = paramJSONObject.getString("version");
			int i = localBook.getUpdateRequiredOnType();
			if (i == -1)
				i = compareVersions(str2, str3);
			paramJSONObject.put("updateRequiredOnType", i);
			// For example, versions "1.2.3" and "2.0.0" give 1, so the old cover file is deleted
			// and the new cover URL is downloaded.
			if (i != -1)
			{
				deleteCoverFile(str1);
				localBook.setCover(paramJSONObject.getString("cover"));
				loadCover(str1);
			}
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		this.syncService.saveLibraryBook(paramJSONObject, "update");
		localBook.updateFromJson(paramJSONObject);
	}

	/**
	 * Arguments are swapped: the task receives (book ID, location).
	 */
	private void fetchBookDetailAsync(String paramString1, String paramString2)
	{
		new XapiSendTask(this, paramString2, paramString1).execute(new Void[0]);
	}

	/**
	 * Creates the list on first use and fills in userId only if the record lacks it.
	 */
	private void addMembershipRecord(JSONObject paramJSONObject)
	{
		if (this.memberships == null)
			this.memberships = new ArrayList();
		if (!paramJSONObject.has("userId"))
			try
			{
				paramJSONObject.put("userId", this.user.getId());
			} catch (JSONException localJSONException1)
			{
				localJSONException1.printStackTrace();
			}
		Entitlement localRecord = new Entitlement();
		localRecord.parseJson(paramJSONObject);
		this.memberships.add(localRecord);
	}

	/**
	 * Uses another copy of the same ISBN's enrichments: returns the first non-empty list among the
	 * books DataManager links to that ISBN, or null when at most one book uses it or none has any.
	 */
	private ArrayList findSharedEnrichments(String paramString)
	{
		ArrayList localArrayList1 = this.syncService.getBookIdsForIsbn(paramString);
		int i = localArrayList1.size();
		Book localObject;
		if (i > 1)
			for (int j = 0; j < i; j++)
			{
				localObject = findBookById((String) localArrayList1.get(j));
				ArrayList localArrayList2 = ((Book) localObject).getEnrichmentData();
				if (localArrayList2.size() > 0)
					return localArrayList2;
			}
		return null;
	}

	/**
	 * Recomputes each subscription and membership status from its expiry time and persists it.
	 * Records already marked expired are never made active again.
	 */
	private void refreshSubscriptions()
	{
		AppUtils localAppUtils = AppUtils.getInstance();
		for (int i = 0; i < this.books.size(); i++)
		{
			Book localBook = (Book) this.books.get(i);
			ArrayList localArrayList1 = localBook.getSubscriptions();
			Subscription localRecord;
			String str;
			for (int j = 0; j < localArrayList1.size(); j++)
			{
				localRecord = (Subscription) localArrayList1.get(j);
				str = localRecord.getStatus();
				if (!str.equals("expired"))
				{
					long l = localAppUtils.parseTimeMillis(localRecord
							.getExpiry());
					if (localAppUtils.compareWithNow(l).equals("isLesser"))
						localRecord.setStatus("expired");
					else
						localRecord.setStatus("active");
				}
			}
			JSONArray localJSONArray = localBook.subscriptionsToJson();
			JSONObject localJSONObject = new JSONObject();
			try
			{
				localJSONObject.put("subscriptions", localJSONArray);
			} catch (JSONException localJSONException)
			{
				localJSONException.printStackTrace();
			}
			this.syncService.syncAnnotation(localBook.getBookId(),
					"subscriptions", localJSONObject);
		}
		if (this.memberships != null)
		{
			for (int i2 = 0; i2 < this.memberships.size(); i2++)
			{
				Entitlement localRecord2 = (Entitlement) this.memberships.get(i2);
				String str2 = localRecord2.getStatus();
				String str3 = localRecord2.getExpiry();
				// Expiry "-1", which addMembership gives the defaults, marks a membership that
				// never expires; it is skipped.
				if ((!str2.equals("expired")) && (!str3.equals("-1")))
				{
					if (localAppUtils.compareWithNow(
							localAppUtils.parseTimeMillis(str3)).equals(
							"isLesser"))
						localRecord2.setStatus("expired");
					else
						localRecord2.setStatus("active");
					this.syncService.saveMembership(
							localRecord2.toJson(), "update");
				}
			}
			// The groups are passed to b only when memberships exist.
			b("UPDATED_BOOKSHELF", buildShelfJson());
		}
	}

	private void fetchBookshelfAsync()
	{
		new BookshelfFetchTask(this).execute(new Void[0]);
	}

	/**
	 * Finds the book from the downloaded file name, the last path segment up to
	 * AppConstants.pngExtension, which matches the name loadCover gives; e.g. ".../42" plus the
	 * extension maps to book "42".
	 */
	private void onCoverDownloaded(String paramString)
	{
		if (paramString == null) return;
		String[] arrayOfString = paramString.split(File.separator);
		String str = arrayOfString[(-1 + arrayOfString.length)].split(AppConstants.pngExtension)[0];
		Book localBook = findBookById(str);
		if ((paramString != null) && (localBook != null))
		{
			localBook.setCover(paramString);
			localBook.notifyEvent("coverImageDownloaded", null);
		}
	}

	private void fetchBookDetailsAsync()
	{
		new LocalDataLoadTask(this).execute(new Void[0]);
	}

	/**
	 * Merges a server bookshelf payload. Memberships are pruned first. Known books carrying a
	 * version take an update when bookStatus is present, otherwise only a new last-read location;
	 * known books without a version are ignored, and unknown IDs are added. The groups are rebuilt
	 * when the payload had books or the search was just cleared.
	 */
	final void loadBookshelfJson(String paramString)
	{
		JSONArray localJSONArray1 = null;
		try
		{
			JSONObject localJSONObject = new JSONObject(paramString);
			localJSONArray1 = localJSONObject.getJSONArray("books");
			pruneMemberships(localJSONObject.getJSONArray("membership"));
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		if (localJSONArray1 != null)
			for (int i = 0; i < localJSONArray1.length(); i++)
				try
				{
					JSONObject localJSONObject2 = (JSONObject) localJSONArray1
							.get(i);
					Book localBook = findBookById(localJSONObject2
							.getString("id"));
					if (localBook != null)
					{
						if (localJSONObject2.has("version"))
						{
							String str1 = localJSONObject2
									.getString("version");
							if (localJSONObject2.has("bookStatus"))
								updateBook(localJSONObject2);
							else if (localJSONObject2
									.has("lastReadLocation"))
							{
								String str2 = localJSONObject2
										.getString("lastReadLocation");
								saveLastReadLocation(localBook, str2);
							}
						}
					} else
						addBook(localJSONObject2);
				} catch (JSONException localJSONException)
				{
					localJSONException.printStackTrace();
				}
		if ((localJSONArray1 != null) && (localJSONArray1.length() > 0) || this.searchCleared){
			this.searchCleared = false;
			groupMemberships();
			updateLibraryIndex();
			filterGroups();
		}
		// Makes sure the portal and library groups exist after the default memberships were
		// created, even if the payload had no books.
		if (((this.portals == null) || (this.libraries == null)) && (this.addDefaults))
		{
			groupMemberships();
			updateLibraryIndex();
		}
		b("UPDATED_BOOKSHELF", buildShelfJson());
	}

	/**
	 * Serialises the whole shelf now and hands that snapshot to a background task.
	 */
	private void syncBookshelf()
	{
		String str = booksToJson().toString();
		new BookshelfUpdateTask(this, str).execute(new Void[0]);
	}

	/**
	 * Removes the stored cover image so that updateBook's following loadCover fetches a fresh one.
	 */
	private void deleteCoverFile(String paramString)
	{
		File localFile = new File(StoragePaths.getInstance()
				.getBookImagePath(paramString));
		if (localFile != null)
			localFile.delete();
	}

	/**
	 * Resolves a file name against the folder of the book's package document, with any leading
	 * slash removed. Example: "/OEBPS/content.opf" with "TOCData.json" gives "OEBPS/TOCData.json";
	 * "content.opf" gives just "TOCData.json".
	 */
	public String resolveResourcePath(String paramString, Book paramBook)
	{
		String packageDocPath = paramBook.getPackageDocPath();
		if (packageDocPath.indexOf("/") == 0)
			packageDocPath = packageDocPath.substring(1,
					packageDocPath.length());
		if (packageDocPath.contains("/"))
			packageDocPath = packageDocPath.substring(0,
					1 + packageDocPath.lastIndexOf('/'))
					+ paramString;
		else
			packageDocPath = paramString;
		return packageDocPath;
	}

	public ArrayList getBooks()
	{
		return this.books;
	}

	/**
	 * Does nothing when the status is unchanged; otherwise it updates memory and DataManager and
	 * then notifies the book's observers.
	 */
	public void setReadStatus(int paramInt)
	{
		if (this.currentBook.getBookReadStatus() != paramInt)
		{
			this.currentBook.setBookReadStatus(paramInt);
			JSONObject localJSONObject = new JSONObject();
			try
			{
				localJSONObject.put("bookReadStatus", paramInt);
			} catch (JSONException localJSONException)
			{
				localJSONException.printStackTrace();
			}
			this.syncService.syncAnnotation(this.currentBook.getBookId(),
					"bookReadStatus", localJSONObject);
			this.currentBook.notifyEvent("READ_STATUS_CHANGED",
					Integer.valueOf(paramInt));
		}
	}
	
	/**
	 * Opens the book's EPUB from local storage only if the TOC, enrichments or annotations are
	 * still empty and the file exists. The TOC is always loaded; enrichments and quizzes are
	 * loaded only for "all". The reader is closed and cleared afterwards, so the load helpers work
	 * only inside this call.
	 */
	public void downloadBookResources(Book paramBook, String paramString, Boolean remote)
	{
		if(paramBook.getTocEntries().size() < 1 || paramBook.getEnrichmentData().size() < 1 || paramBook.getAnnotations().size() < 1){
			String str = this.storage
					.getEpubPath(paramBook.getIsbn());
			File localFile = new File(str);
			if (localFile.exists())
			{
				this.downloader = new EncryptedFileReader();
				String encryptionKey = paramBook.getEncryptionKey();
				// A non-empty key goes through AppUtils.xorDecode before use; a null key is
				// replaced by "".
				if(encryptionKey != null && !encryptionKey.equals("")){
					encryptionKey = AppUtils.xorDecode(encryptionKey, AppConstants.keyBytes);
				}else{
					encryptionKey = "";
				}
				this.downloader.open(str, encryptionKey);
				if (this.downloader.isOpen())
				{
					loadTableOfContents(paramBook, remote);
					if (paramString.equals("all")){
						loadEnrichments(paramBook);
						loadQuizzes(paramBook);
					}
				}
				this.downloader.close();
				this.downloader = null;
			}
		}
	}

	/**
	 * Deletes files depth-first but keeps any named OpenPageDatabase.db or user. A directory is
	 * deleted only if it had no entries when listed, so directories that held files stay behind.
	 */
	public void deleteRecursively(File paramFile)
	{
		if (paramFile != null)
		{
			if (paramFile.isDirectory())
			{
				String[] arrayOfString = paramFile.list();
				for (int i = 0; i < arrayOfString.length; i++)
					deleteRecursively(new File(paramFile, arrayOfString[i]));
				if (arrayOfString.length == 0)
					paramFile.delete();
			} else if ((!paramFile.getName().equals("OpenPageDatabase.db"))
					&& (!paramFile.getName().equals("user")))
				paramFile.delete();
		}
	}

	public void setAddDefaults(Boolean paramBoolean)
	{
		this.addDefaults = paramBoolean;
	}

	@Override
	public void a(String paramString)
	{
		this.e_3 = paramString;
	}

	/**
	 * The first int is stored as isBookDetailPopulated and the second as isSaveSyncPopulated, both
	 * under one bookDetailAndSaveSync entry.
	 */
	public void setBookDetailFlags(String paramString, int paramInt1,
			int paramInt2)
	{
		Book localBook = findBookById(paramString);
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("isSaveSyncPopulated", paramInt2);
			localJSONObject.put("isBookDetailPopulated", paramInt1);
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		this.syncService.syncAnnotation(paramString, "bookDetailAndSaveSync",
				localJSONObject);
		localBook.setDetailPopulated(paramInt1);
		localBook.setSaveSyncPopulated(paramInt2);
	}

	/**
	 * Fetches TOCData.json from the book's web source only when remote is true, the book has no
	 * TOC entries and its download status is neither 1 nor 2; otherwise the TOC_DATA_FETCHED
	 * string is handed to v.
	 */
	public void fetchTableOfContents(String paramString, Boolean remote)
	{
		Book localBook = findBookById(paramString);
		if ((localBook.getDownloadStatus() != 2)
				&& (localBook.getDownloadStatus() != 1)
				&& (remote) && (localBook.getTocEntries().size() < 1))
		{
			String str1 = localBook.getPackageDocPath();
			if (str1.contains("/"))
				str1 = str1.substring(0, 1 + str1.lastIndexOf('/'));
			// Example: "OEBPS/content.opf" gives "OEBPS/" plus "/TOCData.json", and the replace
			// below collapses the double slash to "OEBPS/TOCData.json".
			str1 = new StringBuilder().append(str1).append("/TOCData.json").toString();
			str1 = str1.replace("//", "/");
			fetchFileAsync(localBook.getWebSrcUrl() + str1, paramString);
		} else
		{
			v("TOC_DATA_FETCHED");
		}
	}

	/**
	 * Adds the asset to currentBook and marks bookmarks dirty; when replaceAll is true the send is
	 * left to the caller, as replaceBooks does.
	 */
	public void saveBookmarks(String defaultBookmarksJsonStr, Boolean replaceAll, String sessionToken)
	{
		this.currentBook.addAssetFromJson(defaultBookmarksJsonStr);
		setBookmarksDirty(Boolean.valueOf(true));
		if (replaceAll.equals(false))
			sendBookmarks(sessionToken);
	}

	/**
	 * Unknown IDs are ignored; otherwise memory and DataManager are both updated.
	 */
	public void setLastSyncTime(String paramString1, String paramString2)
	{
		Book localBook = findBookById(paramString1);
		if (localBook != null)
		{
			localBook.setLastSyncTime(paramString2);
			JSONObject localJSONObject = new JSONObject();
			try
			{
				localJSONObject.put("lastSyncTime", paramString2);
			} catch (JSONException localJSONException)
			{
				localJSONException.printStackTrace();
			}
			this.syncService.syncAnnotationEntry(paramString1, "lastSyncTime",
					localJSONObject);
		}
	}

	/**
	 * Writes the location to currentBook but stores it in DataManager under the given ID, so that
	 * ID should be currentBook's; with the flag set, a background task is also started.
	 */
	public void saveReadingLocation(String paramString1, String paramString2,
			boolean paramBoolean)
	{
		try
		{
			this.currentBook.setLastReadLocation(paramString2);
			this.syncService.updateLibraryField(paramString1,
					"lastReadLocation", paramString2);
			if (paramBoolean)
				fetchBookDetailAsync(paramString2, paramString1);
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	/**
	 * The settings object is stored in DataManager as a JSON string, while currentBook keeps the
	 * object itself.
	 */
	public void saveSettings(String paramString, JSONObject paramJSONObject)
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("settings", paramJSONObject.toString());
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		this.syncService.syncAnnotation(paramString, "settings",
				localJSONObject);
		this.currentBook.setSettings(paramJSONObject);
	}
	
	/**
	 * Does nothing when currentBook has no settings object; otherwise sets the boolean key and
	 * saves the whole object.
	 */
	public void setSetting(String paramJSONObject, boolean value){
		JSONObject localJSONObject = this.currentBook.getSettings();
		if(localJSONObject != null){
			try
			{
				localJSONObject.put(paramJSONObject, value);
			} catch (JSONException e2)
			{
				e2.printStackTrace();
			}
			saveSettings(AppState.sessionToken, localJSONObject);
		}
	}

	/**
	 * The assets are cleared first so that the array fully replaces the current bookmarks.
	 */
	public void saveBookmarksArray(JSONArray paramJSONArray)
	{
		//replace all
		this.currentBook.getAssets().clear();
		replaceBooks(paramJSONArray.toString(), AppState.sessionToken);
	}

	public void setSettings(JSONObject paramJSONObject)
	{
		this.settings = paramJSONObject;
	}

	public void setRefreshEnrichments(boolean paramBoolean)
	{
		this.refreshEnrichments = paramBoolean;
	}

	public JSONObject getShelfJson()
	{
		return buildShelfJson();
	}

	/**
	 * true sends the shelf to the server; false re-evaluates expiry states locally.
	 */
	public void refreshOrSync(Boolean paramBoolean)
	{
		if (paramBoolean.booleanValue())
			syncBookshelf();
		else
			refreshSubscriptions();
	}

	/**
	 * Fetches DataManager and FileDownloader after the superclass step and observes the
	 * downloader; everything that uses syncService depends on this call having run.
	 */
	@Override
	protected void b(String paramString)
	{
		super.b(paramString);
		this.syncService = DataManager.getInstance();
		this.imageLoader = FileDownloader.getInstance();
		this.imageLoader.addObserver(this);
	}

	/**
	 * Resets both detail flags to 0 before DataManager deletes the stored detail data.
	 */
	public void resetBookDetail(String paramString, Boolean remote)
	{
		setBookDetailFlags(paramString, 0, 0);
		this.syncService.deleteBookData(paramString, remote);
	}

	public Book getCurrentBook()
	{
		return this.currentBook;
	}

	public void setBookFlag(Boolean paramBoolean)
	{
		this.currentBook.setLocked(paramBoolean);
	}

	/**
	 * Looks the book up again only when the ID changes; an unknown ID leaves currentBook null and
	 * the status check throws. Status 1 triggers a local, non-remote resource load.
	 */
	public void selectBook(String paramString)
	{
		if ((this.currentBook == null)
				|| (!this.currentBook.getBookId().equals(paramString)))
			this.currentBook = findBookById(paramString);
		if (this.currentBook.getDownloadStatus() == 1)
			downloadBookResources(this.currentBook, "all", Boolean.valueOf(false));
	}

	/**
	 * Case-insensitive ID match that returns the first hit, or null.
	 */
	public Book findBookById(String paramString)
	{
		int i = this.books.size();
		for (int j = 0; j < i; j++)
		{
			Book localBook = (Book) this.books.get(j);
			if (localBook.getBookId().equalsIgnoreCase(paramString))
				return localBook;
		}
		return null;
	}

	/**
	 * Serialises currentBook's enrichment items, not its bookmarks, as a JSON array string; items
	 * whose JSON fails are skipped.
	 */
	public String getBookmarksJson()
	{
		JSONArray localJSONArray = new JSONArray();
		ArrayList localArrayList = getCurrentBook().getEnrichmentData();
		int i = localArrayList.size();
		JSONObject localJSONObject;
		ContentItem localEnrichment;
		for (int j = 0; j < i; j++){
			localEnrichment = (ContentItem) localArrayList.get(j);
			try
			{
				localJSONObject = new JSONObject(localEnrichment.toJsonString());
				localJSONArray.put(localJSONObject);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return localJSONArray.toString();
	}

	public void setBookmarksDirty(Boolean paramBoolean)
	{
		this.bookmarksDirty = paramBoolean;
	}

	/**
	 * Same search as findBookById but matches the ISBN.
	 */
	public Book findBookByKey(String paramString)
	{
		int i = this.books.size();
		for (int j = 0; j < i; j++)
		{
			Book localBook = (Book) this.books.get(j);
			if (localBook.getIsbn().equalsIgnoreCase(paramString))
				return localBook;
		}
		return null;
	}

	/**
	 * Loads the user, then asks DataManager for the shelf only while books is empty, with this
	 * manager observing for the reply; an already loaded shelf is followed only by a v call.
	 */
	public void loadUserBooks()
	{
		UserProxy localUserProxy = (UserProxy) this.serviceLocator.k("USER_PROXY");
		this.user = localUserProxy.getUser();
		if (this.books.isEmpty()){
			this.syncService.addObserver(this);
			this.syncService.fetchBookContent(this.user.getId());
			this.syncService.fetchLibraryState();
		}else{
			v("checkNetworkStatusForBookshelfUpdate");
		}
	}

	/**
	 * Observes DataManager again, since update() removes this observer after each detail event,
	 * before requesting the detail.
	 */
	public void loadCurrentBook()
	{
		this.syncService.addObserver(this);
		this.syncService.fetchBookDetail(this.currentBook.getBookId(),
				this.currentBook.getDetailPopulated());
	}

	/**
	 * Store enrichments and asset downloads are deleted only when hasOtherActiveDownloads returns
	 * false.
	 */
	public void clearBook(String paramString)
	{
		Book localBook = findBookById(paramString);
		localBook.getTocEntries().clear();
		localBook.getEnrichmentData().clear();
		localBook.getAnnotations().clear();
		if(!this.syncService.hasOtherActiveDownloads(localBook.getIsbn(), paramString)){
			this.syncService.deleteEnrichments(localBook.getIsbn());
			this.syncService.deleteAssetDownloads(localBook.getIsbn());
		}
	}

	/**
	 * Both observers must be removed before this manager is dropped, or the singletons keep
	 * calling update().
	 */
	public void unregisterObservers()
	{
		this.syncService.removeObserver(this);
		this.imageLoader.deleteObserver(this);
	}

	/**
	 * Removes the download, its files and the detail data before dropping the book, then regroups
	 * and recomputes the library index.
	 */
	public void removeBook(String paramString)
	{
		Book localBook = findBookById(paramString);
		BookDownloader localDownloadProxy = (BookDownloader) AppFacade
				.getInstance().k("DOWNLOAD_PROXY");
		localDownloadProxy.deleteOldFiles(paramString, Boolean.valueOf(false));
		localDownloadProxy.removeDownload(paramString);
		resetBookDetail(paramString, Boolean.valueOf(false));
		this.books.remove(localBook);
		groupMemberships();
		updateLibraryIndex();
		b("UPDATED_BOOKSHELF", buildShelfJson());
	}

	public String getCurrentBookJson(String paramString)
	{
		return findBookById(paramString).assetsToJson(false).toString();
	}

	public JSONObject getSettingsJson()
	{
		return this.currentBook.getSettings();
	}

	/**
	 * Returns an empty array unless there are unsent changes, and otherwise assetsToJson(true).
	 */
	public JSONArray getBookmarksIfDirty()
	{
		JSONArray localJSONArray = new JSONArray();
		if (isBookmarksDirty().booleanValue())
			localJSONArray = this.currentBook
					.assetsToJson(Boolean.valueOf(true));
		return localJSONArray;
	}

	/**
	 * Saves the cover into the book's EPUB folder as ID plus extension under the tag
	 * successLoadingCoverImage, which update() routes to onCoverDownloaded; unknown IDs are
	 * ignored.
	 */
	public void loadCover(String paramString)
	{
		String str1 = this.storage.getEpubPath(paramString);
		String str2 = paramString
				+ AppConstants.pngExtension;
		Book localBook = findBookById(paramString);
		if (localBook != null)
		{
			String str3 = localBook.getCover();
			imageLoader
					.download(str3, str1, str2, "successLoadingCoverImage");
		}
	}

	/**
	 * Returns two JSON arrays for currentBook: index 0 holds the dirty, non-deleted bookmarks and
	 * index 1 the IDs of dirty, deleted ones; clean bookmarks are skipped.
	 */
	public ArrayList splitBookmarks()
	{
		ArrayList result = new ArrayList();
		JSONArray savedBookmarks = new JSONArray();
		JSONArray deletedIds = new JSONArray();
		ArrayList assets = this.currentBook.getAssets();
		int i = assets.size();
		for (int j = 0; j < i; j++)
		{
			Bookmark bookmark = (Bookmark) assets.get(j);
			if (!bookmark.isDirty())
				continue;
			if (bookmark.isDeleted())
			{
				deletedIds.put(bookmark.getId());
			} else
			{
				savedBookmarks.put(bookmark.toJson(true));
			}
		}
		result.add(savedBookmarks);
		result.add(deletedIds);
		return result;
	}
	

	/**
	 * Observes DataManager again so that the reply to fetchBookAnnotations reaches update().
	 */
	public void refreshMembership(String paramString)
	{
		this.syncService.addObserver(this);
		this.syncService.fetchBookAnnotations(paramString);
	}

	public Boolean isBookmarksDirty()
	{
		return this.bookmarksDirty;
	}

	/**
	 * Removes the bookmark outright on first run or when it was never synced (still dirty);
	 * otherwise marks it deleted and dirty so the deletion can be synced. The full list is then
	 * saved, and on first run an empty list leads to a v call.
	 */
	public void updateBookmark(String paramString)
	{
		boolean firstRun = AppState.firstRun;
		String sessionToken = AppState.sessionToken;
		ArrayList localArrayList = this.currentBook.getAssets();
		Integer i = Integer.valueOf(0);
		while (i < localArrayList.size())
		{
			Bookmark localBookmark = (Bookmark) localArrayList
					.get(i.intValue());
			if (localBookmark.getId().equals(paramString))
			{
				Boolean j = localBookmark.isDirty();
				if ((firstRun) || (j.booleanValue()))
					localArrayList.remove(localBookmark);
				else
				{
					localBookmark.setDeleted(Boolean.valueOf(true));
					localBookmark.setDirty(Boolean.valueOf(true));
				}
				setBookmarksDirty(Boolean.valueOf(true));
				break;
			}
			i = Integer.valueOf(1 + i.intValue());
		}
		JSONArray localObject = this.currentBook.assetsToJson(Boolean.valueOf(false));
		this.syncService.saveBookmark(localObject.toString(),
				sessionToken, isBookmarksDirty());
		if ((localObject.length() < 1) && (firstRun))
			v("updateBookmarksTab");
	}

	/**
	 * Turns an embedded ajax request into an HTTP call. Example:
	 * "x/ajax/QuizService/quiz/1POST:%7B%22a%22%3A1%7D" posts {"a":1} to quizBaseUrl + "/quiz/1".
	 * A body that is not valid JSON is sent as the decoded text; a request without POST is a GET.
	 */
	public String fetchAjaxResponse(String request)
	{
		boolean isPost = false;
		JSONObject body = null;
		String[] parts = request.split("ajax");
		String path = parts[1];
		String baseUrl = "";
		String decodedBody = "";
		if (path.contains("QuizService"))
		{
			parts = path.split("QuizService");
			path = parts[1];
			baseUrl = ApiUrls.quizBaseUrl;
		} else
		{
			baseUrl = ApiUrls.baseUrl;
		}
		String[] postParts;
		if (path.indexOf("POST") != -1)
		{
			isPost = true;
			postParts = path.split("POST:");
			path = postParts[0];
			try
			{
				decodedBody = URLDecoder.decode(postParts[1], "UTF-8");
				body = new JSONObject(decodedBody);
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		String url = baseUrl + path;
		ApiClient client = new ApiClient();
		if (isPost)
			return client.post(url, body != null ? body.toString() : decodedBody, null);
		return client.get(url);
	}

	/**
	 * Pauses downloads before wiping, so that no transfer writes into the deleted storage root;
	 * deleteRecursively keeps its excluded file names.
	 */
	public void clearCache()
	{
		BookDownloader localDownloadProxy = (BookDownloader) AppFacade
				.getInstance().k("DOWNLOAD_PROXY");
		if (localDownloadProxy != null)
		{
			localDownloadProxy.pauseAll();
			localDownloadProxy.stopTimer();
		}
		this.syncService.clearAllData(false);
		this.books.clear();
		deleteRecursively(new File(StoragePaths.getInstance().getRootPath()));
	}
	

	public JSONObject getSettings()
	{
		return this.settings;
	}

	public void reloadBook(String paramString)
	{
		this.syncService.deleteIsbnData(paramString);
	}

	public int getLibraryIndex()
	{
		return this.libraryIndex;
	}
	
	/**
	 * Deletes the ISBN's files and stored data, then resets every book sharing that ISBN and
	 * starts its download again; a type-1 update (the first version part changed) also clears the
	 * detail data for the requested ID.
	 */
	public void deleteBookData(String paramString)
	{
		Book localBook = findBookById(paramString);
		ArrayList localArrayList = this.syncService.getBookIdsForIsbn(localBook.getIsbn());
		int i = localArrayList.size();
		BookDownloader downloadProxy = (BookDownloader) this.serviceLocator.k("DOWNLOAD_PROXY");
		downloadProxy.deleteBookFiles(localBook.getIsbn());
		downloadProxy.clearAsset(localBook.getIsbn());
		reloadBook(localBook.getIsbn());
		for (int n = 0; n < i; n++)
		{
			Book localObject1 = findBookById(((String) localArrayList.get(n)));
			if (localObject1.getUpdateRequiredOnType() == 1)
				resetBookDetail(paramString, Boolean.valueOf(true));
			resetBook(localObject1);
			downloadProxy.startDownload(localObject1.getBookId());
		}
	}

	/**
	 * Returns the first membership of the type, or null.
	 */
	public Entitlement findMembership(String paramString)
	{
		Entitlement i = null;
		if (this.memberships != null)
		{
			for (int j = 0; j < this.memberships.size(); j++)
			{
				Entitlement localRecord = (Entitlement) this.memberships
						.get(j);
				if (localRecord.getType().equals(paramString))
					return localRecord;
			}
			return i;
		}
		return i;
	}

	/**
	 * sortKey is set before each sort so it names the group being sorted; the three groups are
	 * sorted in library, portal, organization order.
	 */
	public void sortGroups(){
		Object[] arrayOfObject = { this.libraries, this.portals, this.organizations };
		String[] arrayOfString = { "library", "portal", "organization" };
		for (int i = 0; i < arrayOfObject.length; i++){
			ArrayList localObject = (ArrayList) arrayOfObject[i];
			if (localObject != null){
				this.sortKey = arrayOfString[i];
				Collections.sort(localObject, new RecentFirstComparator(this));
			}
		}
	}
	
	public void sortGroupsReversed(){
		Object[] arrayOfObject = { this.libraries, this.portals, this.organizations };
		String[] arrayOfString = { "library", "portal", "organization" };
		for (int i = 0; i < arrayOfObject.length; i++){
			ArrayList localObject = (ArrayList) arrayOfObject[i];
			if (localObject != null){
				this.sortKey = arrayOfString[i];
				Collections.sort(localObject, new DateComparator(this));
			}
		}
	}
	
	/**
	 * Sorts all three groups with one comparator and leaves sortKey unchanged.
	 */
	public void sortGroupsBy(String title){
		Object[] arrayOfObject = { this.libraries, this.portals, this.organizations };
		for (int i = 0; i < arrayOfObject.length; i++){
			ArrayList localObject = (ArrayList) arrayOfObject[i];
			if(localObject != null){
				Collections.sort(localObject, new TitleOrderComparator(this, title));
			}
		}
	}
	
	/**
	 * Narrows the groups in place; calling it again without regrouping filters lists that are
	 * already filtered.
	 */
	public void filterGroups(){
		if (!this.searchTerm.equals("")){
			this.portals = filterBooks(this.portals);
			this.libraries = filterBooks(this.libraries);
			this.organizations = filterBooks(this.organizations);
		}
	}

	/**
	 * A book with more than one subscription only loses its library subscription, which is
	 * persisted. A book with a single subscription is removed completely: download, files, data
	 * and its books entry. Either way it leaves the libraries list.
	 */
	public void removeBookFromLibrary(String paramString)
	{
		Book localBook = findBookById(paramString);
		ArrayList localArrayList = localBook.getSubscriptions();
		int i = localArrayList.size();
		BookDownloader localDownloadProxy;
		int j;
		if (i > 1)
		{
			for (j = 0; j < i; j++)
			{
				Subscription localRecord = (Subscription) localArrayList.get(j);
				if (localRecord.getType().equals("library"))
				{
					localArrayList.remove(j);
					break;
				}
			}
			JSONArray localJSONArray = localBook.subscriptionsToJson();
			JSONObject localJSONObject = new JSONObject();
			try
			{
				localJSONObject.put("subscriptions", localJSONArray);
			} catch (JSONException localJSONException)
			{
				localJSONException.printStackTrace();
			}
			this.syncService.syncAnnotation(localBook.getBookId(),
					"subscriptions", localJSONObject);
			removeFromLibrary(paramString);
		} else{
			removeFromLibrary(paramString);
			localDownloadProxy = (BookDownloader) AppFacade
					.getInstance().k("DOWNLOAD_PROXY");
			localDownloadProxy.deleteOldFiles(paramString,
					Boolean.valueOf(false));
			localDownloadProxy.removeDownload(paramString);
			this.syncService.deleteBookData(paramString,
					Boolean.valueOf(false));
			this.books.remove(localBook);
		}
	}

	/**
	 * Organizations count only when the default memberships are switched off.
	 */
	public boolean hasOrganizations(){
		return (!this.addDefaults) && (this.organizations != null) && (this.organizations.size() > 0);
	}

	/**
	 * Regroups only when the term changes, so a new term filters the full groups and not an
	 * earlier result.
	 */
	public void search(String paramString)
	{
		if (!this.searchTerm.equals(paramString)){
			groupMemberships();
		}
		this.searchTerm = paramString;
		filterGroups();
		b("bookshelfSearchActionPerformed", buildShelfJson());
	}
	
	public String getSearchTerm()
	{
		return this.searchTerm;
	}
	
	/**
	 * Clearing through this method defers regrouping to the next loadBookshelfJson through
	 * searchCleared.
	 */
	public void setSearchTerm(String paramString)
	{
		this.searchTerm = paramString;
		if(paramString.equals("")){
			this.searchCleared = true;
		}
	}

	/**
	 * Rebuilds the groups unfiltered right away, unlike setSearchTerm("").
	 */
	public void clearSearch()
	{
		this.searchTerm = "";
		groupMemberships();
		updateLibraryIndex();
		b("bookshelfSearchActionPerformed", buildShelfJson());
	}

	public void loadSubscriptions(String paramString)
	{
		new CodeRequestTask(this, paramString).execute(new Void[0]);
	}

	/**
	 * An error of "999" (case-insensitive string match) goes to v; any other error code is read as
	 * an int and passed to serviceLocator.a; with no error key, v is called with
	 * checkNetworkStatusForBookshelfUpdate. Unparsable input is only printed.
	 */
	public void handleResponseError(String paramString)
	{
		try
		{
			JSONObject localJSONObject = new JSONObject(paramString);
			if (localJSONObject.optString("error").equalsIgnoreCase("999"))
				v("APPLICATION_VERSION_NOT_SUPPORTED");
			else if (localJSONObject.has("error"))
			{
				int i = localJSONObject.getInt("error");
				this.serviceLocator.a("INITIALIZE_EXCEPTION_HANLDER",
						Integer.valueOf(i));
			} else
				v("checkNetworkStatusForBookshelfUpdate");
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
	}

	/**
	 * Dispatches on the event type. Several branches stop observing DataManager, which
	 * loadUserBooks, loadCurrentBook, refreshMembership and restoreFromJson later observe again.
	 */
	@Override
	public void update(Observable paramObservable, Object paramObject)
	{
		JSONObject localJSONObject = null;
		JSONArray localJSONArray = null;

		String str1 = null;
		
		EventMessage localEventMessage = (EventMessage) paramObject;
		String str2 = ((EventMessage) localEventMessage).type;
		if (str2.equals("BOOKSHELF_NO_DATA"))
		{
			this.syncService.removeObserver(this);
			fetchBookshelfAsync();
		} else if (str2.equals("BOOKSHELF_DATA_FETCHED"))
		{	
			try{
				// A failure in the version check is printed and loading continues.
				VersionGuard.getInstance().checkVersion();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			// The event data must be an ArrayList of JSONObjects; books is replaced with a new
			// list and currentBook is not changed.
			this.rawBooks = ((ArrayList) localEventMessage.data);
			this.books = toBookList(this.rawBooks);
			
			groupMemberships();
			updateLibraryIndex();
			b("BOOKSHELF_DATA_FETCHED", buildShelfJson());
			v("checkNetworkStatusForBookshelfUpdate");
		} else if (str2.equals("BOOKDETAIL_NO_DATA"))
		{
			this.syncService.removeObserver(this);
			fetchBookDetailsAsync();
			// Set after the task starts; the next BOOKDETAIL_DATA_FETCHED reports it.
			this.fetchedFromServer = true;
		} else if (str2.equals("BOOKDETAIL_DATA_FETCHED"))
		{
			this.syncService.removeObserver(this);
			applyBookDetail(localEventMessage);
			localJSONObject = new JSONObject();
			try
			{
				localJSONObject.put("fetchedFromServer",
						this.fetchedFromServer);
				localJSONObject.put("booksList", this.books);
			} catch (JSONException localJSONException1)
			{
				localJSONException1.printStackTrace();
			}
			b("BOOKDETAIL_FETCHED", localJSONObject.toString());
			// Reset so that later detail loads from local data report false.
			this.fetchedFromServer = false;
		} else if (((EventMessage) localEventMessage).type
				.equals("BOOKMARKS_FETCHED"))
		{
			this.syncService.removeObserver(this);
			JSONObject opt = (JSONObject) localEventMessage.data;
			
			try
			{
				// Missing keys keep the current dirty flag and give an empty bookmark list.
				if(opt.has("isDirty")){
					setBookmarksDirty(opt.getBoolean("isDirty"));
				}
				if(opt.has("bookmarksData")){
					localJSONArray = opt.getJSONArray("bookmarksData"); 
				}else{
					localJSONArray = new JSONArray();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// Replaces currentBook's assets, so currentBook must be set when bookmarks are
			// fetched.
			this.currentBook.setAssetsFromJson(localJSONArray.toString());
			b("BOOKMARKS_FETCHED", localJSONArray.toString());
		} else if (str2.equals("successLoadingCoverImage"))
		{
			str1 = (String) localEventMessage.data;
			onCoverDownloaded(str1);
		} else if (str2.equals("failedToLoadFile"))
		{
			str1 = (String) localEventMessage.data;
			b("FAILED_LOADING_COVER", str1);
		}else if (str2.equals("MEMBERSHIP_INFO_FETCHED"))
		{
			String membershipJson  = (String) localEventMessage.data;
			try
			{
				localJSONArray = new JSONArray(membershipJson);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			} 
			// Rebuilds memberships from scratch; unparsable data leaves localJSONArray null.
			loadMemberships(localJSONArray);
		}
	}
}
