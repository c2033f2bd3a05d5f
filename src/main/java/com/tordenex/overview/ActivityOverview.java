/*
 * Shows one book's detail screen with cover, title, author, a read or download button and a tab
 * pager whose tabs are enabled by item counts. onCreate takes the current book from the bookshelf
 * manager and builds views and tabs from the launching intent's extras. It then attaches the
 * overview mediator, which receives button presses and download actions as numbered actions. The
 * activity observes the book: downloadStatusChanged events restyle the button and, at status 1,
 * re-enable tabs. View changes go through small Runnable classes with runOnUiThread, so callers
 * need not be on the UI thread.
 */
package com.tordenex.overview;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.customviews.ProgressButton;
import com.taldatra.event.EventMessage;
import com.taldatra.util.AppUtils;
import com.taldatra.util.NetworkUtil;
import com.tordenex.adapter.TabPagerAdapter;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.AppState;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.mediator.ApplicationMediator;
import com.tordenex.overview.tabs.BookmarksFragment;
import com.tordenex.overview.tabs.ContentsFragment;
import com.tordenex.overview.tabs.EnrichmentFragment;
import com.tordenex.overview.tabs.OverviewFragment;
import com.tordenex.overview.tabs.QuizFragment;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Activity containing book overview and view of all the items with counts like enrichments, bookmarks etc.
 *
 */
public class ActivityOverview extends BaseActivity implements OverviewCallback, Observer {

	private Resources resources;
	RelativeLayout progressBarLayout;
	View backgroundView;
	TabHost tabHost;
	private ViewPager pager;
	TabPagerAdapter tabPagerAdapter;
	private ImageView coverImage;
	private Button readButton;
	ProgressButton downloadProgress;
	private TextView cancelText;
	private TextView titleText;
	private TextView authorText;
	private StoragePaths fileStorage;
	private String[] tabNames;
	/**
	 * Outputs of selectTab, read by setupTabs right after each call; an unknown tab name leaves a
	 * null class and an empty title.
	 */
	private Class tabClass;
	private String tabTitle;
	private org.a.a.a.c.b.a_2 facade;
	private OverviewMediator service;
	private Book book;
	private ButtonStyler buttonStyler;
	private ActionBar actionBar;
	/**
	 * Read from the intent in setupTabs; configureReadButton and finishWithResult depend on it, so
	 * setupTabs must run before them.
	 */
	private boolean isLaunchedFromBookshelf;

	/**
	 * One listener shared by the read button and the cancel text.
	 */
	View.OnClickListener clickListener = new OverviewClickListener(this);

