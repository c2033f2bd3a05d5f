/*
 * Activity that shows the language string array as a single-choice list. It preselects the
 * language given in the launch intent, and on apply returns the checked entry as the "language"
 * extra with RESULT_OK. Both buttons share one LanguageClickListener built with this activity. The
 * list uses a LanguageAdapter with the platform single-choice row layout.
 */
package com.tordenex.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import vn.icp.ebook365.R;

public class LanguageSetting extends Activity
{
	private ListView listView;
	private Button applyButton;
	private Button cancelButton;
	private String[] options;

	View.OnClickListener clickListener = new LanguageClickListener(this);

	/**
	 * Returns the index of the first option equal to selection, or 0 when nothing matches. An
	 * unknown or unlisted language therefore preselects the first entry, so apply always has a
	 * checked row to return.
	 */
	private int findOptionIndex(String selection)
	{
		int matchedIndex = 0;

		int colorCount = options.length;

		if (options != null && colorCount > 0)
		{
			for (int i = 0; i < colorCount; ++i)
			{
				if (selection.equals(options[i]))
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
		listView = (ListView) this.findViewById(R.id.listView_language);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		applyButton = (Button) this.findViewById(R.id.btn_apply);
	}

	/**
	 * Puts the checked row's text in the "language" extra, sets RESULT_OK and finishes.
	 * BookshelfActivity then passes that value to presenter.setGroupFilter.
	 */
	final void applySelection()
	{
		int position = listView.getCheckedItemPosition();

		Intent result = new Intent();
		result.putExtra("language", options[position]);

		setResult(RESULT_OK, result);
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The base theme is applied only on phones, where isTablet is false.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		if (isTablet == false)
		{
			this.setTheme(R.style.BaseStyle);

		}

		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_language);

		bindViews();

		Intent intent = getIntent();
		String selectedLanguage = intent.getStringExtra("language");

		options = LanguageSetting.this.getResources().getStringArray(R.array.language);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter languageAdapter = new LanguageAdapter(this, this, android.R.layout.simple_list_item_single_choice, options);

		listView.setAdapter(languageAdapter);
		int index = this.findOptionIndex(selectedLanguage);

		listView.setItemChecked(index, true);

		cancelButton.setOnClickListener(clickListener);
		applyButton.setOnClickListener(clickListener);

		CheckedTextView selection = (CheckedTextView) languageAdapter.getView(0, null, listView);

		float textSize = getResources().getDimension(R.dimen.TextSizeMicro);
		selection.setTextSize(textSize);
		selection.setTextColor(getResources().getColor(R.color.orange));

		languageAdapter.notifyDataSetChanged();

	}

}
