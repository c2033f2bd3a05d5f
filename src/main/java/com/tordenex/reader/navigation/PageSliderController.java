/*
 * Drives the reader's page slider through either a plain FixedLayoutSeekbar or a ComboSeekBar,
 * chosen once at construction. setPageData stores per-page titles, sizes the bar to the page count
 * and installs the listeners. User moves then reach onPageSelected, which shows the page title in
 * a tooltip aligned with the thumb and sends the one-based page number to the callback set through
 * setCallback. The dragging and suppressTooltip flags, shared with the listener classes, gate that
 * path.
 */
package com.tordenex.reader.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldatra.customviews.FixedLayoutSeekbar;
import com.taldatra.util.AppUtils;
import com.taldatra.util.ComboSeekBar;
import com.tordenex.main.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

@SuppressLint("NewApi")
public class PageSliderController extends Observable {
	
	private Activity activity;
	
	@SuppressWarnings("rawtypes")
	private ArrayList pageData;
	/**
	 * Set from each progress change's fromUser flag and cleared by setCurrentPage; page picks fire
	 * and the tooltip shows only while it is true.
	 */
	Boolean dragging = false;
	Boolean useComboSeekBar;
	Integer position = 0;
	
	/**
	 * Set when a touch ends, so the next showTooltip call hides the tooltip instead of showing it;
	 * that call then clears the flag.
	 */
	Boolean suppressTooltip = false;
	
	private GotoPageListener callback;
	
	ComboSeekBar comboSeekBar;
	FixedLayoutSeekbar seekBar;
	
	RelativeLayout sliderLayout;
	private RelativeLayout tooltipLayout;
	private TextView tooltipText;
	
	
	


	/**
	 * Left inset of the bar's first position: the overview padding plus the back button's width,
	 * measured once in the constructor.
	 */
	private int sidePadding;
	
	public PageSliderController(Activity act, View v,Boolean comboSeekBarEnabled) {
		
		this.activity = act;
		
		useComboSeekBar = comboSeekBarEnabled;
		seekBar = (FixedLayoutSeekbar) v.findViewById(R.id.seekBarPages);
		
		sliderLayout = (RelativeLayout) v.findViewById(R.id.paginationSlider);
		sliderLayout.setVisibility(View.VISIBLE);
		
		
		
		tooltipLayout = (RelativeLayout) v.findViewById(R.id.sliderTooltip);
		tooltipLayout.setVisibility(View.INVISIBLE);
		
		tooltipText = (TextView) tooltipLayout.findViewById(R.id.sliderInfo);
		backButton = (ImageButton)v.findViewById(R.id.hyperlink_back);
		bookTitleText = (TextView) v.findViewById(R.id.txtBookTitle);

		if(useComboSeekBar) {
			comboSeekBar = new ComboSeekBar(act);
			thumbOffset = comboSeekBar.getThumbHeight() / 2;
		}
		else {
			// In plain mode the seek bar is made visible on the UI thread; in combo mode
			// setPageData adds the combo bar later.
			act.runOnUiThread(new ShowSeekBarRunnable(this));
		}
		
		viewHeight = v.getHeight();	
		sidePadding = (int)act.getResources().getDimension(R.dimen.reader_overview_padding) + backButton.getWidth();//side padding for first position of seek bar.
	}
	
	final void hideTooltip() {
		tooltipLayout.setVisibility(View.INVISIBLE);
	}

	private int thumbOffset, viewHeight;
	private ImageButton backButton;
	private TextView bookTitleText;
	
	/**
	 * Centres the combo bar in the space below the title. With viewHeight 100, a title height of
	 * 40 and 2dp as 4px, the extra space is 56 and the top is 28 + 40 = 68; a thumb offset of 10
	 * then gives 58.
	 */
	private int computeTooltipY() {
		int segmentHeight = bookTitleText.getHeight();
		int extraSpace = viewHeight - segmentHeight;
		int twoDp = AppUtils.getInstance().dpToPx(2.0F, activity);
		extraSpace -= twoDp;
		
		int top = (extraSpace / 2) + segmentHeight;
		return top - thumbOffset; // the offset calculation is required here
	}
	