	/**
	 * Finds the title view on the calling thread, then posts the enabled state and color change
	 * for the tab at that index.
	 */
	private void updateTabTitleColor(final int currentTab, final Boolean enableTab) {
		TextView title = (TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(android.R.id.title);
		runOnUiThread(new TabTitleUpdater(this, currentTab, enableTab, title));
	}

	/**
	 * Enables a tab only if it has at least one item and canAddFile holds. The overview tab is
	 * never touched, and an unknown name counts zero items and is disabled.
	 */
	private void updateTabState(int index, String name, Boolean canAddFile) {
		if (!name.equals("overview"))
		{
			int assetCount = 0;
			if (name.equals("contents")) {
				assetCount = book.getTocEntries().size();
			} else if (name.equals("enrichments")) {
				assetCount = book.getEnrichmentData().size();
			} else if (name.equals("quizzes")) {
				assetCount = book.getAnnotations().size();
			} else if (name.equals("bookmarks")) {
				assetCount = book.getAssets().size();
			}

			Boolean enableTab = assetCount >= 1 && canAddFile ? true : false;

			// Contents is enabled with more than one entry even when canAddFile is false. For
			// example, with canAddFile false, 3 entries enable it and 1 entry leaves it disabled.
			if (name.equals("contents") && assetCount > 1)
				enableTab = true;
			updateTabTitleColor(index, enableTab);
		}
	}

	/**
	 * Maps a download status to the button label, background and progress visibility. Statuses not
	 * listed leave the button unchanged, and a null status throws on unboxing.
	 */
	private void updateDownloadButton(Integer downloadStatus) {
		switch (downloadStatus) {
		case 1:
			// setDownloadProgress first shows the progress views, so the GONE posted next must
			// follow it to hide them again.
			setDownloadProgress(book.getDownloadProgress());
			setProgressVisibility(View.GONE);
			buttonStyler.setButtonLabel(readButton, this, getString(R.string.READ_NOW), R.drawable.selected_read_btn);
			break;
		case 2:
			setProgressVisibility(View.VISIBLE);
			buttonStyler.setButtonLabel(readButton, this, getString(R.string.DOWNLOADING),
					R.drawable.btn_downloading_overview);
			break;
		// Status 3 leaves visibility as it is and only updates the label and progress value.
		case 3:
			buttonStyler.setButtonLabel(readButton, this, getString(R.string.DOWNLOADING),
					R.color.overview_downloading_button);
			setDownloadProgress(book.getDownloadProgress());
			break;
		case -1:
		case 0:
		case 4:
			setDownloadProgress(book.getDownloadProgress());
			setProgressVisibility(View.GONE);
			buttonStyler.setButtonLabel(readButton, this, getString(R.string.DOWNLOAD_OVERVIEW),
					R.drawable.selected_read_btn);
			break;
		}
	}

	private void selectTab(String currentTab) {
		tabClass = null;
		tabTitle = "";
		if (currentTab.equals("overview")) {
			tabClass = OverviewFragment.class;
			tabTitle = getString(R.string.overview);
		} else if (currentTab.equals("contents")) {
			tabClass = ContentsFragment.class;
			tabTitle = getString(R.string.CONTENT);
		} else if (currentTab.equals("enrichments")) {
			tabClass = EnrichmentFragment.class;
			tabTitle = getString(R.string.ENRICHMENT);
		} else if (currentTab.equals("quizzes")) {
			tabClass = QuizFragment.class;
			tabTitle = getString(R.string.QUIZZES);
		} else if (currentTab.equals("bookmarks")) {
			tabClass = BookmarksFragment.class;
			tabTitle = getString(R.string.BOOKMARKS);
		}
	}

	/**
	 * Packs the book id, href and spine id under key, href and idref, then hands them to
	 * finishWithResult. A JSON error is logged and the screen stays open.
	 */
	private void buildReturnData(String bookId, String bookmark, String currentSpineId) {
		JSONObject data = new JSONObject();
		try {
			data.put("key", bookId);
			data.put("href", bookmark);
			data.put("idref", currentSpineId);
			finishWithResult(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// to apply styles to the title of tabs
	private void styleTabTitle(int index) {
		final TextView title = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title.setTextColor(getResources().getColor(R.color.bookshelfTabColor));
		title.setTypeface(null, Typeface.BOLD);
		title.setAllCaps(false);
	}

	/**
	 * Shows the progress views and posts the new value; callers that want them hidden must call
	 * setProgressVisibility after this.
	 */
	private void setDownloadProgress(final Integer downloadProgress) {
		setProgressVisibility(View.VISIBLE);
		runOnUiThread(new ProgressUpdater(this, downloadProgress));
	}

	/**
	 * For example, lastReadLocation {"positionPercent":"42","spineId":"c3"} gives href #pos_42 and
	 * idref c3. A null or empty location gives a null href and an empty idref. A parse error keeps
	 * whatever was read before it.
	 */
	private void returnWithPosition(String bookId) {
		String bookmarkPosition = null;
		String currentSpineId = "";

		String lastReadPosition = book.getLastReadLocation();
		if (lastReadPosition != null && !lastReadPosition.equals("")) {
			try {
				JSONObject json = new JSONObject(lastReadPosition);
				bookmarkPosition = json.getString("positionPercent");
				bookmarkPosition = "#pos_" + bookmarkPosition;
				currentSpineId = json.getString("spineId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		buildReturnData(bookId, bookmarkPosition, currentSpineId);
	}

	private void setProgressVisibility(final Integer visibility) {
		Integer progressBarVisibility = progressBarLayout.getVisibility();
		Integer textBarVisibility = cancelText.getVisibility();
		runOnUiThread(new VisibilityUpdater(this, visibility));
	}

	/**
	 * getActionBar relies on FEATURE_ACTION_BAR having been requested in onCreate.
	 */
	private void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setIcon(R.drawable.blank_logo);
		actionBar.setTitle(getResources().getString(R.string.BOOK_INFO));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
	}

	// calls addTab method in TabPagerAdapter
	private void setupTabs() {
		// The bookStatus and tabsList extras must be present. canAddFile is true only for an empty
		// bookStatus.
		Bundle arg = getIntent().getExtras();
		isLaunchedFromBookshelf = arg.getBoolean("isLaunchedFromBookshelf");
		String bookStatus = arg.getString("bookStatus");
		Boolean canAddFile = bookStatus.equals("") ? true : false;

		tabNames = arg.getStringArray("tabsList");

		// Parsed as (flag || !isLaunchedFromBookshelf), so quizzes can always launch when the
		// screen is opened from elsewhere.
		Boolean canLaunchQuiz = getResources().getBoolean(R.bool.canLaunchQuizFromBookShelfOverview)
				|| !isLaunchedFromBookshelf ? true : false;

		// One Bundle is reused for every tab, and bookStatus is added to it when the first
		// overview or contents tab is reached.
		Bundle args = new Bundle();
		args.putSerializable(AppConstants.bookModelKey, book);
		args.putBoolean("canLaunchQuiz", canLaunchQuiz);

		for (int i = 0, len = tabNames.length; i < len; i++) {
			String currentTab = tabNames[i];
			selectTab(currentTab);
			if (currentTab.equals("overview") || currentTab.equals("contents"))
				args.putString("bookStatus", bookStatus);
			tabPagerAdapter.addTab(tabHost.newTabSpec(tabNames[i]).setIndicator(tabTitle), tabClass, args);

			// Index i is the tab just added, so styling and state follow the tabsList order.
			styleTabTitle(i);
			updateTabState(i, tabNames[i], canAddFile);
		}
	}

	/**
	 * Re-evaluates every tab with canAddFile true, so item counts alone decide; called once a
	 * download completes.
	 */
	private void updateAllTabStates() {
		for (int i = 0, len = tabNames.length; i < len; i++)
			updateTabState(i, tabNames[i], true);
	}

	/**
	 * Must run after book is set, because it reads isSampleBook. readButton is null-checked but
	 * cancelText is not.
	 */
	private void initViews() {
		fileStorage = StoragePaths.getInstance();
		pager = (ViewPager) findViewById(R.id.pager);
		// Tab Host
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		tabHost.getTabWidget().setStripEnabled(false);
		tabHost.getTabWidget().setFocusableInTouchMode(false);

		coverImage = (ImageView) findViewById(R.id.img_book_cover);
		readButton = (Button) findViewById(R.id.btn_read);
		downloadProgress = (ProgressButton) findViewById(R.id.progressBarOverview);
		cancelText = (TextView) findViewById(R.id.txtCancel);
		titleText = (TextView) findViewById(R.id.txt_book_title_overview);
		authorText = (TextView) findViewById(R.id.txt_book_author_overview);
		progressBarLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		backgroundView = findViewById(R.id.viewBackground);
		ImageView sampleBookTag = (ImageView) findViewById(R.id.sample_book_tag);

		Boolean showSampleTag = book.isSampleBook();
		if (sampleBookTag != null && showSampleTag == true)
			sampleBookTag.setVisibility(View.VISIBLE);

		if (readButton != null)
			readButton.setOnClickListener(clickListener);
		buttonStyler = new ButtonStyler(this);
		cancelText.setOnClickListener(clickListener);
	}

	private void bindBookInfo() {
		titleText.setText(book.getTitle());

		String author = book.getAuthor();
		// A null or empty author is shown as it is, without the by prefix.
		if (author != null && !author.equals(""))
			author = "by " + author;
		authorText.setText(author);
	}

	/**
	 * Forwards page progress only when the pager's current fragment is the enrichment tab.
	 */
	public void setFragmentProgress(int currentPos, int totalPages) {
		Fragment fragment = tabPagerAdapter.getCurrentFragment();
		if (fragment instanceof EnrichmentFragment) {
			((EnrichmentFragment) fragment).adjustCount(currentPos, totalPages);
		}
	}

	@Override
	public void onDownloadStatus(int action, ContentItem encFile) {
		// Actions 7 and above send just the book id and never read encFile, so it may be null
		// there. Lower actions send {asset: item JSON, bookId}.
		if (action >= 7) {
			String bookId = book.getBookId();
			service.sendRequest(action, bookId);
		} else {
			JSONObject jsonEncFile;
			String strJsonEncFile = encFile.toJsonString();
			JSONObject requestMessageBody;
			try {
				jsonEncFile = new JSONObject(strJsonEncFile);
				requestMessageBody = new JSONObject();
				requestMessageBody.put("asset", jsonEncFile);
				requestMessageBody.put("bookId", book.getBookId());
				service.sendJsonEvent(action, requestMessageBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the stored cover for this book id, scaled for the requested size, with the no_cover
	 * drawable passed as fallback. A null view does nothing.
	 */
	public void loadCover(ImageView imgView, int imgReqWidth, int imgReqHeight) {
		if (imgView != null) {
			String bookId = book.getBookId();
			String imgPath = fileStorage.getBookImagePath(bookId);

			Bitmap bitmap = AppUtils.getInstance().decodeSampledBitmap(imgPath, this, R.drawable.no_cover, imgReqWidth,
					imgReqHeight);
			imgView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void requestContent(JSONObject content) {
		service.sendAction(103, content.toString());
	}

	@Override
	public void finishWithResult(JSONObject data) {

		try {
			// When the screen was not launched from the bookshelf, an HDLReports result with
			// endpoint 2 shows a toast and returns without finishing.
			Boolean canLaunchReports = data.has("type")
					&& data.getString("type").equals("HDLReports") ? true : false;
			if (!isLaunchedFromBookshelf && canLaunchReports && AppState.endpoint.equals("2")) {
				Toast.makeText(ActivityOverview.this, getString(R.string.teacherCannotLaunchReport), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			JSONObject idref = null;
			// idref arrives as JSON text and is replaced by its spineId, so {"spineId":"c3"}
			// becomes c3. If it is not such text, the exception is logged and data is returned
			// without that change.
			idref = new JSONObject(data.getString("idref"));
			data.put("idref", idref.getString("spineId"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra("data", data.toString());
		// Result code 1, with the JSON string under the data extra.
		setResult(1, intent);
		finish();
	}

	/**
	 * Needs buttonStyler and isLaunchedFromBookshelf, so it runs after initViews and setupTabs.
	 * Expired or revoked books get a dimmed, disabled button, and outdated ones have it
	 * relabelled.
	 */
	public void configureReadButton() {

		if (isLaunchedFromBookshelf) {
			int downloadStatus = book.getDownloadStatus();
			updateDownloadButton(downloadStatus);
		} else {
			readButton.setVisibility(View.GONE);
		}

		Bundle arg = getIntent().getExtras();
		String bookStatus = arg.getString("bookStatus");
		if (bookStatus.equals("expired") || bookStatus.equals("revokedBook")) {
			readButton.setEnabled(false);
			readButton.setAlpha(0.40f);
		}
		if (bookStatus.equals("outdated"))
			buttonStyler.setButtonLabel(readButton, this, getString(R.string.update), R.drawable.selected_read_btn);

	}

	/**
	 * A pending update always sends action 100. Otherwise, status 1 returns the reading position.
	 * Statuses 4, -1 and 0 send action 100 only with a network type of 1 or more, and statuses 2
	 * and 3 do nothing.
	 */
	public void onReadClicked() {
		int downloadStatus = book.getDownloadStatus();
		if (book.getUpdateRequiredOnType() != -1) {
			service.sendAction(100, book.getBookId());
		} else {
			if (downloadStatus == 1) {
				returnWithPosition(book.getBookId());
			} else if (downloadStatus == 4 || downloadStatus == -1
					|| downloadStatus == 0) {
				if (NetworkUtil.getNetworkType(ActivityOverview.this) < 1)
					Toast.makeText(this, getString(R.string.INTERNET_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
				else
					service.sendAction(100, book.getBookId());
			}
		}
	}

	public void onCancelClicked() {
		service.sendAction(101, book.getBookId());
	}

	@Override
	public void disableBookmarksTab() {
		// Only the first tab named bookmarks is disabled.
		for (int i = 0, len = tabNames.length; i < len; i++) {
			if (tabNames[i].equals("bookmarks")) {
				updateTabTitleColor(i, false);
				break;
			}
		}
	}

	public String getBookTitle() {
		return book.getTitle();
	}

	public String getBookId() {
		return book.getBookId();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		resources = getResources();
		
		// Applied before setContentView, so the layout is inflated afterwards.
		if(resources.getBoolean(R.bool.useLanguageOptionInBookshelf))
			AppUtils.getInstance().applyLanguage(this);
		
		setContentView(R.layout.activity_overview);
		facade = AppFacade.getInstance();
		// The current book is the one this screen shows; it stays observed until onDestroy.
		BookshelfManager libraryProxy = (BookshelfManager) facade.k("LIBRARY_PROXY");
		book = libraryProxy.getCurrentBook();
		book.addObserver(this);
		// Order matters: initViews needs book, the adapter needs tabHost and pager, setupTabs
		// needs the adapter, and configureReadButton needs setupTabs.
		initViews();
		tabPagerAdapter = new TabPagerAdapter(ActivityOverview.this, tabHost, pager);
		bindBookInfo();
		int imgReqWidth = getResources().getDimensionPixelSize(R.dimen.overviewImageWidth);
		int imgReqHeight = getResources().getDimensionPixelSize(R.dimen.overviewImageHeight);
		loadCover(coverImage, imgReqWidth, imgReqHeight);
		setupTabs();
		setupActionBar();
		configureReadButton();

		// The mediator is attached last, and until then service is null.
		service = ((ApplicationMediator) facade.j("ApplicationMediator"))
				.getOverviewMediator();
		service.attachActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the book from calling update on this destroyed activity, then releases the
		// mediator.
		book.deleteObserver(this);
		facade.d("INITIALIZE_BOOKDETAIL");
		facade.d("INITIALIZE_ANNOTATION");
		service.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			break;
		}
		// Every item is reported as handled; only home acts, by finishing.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(outState);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Casts without checks, so data must be an EventMessage and, for downloadStatusChanged,
		// its data must be an Integer.
		EventMessage event = (EventMessage) data;
		if (event.name.equals("downloadStatusChanged")) {
			Integer downloadStatus = (Integer) event.data;
			updateDownloadButton(downloadStatus);
			// On status 1 it sends action 104 and re-enables tabs by count. If
			// showEnrichmentInOverview is set, it also refreshes the overview tab.
			if (downloadStatus == 1) {
				service.sendAction(104, this.book.getBookId());

				updateAllTabStates();

				if (getResources().getBoolean(R.bool.showEnrichmentInOverview))
					runOnUiThread(new OverviewFragmentRefresher(this));
			}
		}
	}

}
