/*
 * Full-screen help overlay for phones that hands three instruction layouts to a ViewPager adapter,
 * shows a row of dot indicators and keeps the page across recreation. onCreate loads the typeface
 * and highlight tag, then builds pages, pager and dots in that order, because each step uses
 * fields the previous one sets. bindViews, initialiseFirstOverLay and initialiseSecondOverlay take
 * an inflated page view, apply the typeface and fill texts and visibility from resources and
 * AppState; they read typeface and fontOpenTag, so they need onCreate to have run. The page index
 * is saved under "PageNumber" and read back by both pager and dots.
 */
package com.tordenex.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class SmartPhoneUserInstructionOverlay extends Activity {
    private TextView tapDoneText, actionDoneText;
    private TextView noteText, highlightText, webLinkText, hyperlinkText, voiceNoteText, fileArrowText;
    private ImageView fileArrow, voiceArrow;
    private LinearLayout fileAnnotationWrapper, voiceNoteAnnotationWrapper;
    int pageCount;

    TextView[] dots;

    /**
     * onCreate makes one of the two visible by orientation; the pager is looked up inside
     * portraitOverlay.
     */
    View portraitOverlay, landscapeOverlay;
    TextView gotoLibraryText, previousPageText1, previousPageText2, indexText, searchText, pageSliderText, swipeText, moreIconText, moreBelowText1, moreBelowText2, moreBelowText3, moreBelowText4, moreBelowText5, jumpToText;

    /**
     * Loaded once in onCreate and applied to the text views of each page passed to the binding
     * methods.
     */
    Typeface typeface;
    /**
     * These wrap a phrase so it renders in overlay_textcolor once it goes through Html.fromHtml.
     * The color is written as the decimal value of the color int.
     */
    String fontOpenTag, fontCloseTag;
    /**
     * Layout resource ids in display order, given unchanged to OverlayPagerAdapter2.
     */
    ArrayList pageLayouts;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private OverlayPagerAdapter2 adapter;

    /**
     * Must run before setupPager: it finds viewPager inside portraitOverlay and fills pageLayouts.
     */
    private void initPages() {
        viewPager = (ViewPager) portraitOverlay.findViewById(R.id.viewPager);

        pageLayouts = new ArrayList();

        pageLayouts.add(R.layout.smartphone_overlay1);
        pageLayouts.add(R.layout.smartphone_overlay2);
        pageLayouts.add(R.layout.smartphone_overlay3);
    }

    /**
     * Builds one white dot per page the adapter reports and highlights the current one. It needs
     * the adapter from setupPager, and getCount is read only once, so pages added later get no
     * dot.
     */
    private void setupDots(Bundle savedInstanceState) {

        dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        pageCount = adapter.getCount();

        dots = new TextView[pageCount];
        for (int i = 0; i < pageCount; i++) {

            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(40);
            dots[i].setTextColor(getResources().getColor(R.color.white));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dots[i].setLayoutParams(params);
            dots[i].setGravity(Gravity.CENTER_VERTICAL);
            dotsContainer.addView(dots[i]);
        }

        // Uses the same saved PageNumber as setupPager, so 2 highlights the third dot. A saved
        // index at or past pageCount throws ArrayIndexOutOfBoundsException.
        if (savedInstanceState != null) {
            dots[savedInstanceState.getInt("PageNumber")].setTextColor(getResources().getColor(R.color.overlay_dot_focus));
        } else {
            dots[0].setTextColor(getResources().getColor(R.color.overlay_dot_focus));
        }
    }

    /**
     * Shows or removes the file arrow, its wrapper and caption together; GONE also frees their
     * layout space.
     */
    private void setFileAnnotationVisible(boolean isVisible) {
        if (isVisible) {
            fileArrow.setVisibility(View.VISIBLE);
            fileAnnotationWrapper.setVisibility(View.VISIBLE);
            fileArrowText.setVisibility(View.VISIBLE);
        } else {
            fileArrow.setVisibility(View.GONE);
            fileAnnotationWrapper.setVisibility(View.GONE);
            fileArrowText.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the saved page when recreating, otherwise starts at page 0. The listener is
     * attached only afterwards, so restoring the page does not pass through it.
     */
    private void setupPager(Bundle savedInstanceState) {
        adapter = new OverlayPagerAdapter2(this, pageLayouts);
        viewPager.setAdapter(adapter);
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(savedInstanceState.getInt("PageNumber"));
        }
        viewPager.setOnPageChangeListener(pageChangeListener);

    }

    /**
     * Same all-or-nothing switch for the voice-note arrow, wrapper and caption.
     */
    private void setVoiceNoteAnnotationVisible(boolean isVisible) {
        if (isVisible) {
            voiceArrow.setVisibility(View.VISIBLE);
            voiceNoteAnnotationWrapper.setVisibility(View.VISIBLE);
            voiceNoteText.setVisibility(View.VISIBLE);
        } else {
            voiceArrow.setVisibility(View.GONE);
            voiceNoteAnnotationWrapper.setVisibility(View.GONE);
            voiceNoteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the overlay is shown
    }

    /**
     * Field initializers run at construction, so this listener exists before onCreate calls
     * setupPager, even though it is declared below those methods.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new OverlayPageChangeListener2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_phone_user_instruction_overlay);
        portraitOverlay = findViewById(R.id.overlay_portrait);
        landscapeOverlay = findViewById(R.id.overlay_landscape);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/jrh.ttf");
        fontOpenTag = "<font color='" + getResources().getColor(R.color.overlay_textcolor) + "'>";
        fontCloseTag = "</font>";
        initPages();
        setupPager(savedInstanceState);
        setupDots(savedInstanceState);
        // Orientations other than landscape and portrait leave both overlays as the layout
        // declares them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitOverlay.setVisibility(View.GONE);
            landscapeOverlay.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitOverlay.setVisibility(View.VISIBLE);
            landscapeOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the annotation-page views in v and applies the typeface. The file and voice-note hints
     * are shown or hidden from the fileAnnotation and voiceNoteAnnotation boolean resources, so
     * both wrappers and arrows must exist in v.
     */
    protected void bindViews(View v) {

        tapDoneText = (TextView) v.findViewById(R.id.ic_overlay_tapdonetxt);
        actionDoneText = (TextView) v.findViewById(R.id.overlay_actiondone);
        noteText = (TextView) v.findViewById(R.id.overlay_note);
        highlightText = (TextView) v.findViewById(R.id.overlay_highlight_txt);
        webLinkText = (TextView) v.findViewById(R.id.overlay_webliktxt);
        hyperlinkText = (TextView) v.findViewById(R.id.overlay_hyperlinktxt);
        voiceNoteText = (TextView) v.findViewById(R.id.overlay_voicenotetxt);
        fileArrowText = (TextView) v.findViewById(R.id.ic_files_arrowtxt);
        fileArrow = (ImageView) v.findViewById(R.id.ic_files_arrow);
        voiceArrow = (ImageView) v.findViewById(R.id.ic_voice_arrow);
        fileAnnotationWrapper = (LinearLayout) v.findViewById(R.id.file_annotationWraper);
        voiceNoteAnnotationWrapper = (LinearLayout) v.findViewById(R.id.voice_note_annotationWraper);

        fileArrowText.setTypeface(typeface);
        voiceNoteText.setTypeface(typeface);
        hyperlinkText.setTypeface(typeface);
        webLinkText.setTypeface(typeface);
        highlightText.setTypeface(typeface);
        noteText.setTypeface(typeface);
        tapDoneText.setTypeface(typeface);

        setFileAnnotationVisible(getResources().getBoolean(R.bool.fileAnnotation));
        setVoiceNoteAnnotationVisible(getResources().getBoolean(R.bool.voiceNoteAnnotation));

    }

    /**
     * Fills the first page's captions; fontOpenTag and fontCloseTag color one phrase per caption,
     * such as the library string in the go-to caption. The jump-to block is visible only while
     * AppState.offlineMode is true.
     */
    public void initialiseFirstOverLay(View v) {
        RelativeLayout jumpLayout = (RelativeLayout) v.findViewById(R.id.smartphone_jump_to_layout);
        gotoLibraryText = (TextView) v.findViewById(R.id.goto_lib_text);
        previousPageText1 = (TextView) v.findViewById(R.id.previous_page_text1);
        previousPageText2 = (TextView) v.findViewById(R.id.previous_page_text2);
        indexText = (TextView) v.findViewById(R.id.index_text);
        searchText = (TextView) v.findViewById(R.id.search_text);
        pageSliderText = (TextView) v.findViewById(R.id.page_slider_text);
        swipeText = (TextView) v.findViewById(R.id.swipe_text);
        jumpToText = (TextView) v.findViewById(R.id.jump_to_text);
        gotoLibraryText.setTypeface(typeface);
        previousPageText1.setTypeface(typeface);
        previousPageText2.setTypeface(typeface);
        indexText.setTypeface(typeface);
        searchText.setTypeface(typeface);
        pageSliderText.setTypeface(typeface);
        swipeText.setTypeface(typeface);
        jumpToText.setTypeface(typeface);

        // Html.fromHtml turns each <br> into a line break, so these captions span several lines.
        gotoLibraryText.setText(Html.fromHtml(getResources().getString(R.string.go_to) + "<br>" + fontOpenTag + getResources().getString(R.string.library) + fontCloseTag));
        previousPageText2.setText(Html.fromHtml(fontOpenTag + getResources().getString(R.string.previous) + fontCloseTag + " " + getResources().getString(R.string.smartphone_page)));
        indexText.setText(Html.fromHtml(getResources().getString(R.string.index) + "<br>" + fontOpenTag + getResources().getString(R.string.content) + fontCloseTag + "<br>" + getResources().getString(R.string.bookmarks)));
        searchText.setText(Html.fromHtml(fontOpenTag + getResources().getString(R.string.search_text) + fontCloseTag + " " + getResources().getString(R.string.smartphone_within) + "<br>" + getResources().getString(R.string.smartphone_book)));

        if (AppState.offlineMode) {
            jumpLayout.setVisibility(View.VISIBLE);
        } else {
            jumpLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Fills the numbered list under the more icon. With showGlossary on, five lines are set, with
     * the glossary hint as item 4 and sync as item 5. With it off, sync becomes item 4 and
     * moreBelowText5 keeps whatever text its layout gives it.
     */
    public void initialiseSecondOverlay(View v) {
        moreIconText = (TextView) v.findViewById(R.id.smartphone_overlay_moreicon_txt);

        moreBelowText1 = (TextView) v.findViewById(R.id.smartphone_overlay_moreicon_belowtxt_1);
        moreBelowText2 = (TextView) v.findViewById(R.id.smartphone_overlay_moreicon_belowtxt_2);
        moreBelowText3 = (TextView) v.findViewById(R.id.smartphone_overlay_moreicon_belowtxt_3);
        moreBelowText4 = (TextView) v.findViewById(R.id.smartphone_overlay_moreicon_belowtxt_4);
        moreBelowText5 = (TextView) v.findViewById(R.id.smartphone_overlay_moreicon_belowtxt_5);

        moreIconText.setTypeface(typeface);
        moreBelowText1.setTypeface(typeface);
        moreBelowText2.setTypeface(typeface);
        moreBelowText3.setTypeface(typeface);
        moreBelowText4.setTypeface(typeface);
        moreBelowText5.setTypeface(typeface);

        if (getResources().getBoolean(R.bool.showGlossary)) {

            moreBelowText1.setText(Html.fromHtml("1. " + getResources().getString(R.string.bookmark) + " " + fontOpenTag + getResources().getString(R.string.this_page) + fontCloseTag));
            moreBelowText2.setText(Html.fromHtml("2. " + getResources().getString(R.string.view_your) + " " + getResources().getString(R.string.annotation_overlay) + " " + fontOpenTag + getResources().getString(R.string.feeds)));
            moreBelowText3.setText(Html.fromHtml("3. " + getResources().getString(R.string.help_overlay_setting_textpre) + " " + fontOpenTag + getResources().getString(R.string.smartphone_help_overlay_setting_textpost) + fontCloseTag));
            moreBelowText5.setText(Html.fromHtml("5. " + fontOpenTag + getResources().getString(R.string.help_overlay_more_textsyncpre) + fontCloseTag + " " + getResources().getString(R.string.help_overlay_more_textsynctpost)));
            moreBelowText4.setText(Html.fromHtml("4. " + fontOpenTag + getResources().getString(R.string.help_overlay_more_textglssrypre) + fontCloseTag + " " + getResources().getString(R.string.help_overlay_more_textglssrypost)));

        } else {

            moreBelowText1.setText(Html.fromHtml("1. " + getResources().getString(R.string.bookmark) + " " + fontOpenTag + getResources().getString(R.string.this_page) + fontCloseTag));
            moreBelowText2.setText(Html.fromHtml("2. " + getResources().getString(R.string.view_your) + " " + getResources().getString(R.string.annotation_overlay) + " " + fontOpenTag + getResources().getString(R.string.feeds)));
            moreBelowText3.setText(Html.fromHtml("3. " + getResources().getString(R.string.help_overlay_setting_textpre) + " " + fontOpenTag + getResources().getString(R.string.smartphone_help_overlay_setting_textpost) + fontCloseTag));
            moreBelowText4.setText(Html.fromHtml("4. " + fontOpenTag + getResources().getString(R.string.help_overlay_more_textsyncpre) + fontCloseTag + " " + getResources().getString(R.string.help_overlay_more_textsynctpost)));
        }
    }

    /**
     * The key must match the one setupPager and setupDots read. When viewPager is null nothing is
     * written, and a later restore reads the Bundle default of 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Remember the visible page
        if (viewPager != null) {
            outState.putInt("PageNumber", viewPager.getCurrentItem());
        }
    }


}