	@SuppressWarnings("unchecked")
	private String getPageTitle(Integer position) {
		// Each pageData entry is a map keyed by its own position as text, so position 3 reads
		// entry 3 under key "3"; a position past the end of the list yields "".
		String key = Integer.toString(position);
		HashMap<String, String> data = new HashMap<String, String>();
		if(position < this.pageData.size()) {
			data = (HashMap<String, String>) this.pageData.get(position);
			String pageText = data.get(key);
			return pageText;
		}
		
		return "";
	}
	
	protected void setupSeekBarListeners(SeekBar mSeekBar) {
		if(useComboSeekBar)
			this.comboSeekBar.setOnItemClickListener(new ComboItemClickListener(this));
		
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	}
	
	protected void onPageSelected(Integer position) {
		
		if (pageData != null && pageData.size() > 0) {
			showTooltip(getPageTitle(position));
		}
		
		// Positions are zero-based and pages one-based, so position 0 sends "1".
		String pageNumber = Integer.toString(position + 1);
		JSONObject info = null;
		try {
			
			info = new JSONObject();
			info.put("pageNumber", pageNumber);
			
			info.put("noCallBAck", true);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The callback gets the whole JSON object as text with noCallBAck true, not the bare
		// number, so setCallback must already have run.
		this.callback.onPageEntered(info.toString(), true);
		
	}
	
	@SuppressWarnings("rawtypes")
	public void setPageData(Integer numberOfPages,ArrayList data) {
        
		this.pageData = data;
		if(this.useComboSeekBar) {
			// The combo items span the slider minus both side paddings: a 1000 px layout with a
			// padding of 50 gives 900.
			this.comboSeekBar.setItems(numberOfPages,sliderLayout.getWidth() - 2 * sidePadding);
			
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(sidePadding, 0, sidePadding, 0);
			final int posY = computeTooltipY();
			
			
			this.comboSeekBar.setTranslationY(posY);
			activity.runOnUiThread(new AddComboViewRunnable(this,layout));
			
			
			// Combo max equals the page count, while the plain bar below uses the count minus 1,
			// so progress 0 to count-1 maps onto the pages.
			this.comboSeekBar.setMax(numberOfPages);
			
			this.setupSeekBarListeners(this.comboSeekBar);
			
			
		} else {
        
			this.seekBar.setMax(numberOfPages-1);
			
			this.setupSeekBarListeners(this.seekBar);
		}
		

    }
	protected void showTooltip(String text) {

		
		
		tooltipLayout.setVisibility(View.INVISIBLE);
		if (dragging && !suppressTooltip) {
			tooltipText.setText(text);
			Drawable d = null;
			if(useComboSeekBar)
				d = comboSeekBar.getThumbInstance();
			else
				d = seekBar.getSeekBarThumb();
			Rect dBounds = d.getBounds();
			
			
			Integer	twoDp = tooltipText.getWidth() / 2;
			Integer	thumbXPos = dBounds.centerX() + sidePadding;
			// Centres the tooltip on the thumb: a thumb center of 200 plus a padding of 50 gives
			// 250, and a tooltip 80 wide then starts at 210.
			Integer leftPadding = thumbXPos-twoDp;
			
			
			tooltipLayout.setX(leftPadding);
			
			tooltipLayout.setVisibility(View.VISIBLE);
		}else {
			suppressTooltip = false;
			
		}
	}
	
	public void setCallback(org.a.a.a.b.d cb) {
		this.callback = (GotoPageListener)cb;
	}
	
	public void setCurrentPage(Integer currentPageNumber) {
		// Marks this move as coming from code, so no page selection or tooltip follows until the
		// user drags again.
		dragging = false;	
		
		// The bar is chosen by useComboSeekBar, the mode it was built in: comboSeekBar is null
		// unless combo mode was enabled.
		if(!useComboSeekBar)
		{
			seekBar.setProgress(currentPageNumber);
		}
		else
		{
			comboSeekBar.setSelection(currentPageNumber);			
		}
		
		
	}
	
}
