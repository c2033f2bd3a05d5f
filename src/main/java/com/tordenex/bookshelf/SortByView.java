/*
 * Activity that lists the sortby string array as a single-choice list and returns the chosen entry
 * as the "sortData" extra. Unlike LanguageSetting, it preselects nothing when the incoming
 * sortData is empty. Apply sets RESULT_OK only when a row is checked; otherwise the activity
 * finishes with the default RESULT_CANCELED, and BookshelfActivity's request-6 branch ignores that
 * result.
 */
package com.tordenex.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import vn.icp.ebook365.R;

public class SortByView extends Activity
{
	private ListView listView;
	private Button applyButton;
	private Button cancelButton;
	private String[] options;
	
	View.OnClickListener clickListener = new SortByClickListener(this);

	/**
	 * Returns the first option equal to selection, or 0 when none matches.
	 */
	private int findOptionIndex(String selection)
	{
		int matchedIndex = 0;
		
		int colorCount = options.length;
		
		if (options != null && colorCount > 0)	
		{
			for (int i=0; i<colorCount; ++i)
			{
				if (selection.equals(options[i]) )
				{
					matchedIndex = i;
					break;
				}
			}
		}
		
		return matchedIndex;
	}

	private void bindViews()
	{
		listView = (ListView)this.findViewById(R.id.listView_language);
		cancelButton = (Button)this.findViewById(R.id.btn_cancel);
		applyButton = (Button)this.findViewById(R.id.btn_apply);
	}
	
	final void applySelection()
	{
		 int position =  listView.getCheckedItemPosition();
		 
		 // getCheckedItemPosition returns -1 when no row is checked, which happens when the list
		 // opened without a preselected value and the user picked nothing.
		 if (position >= 0)
		 {
			Intent result = new Intent();
			result.putExtra("sortData", options[position]);

			setResult(RESULT_OK, result); 
		 }
		 
		 finish();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		boolean isTablet  = getResources().getBoolean(R.bool.isTablet);
		
		if (isTablet == false)
		    this.setTheme(R.style.BaseStyle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_sortby);
		
		bindViews();

		Intent intent = getIntent();
		// The launching intent must supply sortData, because the value is compared with equals
		// without a null check.
		String current = intent.getStringExtra("sortData");

		
		
		options = SortByView.this.getResources().getStringArray(R.array.sortby);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter languageAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_list_item_single_choice, 
				options);
		
		listView.setAdapter(languageAdapter);
		
		// An empty value leaves every row unchecked, so apply returns no data until the user picks
		// a row.
		if (current.equals("") == false){
			
			int index = this.findOptionIndex(current);
			listView.setItemChecked(index, true);

		}
		
		

		cancelButton.setOnClickListener(clickListener);		
		applyButton.setOnClickListener(clickListener);


	}

}
