/*
 * Binds a list of annotation JSONObjects to reused rows and chooses, by annotation type, which
 * texts, icons and controls are visible. getView retags each row with the annotation id and calls
 * bindAnnotation. bindAnnotation hides every optional control, turns on the ones the type needs,
 * and writes string tags such as edit_<id> or delete_<id> onto the views that clickListener
 * handles. Highlight rows carry a map of id and selected text on their four colour buttons.
 * onClick reads that map, maps the button to a css class name and passes all three to
 * onHighlightSelected. The colour check fields are overwritten on each bind, so showSelectedColor
 * acts on the row bound last.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.tordenex.util.AppConstants;

import vn.icp.ebook365.R;

public class AnnotationAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Holds annotation JSONObjects, and getView casts each element, so only JSONObject may be
	 * stored. A null list counts as empty in getCount.
	 */
	private ArrayList items;
	private int layoutId;
	private Activity activity;
	/**
	 * Read only in the single-row highlight layout, where false hides the delete action and its
	 * vertical bar.
	 */
	private boolean deleteEnabled = true;

	/**
	 * Reassigned on every bindAnnotation, so these fields refer to the check marks of the most
	 * recently bound row.
	 */
	ImageView color2Check, color3Check, color4Check, color1Check;
	
	/**
	 * Attached to the action layout, the trash icon and the main layout, which carry the string
	 * tags written at the end of bindAnnotation.
	 */
	View.OnClickListener clickListener = new ForwardingClickListener(this);

	public AnnotationAdapter(Activity activity, int layoutId,
			ArrayList annotations) {
		this.layoutId = layoutId;
		this.activity = activity;
		this.items = annotations;
	}

	/**
	 * Fills one row from an annotation. Views are reset first (trash, third line, action layout,
	 * vertical bar and colour options hidden, main layout and label shown) because rows are reused.
	 */
	private void bindAnnotation(View view, JSONObject jobj) {

		ImageView icon = (ImageView) view.findViewById(R.id.annotationIcon);
		TextView label = (TextView) view.findViewById(R.id.annotationLabel);
		label.setVisibility(View.VISIBLE);
		RelativeLayout mainLayout = (RelativeLayout) view
				.findViewById(R.id.overlappingRelativeLayout);
		mainLayout.setVisibility(View.VISIBLE);

		TextView secondInfo = (TextView) view.findViewById(R.id.secondInfo);
		TextView thirdInfo = (TextView) view.findViewById(R.id.thirdinfo);
		thirdInfo.setVisibility(View.GONE);
		RelativeLayout actionLayout = (RelativeLayout) view
				.findViewById(R.id.deleteAnnotation);
		actionLayout.setVisibility(View.GONE);
		ImageView trash = (ImageView) view
				.findViewById(R.id.deleteAnnotation_trash);
		trash.setVisibility(View.GONE);
		RelativeLayout highlightColorsLayout = (RelativeLayout) view
				.findViewById(R.id.annotation_highlight_color_options);
		highlightColorsLayout.setVisibility(View.GONE);

		View highlightLayout = view
				.findViewById(R.id.highlight_color_layout);

		RelativeLayout highlightStripLayout = (RelativeLayout) highlightLayout
				.findViewById(R.id.highlight_strip_layout);

		RelativeLayout color1, color2, color3, color4;
		color1 = (RelativeLayout) highlightLayout
				.findViewById(R.id.btnColor1layout);

		color2 = (RelativeLayout) highlightLayout
				.findViewById(R.id.btnColor2layout);
		color3 = (RelativeLayout) highlightLayout
				.findViewById(R.id.btnColor3layout);
		color4 = (RelativeLayout) highlightLayout
				.findViewById(R.id.btnColor4layout);

		color1Check = (ImageView) highlightLayout
				.findViewById(R.id.imgBtnColor1check);
		color2Check = (ImageView) highlightLayout
				.findViewById(R.id.imgBtnColor2check);
		color3Check = (ImageView) highlightLayout
				.findViewById(R.id.imgBtnColor3check);
		color4Check = (ImageView) highlightLayout
				.findViewById(R.id.imgBtnColor4check);
		TextView verticalBar = (TextView) view.findViewById(R.id.vertical_bar);
		verticalBar.setVisibility(View.GONE);

		// The colour buttons use this adapter's onClick, which reads the id map set on them in the
		// highlight branch.
		color1.setOnClickListener(this);
		color2.setOnClickListener(this);
		color3.setOnClickListener(this);
		color4.setOnClickListener(this);

		color1Check.setVisibility(View.GONE);
		color2Check.setVisibility(View.GONE);
		color3Check.setVisibility(View.GONE);
		color4Check.setVisibility(View.GONE);

		actionLayout.setOnClickListener(clickListener);
		trash.setOnClickListener(clickListener);
		mainLayout.setOnClickListener(clickListener);
		String annotationName = "";
		String annotationId = "";
		Boolean isPageLink = false;

		try {
			// The icon is a drawable resource id stored in the JSON. If this key, label or id is
			// missing, the exception skips the rest of the block and the tags below are built from
			// the empty defaults, for example edit_.
			int iconId = jobj.getInt("annotationIcon");
			// The label is stored JavaScript-escaped; for example, the stored text Tom\'s becomes
			// Tom's.
			annotationName = StringEscapeUtils.unescapeJavaScript(jobj
					.getString("label"));
			annotationId = jobj.getString("id");
			icon.setImageDrawable(activity.getResources().getDrawable(iconId));
			secondInfo.setText(annotationName);
			String type = "";
			if (jobj.has("type"))
				type = jobj.getString("type");
			if (jobj.has(AppConstants.isPageLinkKey))
				isPageLink = jobj.getBoolean(AppConstants.isPageLinkKey);

			// Page links are checked alongside the type, so a page link of any type is shown like
			// a note. INVISIBLE keeps the label's space in the layout, unlike GONE.
			if (type.equals("note") || isPageLink) {
				secondInfo.setSingleLine(true);
				label.setVisibility(View.INVISIBLE);

			} else if (type.equals("weblink")) {
				label.setText(annotationName);
				String linkUrl = jobj.getString("link");
				secondInfo.setText(linkUrl);
			} else if (type.equals("hyperlink")) {
				label.setText(annotationName);

				String linkedBookTitle = jobj.getString("linkedBookTitle");
				secondInfo.setText(linkedBookTitle);
				thirdInfo.setVisibility(View.VISIBLE);
				thirdInfo.setText(jobj.getString("linkedChapterTitle"));
			} else if (type.equals("voice") || type.equals("file")) {
				label.setVisibility(View.INVISIBLE);
			} else if (type.equals("highlight")) {
				String cssClass = "";
				// All four colour buttons share the same map, so any of them reports this
				// annotation's id and text. selectedText falls back to an empty string.
				HashMap tag = new HashMap();
				tag.put("id", annotationId);
				tag.put("selectedText", jobj.has("selectedText") ? jobj
						.getString("selectedText") : "");
				color1.setTag(tag);
				color2.setTag(tag);
				color3.setTag(tag);
				color4.setTag(tag);

				if (jobj.has("cssClass"))
					cssClass = jobj.getString("cssClass");
				label.setVisibility(View.INVISIBLE);
				actionLayout.setVisibility(View.VISIBLE);
				// When this resource flag is true, the colour options and delete action replace
				// the main layout. When it is false, the main layout stays and the trash icon is
				// offered instead.
				if (activity.getResources().getBoolean(R.bool.showHighlightColor)) {

					trash.setVisibility(View.GONE);
					verticalBar.setVisibility(View.VISIBLE);
					mainLayout.setVisibility(View.GONE);
					highlightColorsLayout.setVisibility(View.VISIBLE);
					showSelectedColor(cssClass);

					// With several rows the type icon stays. With a single row it is hidden and
					// the single-row dimensions below are applied.
					if (getCount() > 1)
						icon.setVisibility(View.VISIBLE);
					else {
						icon.setVisibility(View.GONE);

						int margin = (int) activity
								.getResources()
								.getDimension(
										R.dimen.editmode_highlight_coloricon_margin_single);
						int leftMargin = (int) activity
								.getResources()
								.getDimension(
										R.dimen.editmode_left_margin_single);
						// A newly built LayoutParams carries no RelativeLayout rules, so any
						// alignment rules from the layout file are dropped for the colour options
						// and only this left margin places them.
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.setMargins(leftMargin, 0, 0, 0);
						highlightColorsLayout.setLayoutParams(params);

						// Each params object is changed in place and set again so the view lays
						// out with the new margin. Colour buttons two to four each get the same
						// left margin.
						LayoutParams colorImgsParams2 = (LayoutParams) color2
								.getLayoutParams();
						colorImgsParams2.setMargins(margin, 0, 0, 0);
						color2.setLayoutParams(colorImgsParams2);

						LayoutParams colorImgsParams3 = (LayoutParams) color3
								.getLayoutParams();
						colorImgsParams3.setMargins(margin, 0, 0, 0);
						color3.setLayoutParams(colorImgsParams3);

						LayoutParams colorImgsParams4 = (LayoutParams) color4
								.getLayoutParams();
						colorImgsParams4.setMargins(margin, 0, 0, 0);
						color4.setLayoutParams(colorImgsParams4);

						int rightMargin = (int) activity
								.getResources()
								.getDimension(
										R.dimen.deletelayout_margin_right_single);

						LayoutParams deleteParams = (LayoutParams) actionLayout
								.getLayoutParams();
						deleteParams.setMargins(0, 0, rightMargin, 0);
						actionLayout.setLayoutParams(deleteParams);

						int verticalBarMargin = (int) activity
								.getResources()
								.getDimension(
										R.dimen.verticalbar_margin_right_single);
						LayoutParams verticalBarParams = (LayoutParams) verticalBar
								.getLayoutParams();
						verticalBarParams.setMargins(0, 0, verticalBarMargin, 0);
						verticalBar.setLayoutParams(verticalBarParams);

						// hide the delete option when deleting is disabled
						if (!deleteEnabled) {
							actionLayout.setVisibility(View.GONE);
							verticalBar.setVisibility(View.GONE);
						}

					}

				} else {
					trash.setVisibility(View.VISIBLE);
					actionLayout.setVisibility(View.GONE);
					verticalBar.setVisibility(View.GONE);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Page links are tagged by name rather than id; for example, name Intro gives
		// viewPageLink_Intro, while id 7 gives edit_7.
		if (isPageLink) {
			mainLayout.setTag("viewPageLink" + "_" + annotationName);

		} else {
			mainLayout.setTag("edit" + "_" + annotationId);
		}
		// At most one delete target is tagged, whichever of action layout or trash is still
		// visible after the branches above; for example, id 7 gives delete_7.
		if (actionLayout.getVisibility() == View.VISIBLE) {
			actionLayout.setTag("delete" + "_" + annotationId);
		} else if (trash.getVisibility() == View.VISIBLE) {
			trash.setTag("delete" + "_" + annotationId);
		}
	}

	public void onItemRecycled(View view) {

	}

	/**
	 * Shows the check mark of the highlight color matching the given css class.
	 * 
	 * @param cssClass
	 *            highlight css class name
	 */
	public void showSelectedColor(String cssClass) {

		// A class not listed here changes nothing, so after a bind all four checks stay hidden.
		// For example, highlightGreen shows only the second check.
		if (cssClass.equals("highlightYellow")) {
			color1Check.setVisibility(View.VISIBLE);
			color2Check.setVisibility(View.GONE);
			color3Check.setVisibility(View.GONE);
			color4Check.setVisibility(View.GONE);
		} else if (cssClass.equals("highlightGreen")) {
			color1Check.setVisibility(View.GONE);
			color2Check.setVisibility(View.VISIBLE);
			color3Check.setVisibility(View.GONE);
			color4Check.setVisibility(View.GONE);
		} else if (cssClass.equals("highlightPink")) {
			color1Check.setVisibility(View.GONE);
			color2Check.setVisibility(View.GONE);
			color3Check.setVisibility(View.VISIBLE);
			color4Check.setVisibility(View.GONE);
		} else if (cssClass.equals("highlightBlue")) {
			color1Check.setVisibility(View.GONE);
			color2Check.setVisibility(View.GONE);
			color3Check.setVisibility(View.GONE);
			color4Check.setVisibility(View.VISIBLE);
		}

	}

	public void onHighlightSelected(final String className,
			final String annotationId, final String selectedText) {

	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// The item must be a JSONObject. A missing id leaves the row tag empty, but binding still
		// runs.
		JSONObject jobj = (JSONObject) items.get(index);
		String tag = "";
		try {
			tag = jobj.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new row is tagged with its annotation id. A recycled row is retagged with this item's
		// id and rebound.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(layoutId, null);
			convertView.setTag(tag);
			bindAnnotation(convertView, jobj);
		} else {
			convertView.setTag(tag);
			bindAnnotation(convertView, jobj);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		String className = "";
		// Button ids map to the same class names that showSelectedColor recognises, for example
		// btnColor3layout gives highlightPink. Any other id leaves className empty.
		switch (v.getId()) {
		case R.id.btnColor1layout:
			className = "highlightYellow";
			break;
		case R.id.btnColor2layout:
			className = "highlightGreen";
			break;
		case R.id.btnColor3layout:
			className = "highlightPink";
			break;
		case R.id.btnColor4layout:
			className = "highlightBlue";
			break;
		}
		// The map comes from the highlight branch of bindAnnotation. selectedText defaults to
		// empty when the key is absent.
		HashMap tag = (HashMap) v.getTag();
		onHighlightSelected(className, (String) tag.get("id"),
				tag.containsKey("selectedText") ? (String) tag
						.get("selectedText") : "");
	}
}
