/*
 * Shows a help overlay in one of two forms picked by the bookshelf_overlay_key intent extra: a
 * fixed bookshelf screen with highlighted labels, or a three-page reader guide in a ViewPager with
 * a row of dots. For the guide, onCreate fills layoutIds, wraps them in Overlay1PagerAdapter and
 * then builds one dot per page. The adapter inflates pages on demand and calls back into the bind
 * methods here, which store that page's views in fields and apply the shared typeface.
 * Overlay1PageChangeListener reads dots and dotCount to move the highlight, and the Got it
 * listeners record the overlay through AppUtils and finish the activity.
 */
package com.tordenex.main;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.util.AppUtils;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

/**
 * Instruction overlay using viewpager
 * 
 * Depending on the bookshelf_overlay_key (a boolean value sent through intent),
 * the instruction overlay for bookshelf or read activity is displayed
 * respectively
 * 
 */

public class UserInstructionOverlay1 extends BaseActivity {

	/**
	 * Loaded once in onCreate before any layout is inflated, because inflateBookshelfLayout and
	 * every page bind method apply it to their text views.
	 */
	Typeface typeface;
	private LinearLayout dotsContainer;
	private ViewPager viewPager;
	private Overlay1PagerAdapter pagerAdapter;
	/**
	 * Raw list of layout resource ids, one per pager page. Overlay1PagerAdapter casts each entry
	 * to Integer and uses the list's size as its page count.
	 */
	ArrayList layoutIds;

	/**
	 * Assigned only by the non-tablet branch of inflateBookshelfLayout and null otherwise, which
	 * makes onCreate skip its orientation switch.
	 */
	private View portraitOverlay, landscapeOverlay;
	/**
	 * Read from the AppConstants.viewGridName extra. When true, the bookshelf layout moves the
	 * overview arrow and text in code.
	 */
	private boolean useSmartphoneLayout = false;

	TextView libFirstText, libSecondText, previousFirstText, previousSecondText,
			previousThirdText, contentsFirstText, contentsSecondText,
			searchFirstText, searchSecondText,bookmarkFirstText,bookmarkSecondText,bookmarkThirdText,swipeText,
			pageSliderText,jumpToText;
	/**
	 * Opening font tag built in onCreate from the overlay text colour. It is always paired with
	 * fontClose to colour one phrase inside Html.fromHtml text.
	 */
	String fontColorOpen = "";
	String fontClose = "</font>";
	private TextView tapDoneText, actionDoneText, noteText, highlightText, weblinkText, hyperlinkText, voiceNoteText, fileArrowText,
			quickLinksText, overviewText, searchBooksText, redeemPointsText, arrowToggleText, settingText, moreIconText, moreIconBelowText,annotationText,annotationOverlayText;
	private ImageView fileArrowImage, voiceArrowImage;
	private LinearLayout fileAnnotationWrapper, voiceNoteAnnotationWrapper;
	

	/**
	 * Number of pager pages, equal to dots.length. Overlay1PageChangeListener loops up to this
	 * value.
	 */
	int dotCount;

	/**
	 * Bullet views indexed by page position, so page n is shown by dots[n].
	 */
	TextView[] dots;

	// Back is disabled while the overlay is shown.
	@Override
	public void onBackPressed() {
	}

	/**
	 * Created by the field initialiser, before onCreate. setupPager registers it after
	 * setCurrentItem(0), so the initial selection never reaches it, and later selections find dots
	 * already filled.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new Overlay1PageChangeListener(
			this);

	/**
	 * Order matters: typeface and fontColorOpen are prepared first because the inflation methods
	 * use them. useSmartphoneLayout is read before showBookshelfOverlay because
	 * inflateBookshelfLayout checks it. If getIntent() returns null, nothing is inflated and the
	 * orientation block is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/jrh.ttf");
		// getColor returns the colour as an int, and its decimal text is concatenated into the
		// tag's colour attribute.
		fontColorOpen = "<font color='"
				+ this.getResources().getColor(R.color.overlay_textcolor)
				+ "'>";

		if (getIntent() != null) {
			// Both extras default to false, so a launch without them gets the reader guide and no
			// smartphone repositioning.
			useSmartphoneLayout = getIntent().getBooleanExtra(
					AppConstants.viewGridName, false);
			showBookshelfOverlay(getIntent().getBooleanExtra(
					"bookshelf_overlay_key", false));
		}
		// Only the smartphone bookshelf layout has separate portrait and landscape views
		if (portraitOverlay != null && landscapeOverlay != null) {
			// Orientations other than landscape and portrait leave both views as the layout
			// inflated them.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				portraitOverlay.setVisibility(View.GONE);
				landscapeOverlay.setVisibility(View.VISIBLE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				portraitOverlay.setVisibility(View.VISIBLE);
				landscapeOverlay.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Launches the reader overlay or bookshelf overlay depending on the 
	 * boolean value of the isBookshelfOverlay 
	 * 
	 * @param isBookshelfOverlay
	 */
	private void showBookshelfOverlay(boolean isBookshelfOverlay) {
		// Bookshelf mode inflates a fixed screen with no pager. Reader mode builds the pager, its
		// pages and the dot indicator.
		if (isBookshelfOverlay) {
			inflateBookshelfLayout();
		} else {
			inflateInstructionLayout();
		}

	}

