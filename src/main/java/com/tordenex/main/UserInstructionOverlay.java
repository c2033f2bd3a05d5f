/*
 * Runs a full-screen help overlay activity that draws hint text and arrows over the app. onCreate
 * reads the intent extras and picks one of three screens: a single bookshelf page on tablets, a
 * two-page pager on phones, or a three-page instruction pager. Both pager screens go through
 * setupPager, which builds an OverlayPagerAdapter over layoutIds, and then add a row of dot
 * TextViews with the first dot highlighted. The non-private bind and setup methods each fill in
 * the views of one page from the root view they are given. They use the typeface and font tags, so
 * onCreate must set those before any page is bound.
 */
package com.tordenex.main;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.util.AppUtils;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class UserInstructionOverlay extends BaseActivity {
	/**
	 * Built when the activity object is constructed. setupPager attaches it to whichever pager the
	 * chosen screen uses.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new OverlayPageChangeListener(this);
	private OverlayPagerAdapter adapter;
	/**
	 * Raw list of layout resource ids, autoboxed as Integer, in page order. It is filled by
	 * initInstructionPages or initSmartphonePages and handed to the adapter in setupPager.
	 */
	ArrayList layoutIds;
	private ViewPager pager;
	private View portraitView;
	private View landscapeView;

	private LinearLayout dotsLayout;
	/**
	 * Set from adapter.getCount(). dots holds one bullet TextView per page, in page order.
	 */
	int dotCount;
	TextView[] dots;
	Typeface typeface;
	private TextView tapDoneText, actionDoneText, noteText, highlightText,
			webLinkText, hyperlinkText, voiceNoteText, fileArrowText,settingText
			, moreIconText, moreIconBelowText,annotationText,annotationOverlayText, quickLinksText,
			overviewText,searchBooksText, redeemPointsText, arrowToggleText;
	TextView libFirstText;
	TextView libSecondText;
	TextView previousFirstText;
	TextView previousSecondText;
	TextView previousThirdText;
	TextView contentsFirstText;
	TextView contentsSecondText;
	TextView searchFirstText;
	TextView searchSecondText;
	TextView bookmarkFirstText;
	TextView bookmarkSecondText;
	TextView swipeText;
	TextView bookmarkThirdText;
	TextView pageSliderText;
	TextView jumpToText;
	private ImageView fileArrowImage, voiceArrowImage, overviewArrowImage;
	private LinearLayout fileAnnotationWrapper, voiceNoteAnnotationWrapper;
	/**
	 * Read from the "books_count" extra and 0 when the extra is absent. hideOverviewWithoutBooks
	 * uses it to drop the overview hint.
	 */
	private int booksCount;
	/**
	 * Taken from the boolean extra keyed by AppConstants.viewGridName. It decides whether the
	 * overview arrow and text get replacement layout params.
	 */
	private boolean showTabs = false;
	boolean bookshelfOverlay = false;
	/**
	 * Empty until onCreate replaces it with a font tag carrying the colour resource's integer
	 * value. closeFontTag ends both this tag and whiteFontTag.
	 */
	String openFontTag = "";
	String closeFontTag = "</font>";
	String whiteFontTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Loaded before initScreen because every init and bind method applies this typeface to its
		// TextViews.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/jrh.ttf");

		// Both tags must exist before initScreen, since the tablet screen builds its HTML text
		// during that same call.
		openFontTag = "<font color='"
				+ getResources().getColor(R.color.overlay_textcolor) + "'>";
		whiteFontTag = "<font color='"
				+ getResources().getColor(R.color.white) + "'>";

		// No screen is built at all without an intent. The extras fall back to 0 and false when
		// missing.
		if (getIntent() != null) {
			booksCount = getIntent().getIntExtra("books_count", 0);
			showTabs = getIntent().getBooleanExtra(AppConstants.viewGridName,
					false);
			bookshelfOverlay = getIntent().getBooleanExtra(
					"bookshelf_overlay_key", false);
			initScreen(bookshelfOverlay);
		}
	}

	/**
	 * Not calling super swallows the back key, so back does not finish the activity. It can only
	 * be left through what the click listeners on btn_gotit do.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Tablet versus phone is decided by AppUtils.isTablet. The instruction screen is used on any
	 * device when the bookshelf flag is false.
	 */
	private void initScreen(boolean isBookshelfOverlay) {
		if (isBookshelfOverlay) {
			if (AppUtils.isTablet(this)) {
				initBookshelfScreen();
			} else {
				initSmartphoneBookshelfScreen();
			}
		} else {
			initInstructionScreen();
		}
	}

	private void initInstructionScreen() {
		// The content view must be set first, because initInstructionPages and
		// setupInstructionDots look up views in it.
		setContentView(R.layout.user_instruction_overlay);
		initInstructionPages();
		setupPager();
		setupInstructionDots();
	}

	private void initSmartphoneBookshelfScreen() {
		setContentView(R.layout.smartphone_bookshelf_overlay_screen);
		portraitView = findViewById(R.id.overlay_portrait);
		landscapeView = findViewById(R.id.overlay_landscape);
		// Orientation is read only once, at creation. With ORIENTATION_UNDEFINED, neither branch
		// runs and both views keep the visibility set in the layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portraitView.setVisibility(View.GONE);
			landscapeView.setVisibility(View.VISIBLE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitView.setVisibility(View.VISIBLE);
			landscapeView.setVisibility(View.GONE);
		}
		// Order matters here. initSmartphonePages sets pager and layoutIds, which setupPager
		// needs, and setupPager creates the adapter whose count setupSmartphoneDots reads.
		initSmartphonePages();
		setupPager();
		setupSmartphoneDots();
	}

	private void initBookshelfScreen() {
		// No pager on this screen. Every hint sits in one layout, and all the texts are filled in
		// directly here.
		setContentView(R.layout.bookshelf_overlay_screen);
		Button overlay = (Button) findViewById(R.id.btn_gotit);
		ImageView redeemPointsImage = (ImageView) findViewById(R.id.arrow_redeem_points);
		overviewArrowImage = (ImageView) findViewById(R.id.arrow_view_obverview);
		quickLinksText = (TextView) findViewById(R.id.text_view_your_quick_links);
		overviewText = (TextView) findViewById(R.id.text_view_obverview);
		searchBooksText = (TextView) findViewById(R.id.text_search_books);
		redeemPointsText = (TextView) findViewById(R.id.text_redeem_points);
		arrowToggleText = (TextView) findViewById(R.id.text_arrow_toggle);
		quickLinksText.setTypeface(typeface);
		overviewText.setTypeface(typeface);
		searchBooksText.setTypeface(typeface);
		redeemPointsText.setTypeface(typeface);
		arrowToggleText.setTypeface(typeface);

		// The redeem arrow and its label are shown or hidden together, according to the
		// showRedeemAccessCode resource.
		if (getResources().getBoolean(R.bool.showRedeemAccessCode)) {
			redeemPointsImage.setVisibility(View.VISIBLE);
			redeemPointsText.setVisibility(View.VISIBLE);
		} else {
			redeemPointsImage.setVisibility(View.GONE);
			redeemPointsText.setVisibility(View.GONE);
		}

		quickLinksText.setText(buildQuickLinksText());
		overviewText.setText(Html.fromHtml(
				getResources().getString(R.string.view)+" "+openFontTag+getResources().getString(R.string.book_overview) + closeFontTag+"<br>"
				+ openFontTag +getResources().getString(R.string.help_download) + closeFontTag + " " + getResources().getString(R.string.book)+"<br>"
				+getResources().getString(R.string.or)+" "+openFontTag+getResources().getString(R.string.help_update) + closeFontTag + " "+getResources().getString(R.string.new_revision)));
		searchBooksText.setText(Html
				.fromHtml(openFontTag+getResources().getString(R.string.search_text) + closeFontTag + " "+getResources().getString(R.string.books)+"<br>"
						+getResources().getString(R.string._in_shelf)));
		redeemPointsText.setText(Html.fromHtml(openFontTag+getResources().getString(R.string.redeem) + closeFontTag + " "+getResources().getString(R.string.your)+"<br>"
				+getResources().getString(R.string.access_code)));
		// The list_text span is closed only after the line break, so the break sits inside the
		// coloured span.
		arrowToggleText
				.setText(Html
						.fromHtml(getResources().getString(R.string.toggle_between_text)+" "+openFontTag+getResources().getString(R.string.list_text)+"<br>"+closeFontTag+getResources().getString(R.string.quick_links_and)
								+ " "+openFontTag+getResources().getString(R.string.thumb_text)+closeFontTag
								));
		
		overlay.setOnClickListener(new BookshelfGotItClickListener(this));
		// Fresh LayoutParams replace whatever the XML gave these two views, so any rules or
		// margins from the layout are lost. The arrow gets only left and top margins, and the text
		// is placed below the arrow with only a left margin.
		if (showTabs) {
			android.widget.RelativeLayout.LayoutParams leftMarginParams = new android.widget.RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			leftMarginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.arrow_view_obverview_leftmargin),
					(int) getResources().getDimension(
							R.dimen.arrow_view_obverview_topmargin), 0, 0);
			overviewArrowImage.setLayoutParams(leftMarginParams);

			android.widget.RelativeLayout.LayoutParams textViewParams = new android.widget.RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.txt_overviewDownload_leftmargin), 0, 0, 0);
			textViewParams.addRule(RelativeLayout.BELOW,
					overviewArrowImage.getId());
			overviewText.setLayoutParams(textViewParams);
		}
		// Runs last so that hiding the overview is not undone by the layout changes above.
		hideOverviewWithoutBooks();
	}

	private Spanned buildQuickLinksText() {
		// The list always starts with the quick_links_help entry. Each other boolean resource below
		// appends one more entry. The help flag adds nothing, as help is already listed.
		final String TEXT_QUICK_LINKS = getResources().getString(R.string.quick_links_help)+", ";

		// The prefix ends in ", " so that appendQuickLink can tell whether any entry has followed
		// it yet.
		String text = TEXT_QUICK_LINKS;

		if (getResources().getBoolean(R.bool.useNativeAboutInBookshelf)) {
			// About is appended with no separator because the prefix already ends in ", ".
			text += getResources().getString(R.string.quick_links_about);
		}

		if (getResources().getBoolean(R.bool.useNativeSupportInBookshelf)) {
			text = appendQuickLink(text, getResources().getString(R.string.quick_links_support));
		}

		if (getResources().getBoolean(R.bool.useLanguageOptionInBookshelf)) {
			text = appendQuickLink(text, getResources().getString(R.string.quick_links_language));
		}
		if (getResources().getBoolean(R.bool.useNativeXAPIReportInBookshelf)) {
			text = appendQuickLink(text, getResources().getString(R.string.quick_links_xapiReport));
		}
		if (getResources().getBoolean(R.bool.useNativeLogoutOption)) {
			text = appendQuickLink(text, getResources().getString(R.string.quick_links_logout));
		}
		// The entry after the last comma is split off so it can follow the "and" word. For
		// example, with "Help, About, Support, Language" the last part is " Language" and the
		// first part is "Help, About, Support". A comma inside an entry's own string would also be
		// treated as a separator here.
		int lastComma = text.lastIndexOf(",");
		String formatedLastText = text.substring(lastComma + 1, text.length());
		String formatedFirstText = text.substring(0, lastComma);
		String[] commaSpliter = formatedFirstText.split(",");
		// With three or more entries, the first two go on a line of their own
		if (commaSpliter.length >= 3) {
			String firstLine = commaSpliter[0] + ","
					+ commaSpliter[1];
			formatedFirstText = firstLine + "<br>"
					+ formatedFirstText.replace(firstLine.toString() + ",", "").trim();
		}
		// The first part and the last entry use openFontTag, while the "and" word uses
		// whiteFontTag. The leading space kept on formatedLastText separates it from the "and"
		// word.
		return Html.fromHtml(openFontTag + formatedFirstText + closeFontTag + "<br>" + whiteFontTag+getResources().getString(R.string.quick_links_and)+closeFontTag + openFontTag + formatedLastText + closeFontTag + "<br>");
	}

	/**
	 * The text ends with ", " only while nothing has followed the help prefix, that is when About
	 * was off and no earlier entry was added. For example, "Help, " plus "Support" gives "Help,
	 * Support", and "Help, About" plus "Support" gives "Help, About, Support".
	 */
	private String appendQuickLink(String text, String entry) {
		return text.endsWith(", ") ? text + entry : text + ", " + entry;
	}

	private void setupInstructionDots() {
		// Only the instruction screen attaches its button listener here. On the phone bookshelf
		// screen, the listener is set in setupRedeemOverlay.
		Button overlay = (Button) findViewById(R.id.btn_gotit);
		overlay.setOnClickListener(new BookshelfHideClickListener(this));
		dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
		// adapter must already exist, so setupPager has to run before this method.
		dotCount = adapter.getCount();
		dots = new TextView[dotCount];

		for (int i = 0; i < dotCount; i++) {
			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			// getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to
			// avoid scaling it a second time.
			dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dots_size));
			dots[i].setTextColor(getResources()
					.getColor(android.R.color.darker_gray));
			dots[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dots[i].setGravity(Gravity.CENTER_VERTICAL);

			dotsLayout.addView(dots[i]);
		}
		// The first dot is highlighted to match setCurrentItem(0) in setupPager. The other dots
		// stay dark gray.
		dots[0].setTextColor(getResources().getColor(R.color.overlay_dot_focus));

	}

	/**
	 * Same dot row as setupInstructionDots, but with the smartphone dot size and no button
	 * listener.
	 */
	private void setupSmartphoneDots() {
		dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
		dotCount = adapter.getCount();
		dots = new TextView[dotCount];

		for (int i = 0; i < dotCount; i++) {
			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.smartphone_bookshelf_dots_size));
			dots[i].setTextColor(getResources()
					.getColor(android.R.color.darker_gray));
			dots[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dots[i].setGravity(Gravity.CENTER_VERTICAL);

			dotsLayout.addView(dots[i]);
		}
		dots[0].setTextColor(getResources().getColor(R.color.overlay_dot_focus));
	}

	/**
	 * pager and layoutIds must be set first by initInstructionPages or initSmartphonePages. A new
	 * adapter is built on each call.
	 */
	private void setupPager() {

		adapter = new OverlayPagerAdapter(this, layoutIds);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// setOnPageChangeListener replaces any listener the pager had before, rather than adding
		// another one.
		pager.setOnPageChangeListener(pageChangeListener);
	}

	private void initInstructionPages() {
		// The instruction pages, in this order, are the two revised overlays followed by the third
		// overlay.
		pager = (ViewPager) findViewById(R.id.viewPager);

		layoutIds = new ArrayList();
		layoutIds.add(R.layout.revised_instruction_overlay1);
		layoutIds.add(R.layout.revised_instruction_overlay2);

		layoutIds.add(R.layout.instruction_overlay3);

	}

	private void initSmartphonePages() {
		pager = (ViewPager) findViewById(R.id.viewPager);

		layoutIds = new ArrayList();
		layoutIds.add(R.layout.smartphone_bookshelf_overlay1);
		layoutIds.add(R.layout.smartphone_bookshelf_overlay2);

	}

	/**
	 * Binds and styles the annotation page found under rootView and stores its views in fields.
	 * setFileAnnotationVisible and setVoiceNoteVisible read those fields, so they must run after
	 * the lookups.
	 */
	protected void bindAnnotationViews(View rootView) {

		tapDoneText = (TextView) rootView
				.findViewById(R.id.ic_overlay_tapdonetxt);
		actionDoneText = (TextView) rootView
				.findViewById(R.id.overlay_actiondone);
		noteText = (TextView) rootView.findViewById(R.id.overlay_note);
		highlightText = (TextView) rootView
				.findViewById(R.id.overlay_highlight_txt);
		webLinkText = (TextView) rootView.findViewById(R.id.overlay_webliktxt);
		hyperlinkText = (TextView) rootView
				.findViewById(R.id.overlay_hyperlinktxt);
		voiceNoteText = (TextView) rootView
				.findViewById(R.id.overlay_voicenotetxt);
		fileArrowText = (TextView) rootView.findViewById(R.id.ic_files_arrowtxt);
		
		annotationText=(TextView)rootView.findViewById(R.id.annotataion_text);
		fileArrowImage = (ImageView) rootView
				.findViewById(R.id.ic_files_arrow);
		voiceArrowImage = (ImageView) rootView
				.findViewById(R.id.ic_voice_arrow);
		fileAnnotationWrapper = (LinearLayout) rootView
				.findViewById(R.id.file_annotationWraper);
		voiceNoteAnnotationWrapper = (LinearLayout) rootView
				.findViewById(R.id.voice_note_annotationWraper);

		tapDoneText.setTypeface(typeface);
		voiceNoteText.setTypeface(typeface);
		fileArrowText.setTypeface(typeface);
		webLinkText.setTypeface(typeface);
		hyperlinkText.setTypeface(typeface);
		highlightText.setTypeface(typeface);
		noteText.setTypeface(typeface);
		annotationText.setTypeface(typeface);
		// Each flag shows or hides an arrow, a wrapper and a label as one group.
		setFileAnnotationVisible(getResources().getBoolean(
				R.bool.fileAnnotation));
		setVoiceNoteVisible(getResources().getBoolean(
				R.bool.voiceNoteAnnotation));

	}

	protected void bindBookmarkViews(View bookmarkRootView) {

		bookmarkFirstText = (TextView) bookmarkRootView
				.findViewById(R.id.text_bookmark_first);
		bookmarkSecondText = (TextView) bookmarkRootView
				.findViewById(R.id.text_bookmark_second);
		bookmarkThirdText = (TextView) bookmarkRootView
				.findViewById(R.id.text_bookmark_third);
		settingText = (TextView) bookmarkRootView
				.findViewById(R.id.overlay_setting_txt);
		annotationOverlayText=(TextView)bookmarkRootView
				.findViewById(R.id.overlay_annotation_txt);
		
		moreIconText = (TextView) bookmarkRootView
				.findViewById(R.id.overlay_moreicon_txt);
		moreIconBelowText = (TextView) bookmarkRootView
				.findViewById(R.id.overlay_moreicon_belowtxt);

		// The view_your string decides the layout. When it is blank or only whitespace,
		// settingText shows the annotation and feeds text and the separate annotation label is
		// hidden. Otherwise both labels are shown.
		settingText.setText(getResources().getString(R.string.view_your));
		if(settingText.getText().toString().trim().length()==0)
		{
			settingText.setText(Html.fromHtml(getResources().getString(R.string.annotation_overlay)+"<font color='#E8A046'>"+getResources().getString(R.string.feeds)+"</font>"));
			annotationOverlayText.setVisibility(View.GONE);
		}
		else
		{
			annotationOverlayText.setVisibility(View.VISIBLE);
			annotationOverlayText.setText(Html.fromHtml(getResources().getString(R.string.annotation_overlay)+"<font color='#E8A046'>"+getResources().getString(R.string.feeds)+"</font>"));
		}
		// Whichever branch ran above, annotationOverlayText ends up with this same text. Only its
		// visibility differs between the branches.
		annotationOverlayText.setText(Html.fromHtml(getResources().getString(R.string.annotation_overlay)+"<font color='#E8A046'>"+getResources().getString(R.string.feeds)+"</font>"));
		
		// With the glossary resource on, the list has three numbered items: settings, glossary and
		// sync. Without it, sync becomes item 2.
		if (getResources().getBoolean(R.bool.showGlossary)) {
			moreIconBelowText
					.setText(Html
							.fromHtml("1. <font color='#E8A046'>"+ getResources().getString(
									R.string.help_overlay_setting_textpre)
									 + "</font>" + getResources().getString(
													R.string.help_overlay_setting_textpost)
									 + "<br>2. <font color='#E8A046'>"+getResources().getString(R.string.help_overlay_more_textglssrypre)+"</font> "+ getResources().getString(R.string.help_overlay_more_textglssrypost)
									+ "<br>3. <font color='#E8A046'>"+getResources().getString(
									R.string.help_overlay_more_textsyncpre)+"</font> "+ getResources().getString(
									R.string.help_overlay_more_textsynctpost)
									));
		} else {
			moreIconBelowText
					.setText(Html
							.fromHtml("1. <font color='#E8A046'>"+ getResources().getString(
									R.string.help_overlay_setting_textpre)
									 + "</font>" + getResources().getString(
													R.string.help_overlay_setting_textpost)
									+ "<br>2. <font color='#E8A046'>"+getResources().getString(
									R.string.help_overlay_more_textsyncpre)+"</font> "+ getResources().getString(
									R.string.help_overlay_more_textsynctpost)
									));
		}

		bookmarkThirdText.setTypeface(typeface);
		bookmarkFirstText.setTypeface(typeface);
		bookmarkSecondText.setTypeface(typeface);
		settingText.setTypeface(typeface);
		annotationOverlayText.setTypeface(typeface);
		moreIconText.setTypeface(typeface);
		moreIconBelowText.setTypeface(typeface);

	}

	/**
	 * Binds and styles the first reader page under rootView. Unlike the other bind methods, it is
	 * public.
	 */
	public void firstOverLayInitialise(View rootView) {
		libFirstText = (TextView) rootView.findViewById(R.id.text_lib_first);
		libSecondText = (TextView) rootView.findViewById(R.id.text_lib_second);
		previousFirstText = (TextView) rootView
				.findViewById(R.id.text_previous_first);
		previousSecondText = (TextView) rootView
				.findViewById(R.id.text_previous_second);
		previousThirdText = (TextView) rootView
				.findViewById(R.id.text_previous_third);
		contentsFirstText = (TextView) rootView
				.findViewById(R.id.text_contents_first);
		contentsSecondText = (TextView) rootView
				.findViewById(R.id.text_contents_second);
		searchFirstText = (TextView) rootView
				.findViewById(R.id.text_search_first);
		searchSecondText = (TextView) rootView
				.findViewById(R.id.text_search_second);
		swipeText = (TextView) rootView.findViewById(R.id.swipe_text);
		pageSliderText = (TextView) rootView.findViewById(R.id.page_slider_text);
		jumpToText = (TextView) rootView.findViewById(R.id.jump_to_text);
		
		libFirstText.setTypeface(typeface);
		libSecondText.setTypeface(typeface);
		previousFirstText.setTypeface(typeface);
		previousSecondText.setTypeface(typeface);
		previousThirdText.setTypeface(typeface);
		contentsFirstText.setTypeface(typeface);
		contentsSecondText.setTypeface(typeface);
		searchFirstText.setTypeface(typeface);
		searchSecondText.setTypeface(typeface);
		swipeText.setTypeface(typeface);
		pageSliderText.setTypeface(typeface);
		jumpToText.setTypeface(typeface);
		
		contentsFirstText.setText(Html.fromHtml(
				getResources().getString(R.string.index)+" "+openFontTag+getResources().getString(R.string.content) 
				+ closeFontTag));
		
		LinearLayout jumpToLayout = (LinearLayout) rootView.findViewById(R.id.jump_to_layout);

		// AppState.offlineMode is read once, when the page is bound. A later change to the flag
		// does not show or hide the jump-to row.
		if(AppState.offlineMode){
			jumpToLayout.setVisibility(View.VISIBLE);
		} else {
			jumpToLayout.setVisibility(View.GONE);
		}
	}

	private void setFileAnnotationVisible(boolean isFileAnnotationVisible) {
		if (isFileAnnotationVisible) {
			fileArrowImage.setVisibility(View.VISIBLE);
			fileAnnotationWrapper.setVisibility(View.VISIBLE);
			fileArrowText.setVisibility(View.VISIBLE);

		} else {
			fileArrowImage.setVisibility(View.GONE);
			fileAnnotationWrapper.setVisibility(View.GONE);
			fileArrowText.setVisibility(View.GONE);

		}

	}

	private void setVoiceNoteVisible(boolean isVoiceNoteVisible) {
		if (isVoiceNoteVisible) {
			voiceArrowImage.setVisibility(View.VISIBLE);
			voiceNoteAnnotationWrapper.setVisibility(View.VISIBLE);
			voiceNoteText.setVisibility(View.VISIBLE);

		} else {
			voiceArrowImage.setVisibility(View.GONE);
			voiceNoteAnnotationWrapper.setVisibility(View.GONE);
			voiceNoteText.setVisibility(View.GONE);

		}
	}


	/**
	 * The button is looked up in the activity's content view, not in redeemOverlay, and gets the
	 * smartphone listener each time this method runs. It also rebinds the shared searchBooksText,
	 * redeemPointsText and arrowToggleText fields to views in the given page.
	 */
	void setupRedeemOverlay(View redeemOverlay) {
		Button overlay = (Button) findViewById(R.id.btn_gotit);
		ImageView redeemPointsImage = (ImageView) redeemOverlay
				.findViewById(R.id.arrow_redeem_points);
		searchBooksText = (TextView) redeemOverlay
				.findViewById(R.id.text_search_books);
		redeemPointsText = (TextView) redeemOverlay
				.findViewById(R.id.text_redeem_points);
		arrowToggleText = (TextView) redeemOverlay
				.findViewById(R.id.text_arrow_toggle);

		searchBooksText.setTypeface(typeface);
		redeemPointsText.setTypeface(typeface);
		arrowToggleText.setTypeface(typeface);

		// Same redeem visibility rule as the tablet screen, driven by showRedeemAccessCode.
		if (getResources().getBoolean(R.bool.showRedeemAccessCode)) {
			redeemPointsImage.setVisibility(View.VISIBLE);
			redeemPointsText.setVisibility(View.VISIBLE);
		} else {
			redeemPointsImage.setVisibility(View.GONE);
			redeemPointsText.setVisibility(View.GONE);
		}
		searchBooksText.setText(Html
				.fromHtml(openFontTag+getResources().getString(R.string.search_text) + closeFontTag + " "+getResources().getString(R.string.books)+"<br>"
						+getResources().getString(R.string._in_shelf)));
		redeemPointsText.setText(Html.fromHtml(openFontTag+getResources().getString(R.string.redeem) + closeFontTag + " "+getResources().getString(R.string.your)+"<br>"
				+getResources().getString(R.string.access_code)));
		arrowToggleText
				.setText(Html
						.fromHtml(
								getResources().getString(R.string.toggle_between_text)+" "+openFontTag+getResources().getString(R.string.list_text)+"<br>"+closeFontTag+getResources().getString(R.string.quick_links_and)
								+ " "+openFontTag+getResources().getString(R.string.thumb_text)+closeFontTag
								));

		overlay.setOnClickListener(new SmartphoneGotItClickListener(this));
	}

	/**
	 * Binds the overview and quick-links hints for the phone bookshelf page and can reposition
	 * them. The quick-links text comes from the same buildQuickLinksText used on tablets.
	 */
	void setupOverviewOverlay(View overviewOverlay) {
		overviewArrowImage = (ImageView) overviewOverlay
				.findViewById(R.id.arrow_view_obverview);
		quickLinksText = (TextView) overviewOverlay
				.findViewById(R.id.text_view_your_quick_links);
		overviewText = (TextView) overviewOverlay
				.findViewById(R.id.text_view_obverview);

		quickLinksText.setTypeface(typeface);
		overviewText.setTypeface(typeface);

		quickLinksText.setText(buildQuickLinksText());
		overviewText.setText(Html.fromHtml(
				getResources().getString(R.string.view)+" "+openFontTag+getResources().getString(R.string.book_overview) + closeFontTag+"<br>"
				+ openFontTag +getResources().getString(R.string.help_download) + closeFontTag + " " + getResources().getString(R.string.book)+"<br>"
				+getResources().getString(R.string.or)+" "+openFontTag+getResources().getString(R.string.help_update) + closeFontTag + " "+getResources().getString(R.string.new_revision)));
		
		// There are three placement cases: the tabs resource with showTabs, no tabs resource with
		// showTabs, and no tabs resource without showTabs. Each case uses its own top-margin
		// dimensions. With the tabs resource on and showTabs false, the XML layout is left as it
		// is.
		if (getResources().getBoolean(R.bool.showBookshelfTabs)) {
			if (showTabs) {
				android.widget.RelativeLayout.LayoutParams rightMarginParams = new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rightMarginParams
						.setMargins(
								0,
								(int) getResources()
										.getDimension(
												R.dimen.smartphone_arrow_view_obverview_topmargin),
								(int) getResources()
										.getDimension(
												R.dimen.smartphone_arrow_obverview_rightmargin),
								0);
				// In each case, the arrow is pinned to the parent's right edge with a right
				// margin, and the text is placed to the left of the arrow.
				rightMarginParams
						.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
				overviewArrowImage.setLayoutParams(rightMarginParams);

				android.widget.RelativeLayout.LayoutParams textViewParams = new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams
						.setMargins(
								0,
								(int) getResources()
										.getDimension(
												R.dimen.smartphone_textview_obverview_topmargin),
								0, 0);
				textViewParams.addRule(
						android.widget.RelativeLayout.LEFT_OF, overviewArrowImage.getId());
				overviewText.setLayoutParams(textViewParams);
			}
		} else {
			if (showTabs) {
				android.widget.RelativeLayout.LayoutParams rightMarginParams = new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rightMarginParams
						.setMargins(
								0,
								(int) getResources()
										.getDimension(
												R.dimen.hc_smartphone_arrow_view_obverview_topmargin),
								(int) getResources()
										.getDimension(
												R.dimen.smartphone_arrow_obverview_rightmargin),
								0);
				rightMarginParams
						.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
				overviewArrowImage.setLayoutParams(rightMarginParams);

				android.widget.RelativeLayout.LayoutParams textViewParams = new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams
						.setMargins(
								0,
								(int) getResources().getDimension(
										R.dimen.hc_smartphone_textview_obverview_topmargin),
								0, 0);
				textViewParams.addRule(
						android.widget.RelativeLayout.LEFT_OF, overviewArrowImage.getId());
				overviewText.setLayoutParams(textViewParams);
			} else {
				android.widget.RelativeLayout.LayoutParams rightMarginParams = new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rightMarginParams
						.setMargins(
								0,
								(int) getResources()
										.getDimension(
												R.dimen.hc_smartphone_arrow_obverview_topmargin),
								(int) getResources()
										.getDimension(
												R.dimen.smartphone_arrow_obverview_rightmargin),
								0);
				rightMarginParams
						.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
				overviewArrowImage.setLayoutParams(rightMarginParams);

				android.widget.RelativeLayout.LayoutParams textViewParams = new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams
						.setMargins(
								0,
								(int) getResources()
										.getDimension(
												R.dimen.hc_smartphone_text_view_obverview_topmargin),
								0, 0);
				textViewParams.addRule(
						android.widget.RelativeLayout.LEFT_OF, overviewArrowImage.getId());
				overviewText.setLayoutParams(textViewParams);
			}
		}
		// Runs after the layout changes, so a page with no books ends with the overview hidden.
		hideOverviewWithoutBooks();
	}

	private void hideOverviewWithoutBooks() {
		// A zero or negative count, including the default when the extra is missing, hides the
		// overview arrow and text. The null checks skip any view that was never bound or not
		// found.
		if (booksCount <= 0) {

			if (overviewArrowImage != null)
			overviewArrowImage.setVisibility(View.GONE);

			if (overviewText != null)
			overviewText.setVisibility(View.GONE);
		}
}

}