	/**
	 * Requires bindAnnotationViews to have run first, because the arrow, wrapper and text fields
	 * toggled here are assigned there. GONE rather than INVISIBLE lets hidden items give up their
	 * layout space.
	 */
	private void setFileAnnotationVisible(boolean annotationConfig) {
		if (annotationConfig) {
			fileArrowImage.setVisibility(View.VISIBLE);
			fileAnnotationWrapper.setVisibility(View.VISIBLE);
			fileArrowText.setVisibility(View.VISIBLE);				
		} else {
			fileArrowImage.setVisibility(View.GONE);
			fileAnnotationWrapper.setVisibility(View.GONE);
			fileArrowText.setVisibility(View.GONE);				
		}

	}
	/**
	 * Same contract as setFileAnnotationVisible, applied to the voice note arrow, wrapper and
	 * text.
	 */
	private void setVoiceNoteVisible(boolean voiceNoteConfig) {
		if (voiceNoteConfig) {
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
	 * Order matters: loadLayoutIds finds viewPager and fills layoutIds, setupPager needs both to
	 * build pagerAdapter, and setupDotIndicator reads pagerAdapter's count to size dots.
	 */
	private void inflateInstructionLayout() {
		setContentView(R.layout.user_instruction_overlay);
		loadLayoutIds();
		setupPager();
		setupDotIndicator();
	}

	private void inflateBookshelfLayout() {
		// Tablets get one bookshelf layout and other devices the smartphone variant. Only the
		// smartphone branch assigns portraitOverlay and landscapeOverlay.
		if (AppUtils.isTablet(this)) {
			setContentView(R.layout.bookshelf_overlay_screen);
		} else {
			setContentView(R.layout.smartphone_bookshelf_overlay_screen);
			portraitOverlay = (View) findViewById(R.id.overlay_portrait);
			landscapeOverlay = (View) findViewById(R.id.overlay_landscape);
		}
		// Both bookshelf layouts must contain each id looked up below, since every result is
		// dereferenced without a null check.
		Button gotIt = (Button) findViewById(R.id.btn_gotit);
		ImageView arrowRedeemPoints = (ImageView) this
				.findViewById(R.id.arrow_redeem_points);
		ImageView arrowObsverview = (android.widget.ImageView) this
				.findViewById(R.id.arrow_view_obverview);
		
		quickLinksText = (TextView) this
				.findViewById(R.id.text_view_your_quick_links);
		overviewText = (TextView) this.findViewById(R.id.text_view_obverview);
		searchBooksText = (TextView) this
				.findViewById(R.id.text_search_books);
		redeemPointsText = (TextView) this
				.findViewById(R.id.text_redeem_points);
		arrowToggleText = (TextView) this
				.findViewById(R.id.text_arrow_toggle);
		quickLinksText.setTypeface(typeface);
		overviewText.setTypeface(typeface);
		searchBooksText.setTypeface(typeface);
		redeemPointsText.setTypeface(typeface);
		arrowToggleText.setTypeface(typeface);
		
		
		// showRedeemAccessCode is a boolean resource, so the redeem arrow and its label can differ
		// per resource configuration.
		if (getResources().getBoolean(R.bool.showRedeemAccessCode)) {
			arrowRedeemPoints.setVisibility(View.VISIBLE);
			redeemPointsText.setVisibility(View.VISIBLE);
			
		}else{
			arrowRedeemPoints.setVisibility(View.GONE);
			redeemPointsText.setVisibility(View.GONE);
		}
		// Each label mixes plain and coloured phrases: fontColorOpen + phrase + fontClose wraps a
		// highlighted part and <br> starts a new line. For example, quick_links_helpabt is
		// coloured, then a break, then quick_links_and plain, then quick_links_logout coloured.
		quickLinksText.setText(Html.fromHtml(fontColorOpen+ getResources().getString(R.string.quick_links_helpabt) + fontClose	
				+ "<br>" + getResources().getString(R.string.quick_links_and) + " " + fontColorOpen
				+ getResources().getString(R.string.quick_links_logout) + fontClose + "<br>"));
		overviewText.setText(Html.fromHtml(
				getResources().getString(R.string.view) + " " + fontColorOpen+getResources().getString(R.string.book_overview) + fontClose + "<br>" +
				fontColorOpen+getResources().getString(R.string.help_download)+fontClose+" "+getResources().getString(R.string.book) + "<br>" + getResources().getString(R.string.or) + " " +
				fontColorOpen+getResources().getString(R.string.help_update)+fontClose+" "+getResources().getString(R.string.new_revision)));
		searchBooksText.setText(Html.fromHtml(fontColorOpen+getResources().getString(R.string.search_text)+fontClose+" "+getResources().getString(R.string.books) + "<br>" + getResources().getString(R.string._in_shelf)));
		redeemPointsText.setText(Html.fromHtml(fontColorOpen+
				getResources().getString(R.string.redeem)+fontClose+" "+getResources().getString(R.string.your)+"<br>"+getResources().getString(R.string.access_code)));
		arrowToggleText.setText(Html.fromHtml(
				getResources().getString(R.string.toggle_between_text) +" " +fontColorOpen+getResources().getString(R.string.list_text)+"<br>"+fontClose+
				getResources().getString(R.string.quick_links_and)+" " +fontColorOpen+getResources().getString(R.string.thumb_text)+fontClose));
		// Unlike the reader guide's button, this one marks the bookshelf help as shown rather than
		// the help overlay as displayed.
		gotIt.setOnClickListener(new Overlay1ShowClickListener(this));

		// New RelativeLayout params replace the arrow's and text's XML params entirely, so only
		// the rules added here apply: the arrow is pinned to the parent's right edge with
		// dimension-based margins, and the text is placed left of it. getDimension returns float
		// pixels and the int casts truncate, for example 14.6 becomes 14.
		if (useSmartphoneLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(
					0,
					(int) getResources()
							.getDimension(
									R.dimen.smartphone_arrow_view_obverview_topmargin),
					(int) getResources()
							.getDimension(
									R.dimen.smartphone_arrow_obverview_rightmargin),
					0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowObsverview.setLayoutParams(params);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.setMargins(
					0,
					(int) getResources()
							.getDimension(
									R.dimen.smartphone_textview_obverview_topmargin),
					0, 0);
			// LEFT_OF works from the arrow's id, which it has because it was found by id.
			params1.addRule(RelativeLayout.LEFT_OF,arrowObsverview.getId());
			overviewText.setLayoutParams(params1);
			
		}
	}

	/**
	 * Builds one bullet TextView per page. With three layout ids that is three dots, all grey, and
	 * then dots[0] is highlighted to match setCurrentItem(0). setupPager must run first, since
	 * dotCount comes from pagerAdapter.
	 */
	private void setupDotIndicator() {
		Button gotIt = (Button) findViewById(R.id.btn_gotit);
		gotIt.setOnClickListener(new Overlay1HideClickListener(this));
		dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);
		dotCount = pagerAdapter.getCount();

		dots = new TextView[dotCount];

		for (int i = 0; i < dotCount; i++) {

			dots[i] = new TextView(this);
			// &#8226; is the HTML entity for a bullet character.
			dots[i].setText(Html.fromHtml("&#8226;"));
			// COMPLEX_UNIT_PX is used because getDimension already converts dots_size to pixels,
			// so a scaled unit here would scale it twice.
			dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.dots_size));
			dots[i].setTextColor(getResources().getColor(
					android.R.color.darker_gray));

			dots[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			dots[i].setGravity(Gravity.CENTER_VERTICAL);
			dotsContainer.addView(dots[i]);

		}

		dots[0].setTextColor(getResources().getColor(R.color.overlay_dot_focus));

	}

	/**
	 * The adapter receives layoutIds as its items list, so the page count and the layout lookup
	 * come from the same list.
	 */
	private void setupPager() {

		pagerAdapter = new Overlay1PagerAdapter(this, layoutIds);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Page order is fixed here and must match the adapter's position branches: 0 binds through
	 * firstOverLayInitialise, 1 through bindBookmarkViews and 2 through bindAnnotationViews.
	 * viewPager is also looked up here for setupPager.
	 */
	private void loadLayoutIds() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		layoutIds = new ArrayList();
		layoutIds.add(R.layout.revised_instruction_overlay1);
		layoutIds.add(R.layout.revised_instruction_overlay2);
		layoutIds.add(R.layout.instruction_overlay3);
	}

	/**
	 * Assigns annotation guide elements for displaying
	 * 
	 * @param annotationLayout
	 */
	protected void bindAnnotationViews(View annotationLayout) {
		
		// Called by Overlay1PagerAdapter when page 2 is instantiated. The fields are overwritten
		// on each call, so they refer to the most recently created annotation page.
		tapDoneText = (TextView) annotationLayout.findViewById(R.id.ic_overlay_tapdonetxt);
		actionDoneText = (TextView) annotationLayout.findViewById(R.id.overlay_actiondone);
		noteText = (TextView) annotationLayout.findViewById(R.id.overlay_note);
		highlightText = (TextView) annotationLayout.findViewById(R.id.overlay_highlight_txt);
		weblinkText = (TextView) annotationLayout.findViewById(R.id.overlay_webliktxt);
		hyperlinkText = (TextView) annotationLayout.findViewById(R.id.overlay_hyperlinktxt);
		voiceNoteText = (TextView) annotationLayout.findViewById(R.id.overlay_voicenotetxt);
		fileArrowText = (TextView) annotationLayout.findViewById(R.id.ic_files_arrowtxt);
		annotationText = (TextView) annotationLayout.findViewById(R.id.annotataion_text);
		fileArrowImage = (ImageView) annotationLayout.findViewById(R.id.ic_files_arrow);
		voiceArrowImage = (ImageView) annotationLayout.findViewById(R.id.ic_voice_arrow);
		fileAnnotationWrapper = (LinearLayout) annotationLayout.findViewById(R.id.file_annotationWraper);
		voiceNoteAnnotationWrapper = (LinearLayout) annotationLayout.findViewById(R.id.voice_note_annotationWraper);
		
		fileArrowText.setTypeface(typeface);
		voiceNoteText.setTypeface(typeface);
		hyperlinkText.setTypeface(typeface);
		weblinkText.setTypeface(typeface);
		highlightText.setTypeface(typeface);
		noteText.setTypeface(typeface);
		annotationText.setTypeface(typeface);
		tapDoneText.setTypeface(typeface);
		// Visibility comes from boolean resources and depends on the fields assigned just above.
		setFileAnnotationVisible(getResources().getBoolean(R.bool.fileAnnotation));
		setVoiceNoteVisible(getResources().getBoolean(R.bool.voiceNoteAnnotation));
		
		
	}
	/**
	 * Assigns bookmark,setting and more icon elements for displaying
	 * 
	 * @param bookmarkLayout
	 */
	protected void bindBookmarkViews(View bookmarkLayout) {
		
		// Called for page 1. The fields are reassigned from the given page view on each call.
		bookmarkFirstText = (TextView) bookmarkLayout.findViewById(R.id.text_bookmark_first);
		bookmarkSecondText = (TextView) bookmarkLayout.findViewById(R.id.text_bookmark_second);
		bookmarkThirdText = (TextView) bookmarkLayout.findViewById(R.id.text_bookmark_third);
		settingText = (TextView) bookmarkLayout.findViewById(R.id.overlay_setting_txt);
		annotationOverlayText = (TextView) bookmarkLayout.findViewById(R.id.overlay_annotation_txt);
		moreIconText = (TextView) bookmarkLayout.findViewById(R.id.overlay_moreicon_txt);
		moreIconBelowText = (TextView) bookmarkLayout.findViewById(R.id.overlay_moreicon_belowtxt);
	
		// settingText is first filled with view_your. If that text is blank after trimming,
		// settingText takes the annotation and feeds line itself and annotationOverlayText is
		// hidden; otherwise that line goes into annotationOverlayText, which is shown.
		settingText.setText(getResources().getString(R.string.view_your));
		if (settingText.getText().toString().trim().length() == 0) {
			
			// The feeds phrase is coloured with a fixed hex literal rather than with
			// fontColorOpen.
			settingText.setText(Html.fromHtml(getResources().getString(R.string.annotation_overlay)
					+"<font color='#E8A046'>"+getResources().getString(R.string.feeds)+"</font>"));
			annotationOverlayText.setVisibility(View.GONE);
		} else {
			annotationOverlayText.setVisibility(View.VISIBLE);
			
			annotationOverlayText.setText(Html.fromHtml(getResources().getString(R.string.annotation_overlay)
					+"<font color='#E8A046'>"+getResources().getString(R.string.feeds)+"</font>"));
		}
		annotationOverlayText.setText(Html.fromHtml(getResources().getString(R.string.annotation_overlay)
				+"<font color='#E8A046'>"+getResources().getString(R.string.feeds)+"</font>"));
		
		// With showGlossary the list has three numbered entries (setting, glossary, sync); without
		// it the list has two (setting, sync), so sync becomes entry 2.
		if (getResources().getBoolean(R.bool.showGlossary)) {
			moreIconBelowText.setText(Html.fromHtml("1. " + "<font color='#E8A046'>"
					+ getResources().getString(R.string.help_overlay_setting_textpre)
					+ "</font>"
					+ getResources().getString(R.string.help_overlay_setting_textpost)
					+ "<br>2. " + "<font color='#E8A046'>" +
							getResources().getString(R.string.help_overlay_more_textglssrypre) + "</font> " +
							getResources().getString(R.string.help_overlay_more_textglssrypost) + "<br>3. " +
									"<font color='#E8A046'>" +
									getResources().getString(R.string.help_overlay_more_textsyncpre)+"</font> " +
									getResources().getString(R.string.help_overlay_more_textsynctpost)));
		} else {
			moreIconBelowText.setText(Html.fromHtml("1. " + "<font color='#E8A046'>"
					+ getResources().getString(R.string.help_overlay_setting_textpre)
					+ "</font>"
					+ getResources().getString(R.string.help_overlay_setting_textpost)
					+ "<br>2. " + "<font color='#E8A046'>" +
							getResources().getString(R.string.help_overlay_more_textsyncpre) + "</font> " +
							getResources().getString(R.string.help_overlay_more_textsynctpost)));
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
	 * Assigns contents, index and search element for displaying
	 * 
	 * @param firstOverLay
	 */	
	public void firstOverLayInitialise(View firstOverLay) {
		// Called for page 0 by the adapter. Besides applying the typeface, it builds
		// contentsFirstText from the index string plus a coloured content phrase.
		libFirstText = (TextView) firstOverLay.findViewById(R.id.text_lib_first);
		libSecondText = (TextView) firstOverLay.findViewById(R.id.text_lib_second);
		previousFirstText = (TextView) firstOverLay.findViewById(R.id.text_previous_first);
		previousSecondText = (TextView) firstOverLay.findViewById(R.id.text_previous_second);
		previousThirdText = (TextView) firstOverLay.findViewById(R.id.text_previous_third);
		contentsFirstText = (TextView) firstOverLay.findViewById(R.id.text_contents_first);
		contentsSecondText = (TextView) firstOverLay.findViewById(R.id.text_contents_second);
		searchFirstText = (TextView) firstOverLay.findViewById(R.id.text_search_first);
		searchSecondText = (TextView) firstOverLay.findViewById(R.id.text_search_second);
		swipeText = (TextView) firstOverLay.findViewById(R.id.swipe_text);
		pageSliderText = (TextView) firstOverLay.findViewById(R.id.page_slider_text);
		jumpToText = (TextView) firstOverLay.findViewById(R.id.jump_to_text);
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
		
		contentsFirstText.setText(Html.fromHtml(getResources().getString(R.string.index)+" "+fontColorOpen+getResources().getString(R.string.content)+fontClose));
		
		LinearLayout jumpToLayout = (LinearLayout) firstOverLay.findViewById(R.id.jump_to_layout);
		// The jump-to hint is shown only when AppState.offlineMode is set.
		if(AppState.offlineMode){
			jumpToLayout.setVisibility(View.VISIBLE);
		}else{
			jumpToLayout.setVisibility(View.GONE);
		}
		
	}

}
