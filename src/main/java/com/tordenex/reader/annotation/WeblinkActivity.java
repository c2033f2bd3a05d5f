/*
 * Shows, creates and edits a weblink annotation, a URL and label with a page preview image.
 * onCreate sets the layout before super.onCreate, then updateHeader binds views, copies
 * annotationData into the preview text and wires the listeners. The mode setters fill the views
 * and call loadData, which shows a progress bar and hands the URL to the presenter; messages come
 * back through onDataReceived, WeblinkRunnable and showMessage on the UI thread, and bitmaps
 * through onBitmapLoaded. Saving builds JSON in showDeleteDialog, and the url and label fields
 * hold the values that onCancelEdit and onSaveComplete compare the inputs with.
 */
package com.tordenex.reader.annotation;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.customviews.CustomLayoutKeyboardListener;
import com.taldatra.util.NetworkUtil;
import com.tordenex.webview.WebviewActivity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the weblinks annotations
 */
public class WeblinkActivity extends AnnotationActivity {

    private ImageView urlImageView;
    private ImageView editUrlImageView;
    private FrameLayout urlImageLayout;
    private FrameLayout editImageLayout;
    /**
     * Last bitmap passed to onBitmapLoaded, which may be null.
     */
    private Bitmap previewBitmap = null;
    /**
     * Package-private so UrlFocusListener and UrlKeyListener can read the typed URL.
     */
    EditText urlEditText;
    private EditText labelEditText;
    private TextView labelTextView;
    private TextView urlTextView;
    private ImageView linkButton;
    private ImageView editLinkButton;
    CustomLayoutKeyboardListener keyboardListener;
    private ProgressBar progressBar;
    private ProgressBar editProgressBar;
    private RelativeLayout editButtonsLayout;
    private ScrollView editScrollView;
    /**
     * Attached to both the URL and label inputs in setClickListeners.
     */
    TextWatcher textWatcher = new UrlTextWatcher(this);
    /**
     * One listener is shared by linkButton, editLinkButton and urlTextView.
     */
    View.OnClickListener clickListener = new LinkClickListener(this);


    /**
     * Trimmed URL from annotationData or the last save. launchWebview uses it outside create and
     * edit modes, and it is compared with the input in onCancelEdit and onSaveComplete.
     */
    private String url = "";
    /**
     * Set only in showSharePopup, from annotationData's label, trimmed.
     */
    private String label = "";

    /**
     * Sets up the views and the link click listeners
     */
    private void updateHeader() {
        // Must come first, since it binds linkButton, urlEditText and the other preview views used
        // below.
        showLastModified();
        if (mode.equals("create") || mode.equals("edit")) {
            // In create and edit modes the flipper advances one child; other modes keep the first
            // child shown.
            viewFlipper.showNext();
        }

        linkButton.setOnClickListener(clickListener);
        editLinkButton.setOnClickListener(clickListener);
        urlTextView.setOnClickListener(clickListener);
        // Applies the layout for the orientation at startup, because onConfigurationChanged only
        // reports later changes.
        updateLayoutForConfiguration(getResources().getConfiguration());
    }

    private void showLastModified() {
        // Preview-page views and the inputs are found here; the edit-page views are found in
        // bindEditViews.
        urlEditText = (EditText) findViewById(vn.icp.ebook365.R.id.edt_weblinkURL);
        labelEditText = (EditText) findViewById(vn.icp.ebook365.R.id.edt_weblink);
        urlImageView = (ImageView) findViewById(vn.icp.ebook365.R.id.imgLinkURL);
        urlImageLayout = (FrameLayout) findViewById(vn.icp.ebook365.R.id.imgLayout);
        keyboardListener = (CustomLayoutKeyboardListener) findViewById(vn.icp.ebook365.R.id.weblink_view);
        progressBar = (ProgressBar) findViewById(vn.icp.ebook365.R.id.prgrss);
        linkButton = (ImageView) findViewById(vn.icp.ebook365.R.id.btnLink);
        // setClickListeners needs urlEditText and labelEditText, which are bound above.
        initView();
        onEditPressed();
        setClickListeners();
    }

    /**
     * Add text, focus and key listeners for the input fields
     */
    private void setClickListeners() {
        // The same watcher on both inputs, so an edit to either field reaches it.
        urlEditText.addTextChangedListener(textWatcher);
        labelEditText.addTextChangedListener(textWatcher);
        // Losing focus and releasing Enter both lead to loadData with the typed URL.
        urlEditText.setOnFocusChangeListener(new UrlFocusListener(this));
        urlEditText.setOnKeyListener(new UrlKeyListener(this));
    }

    /**
     * Fills the input fields from the annotation data
     */
    private void showSharePopup() {
        // With no annotationData the inputs keep their text. getString throws on a missing key,
        // and the catch stops the remaining steps, so a missing "url" still sets the label field
        // but updates neither input.
        if (annotationData != null) {
            try {
                label = annotationData.getString("label").trim();
                urlEditText.setText(annotationData.getString("url"));
                labelEditText.setText(annotationData.getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the url and label of the annotation data in the preview views
     */
    private void onEditPressed() {
        // Each key is checked with has, so a missing url or label leaves that view's text and
        // this.url unchanged.
        if (annotationData != null) {
            try {
                if (annotationData.has("url")) {
                    String url = annotationData.getString("url");
                    urlTextView.setText(url);
                }
                if (annotationData.has("label")) {
                    String label = annotationData.getString("label");
                    labelTextView.setText(label);
                }

                if (annotationData != null && annotationData.has("url")) {
                    this.url = annotationData.getString("url").trim();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the entered values to the annotation data and refreshes the preview views
     */
    private void buildGroupList() {
        applyToJson();
        onEditPressed();
        this.url = urlEditText.getText().toString().trim();
    }

    /**
     * Builds the weblink json from the entered values
     *
     * @return String
     */
    private String showDeleteDialog() {
        // Builds a new object and leaves annotationData untouched; the URL is trimmed and the
        // label is not.
        JSONObject obj = new JSONObject();
        String inputUrl = urlEditText.getText().toString().trim();
        Boolean flag = Pattern.matches("^(https?|http)://.*", inputUrl);
        if (!flag) // check url structure
        {
            inputUrl = "http://" + inputUrl;
        }
        try {
            obj.put("url", inputUrl);
            obj.put("label", labelEditText.getText().toString());
            // groupIds is inherited from the base activity.
            obj.put("groups", groupIds);
            obj.put("type", "weblink");
            // An id is copied only for an existing annotation, so a new one is saved without one.
            if (annotationData != null && annotationData.has("id")) {
                obj.put("id", annotationData.getString("id"));
            }

        } catch (JSONException e) {
            // On a JSON error the object built so far is still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * apply changes
     */
    private void applyToJson() {
        // Writes the field values into annotationData in place. annotationData must be non-null
        // here, because put is called before the null check further down. The url is trimmed
        // here.
        String inputUrl = urlEditText.getText().toString().trim();
        Boolean flag = Pattern.matches("^(https?|http)://.*", inputUrl);
        if (!flag) // check url structure
        {
            inputUrl = "http://" + inputUrl;
        }
        try {
            annotationData.put("url", inputUrl);
            String labellvalue = labelEditText.getText().toString();
            annotationData.put("label", labellvalue);
            // url, label and groups are written before the id check, so a later failure in the try
            // leaves them already written.
            annotationData.put("groups", groupIds);

            if (annotationData != null && annotationData.has("id")) {

                annotationData.put("id", annotationData.getString("id"));
                annotationData.put("type", annotationData.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full Weblink page
     */
    final void openWeblink() {
        // A network type below 1 counts as no connection: a toast is shown and no page opens.
        if (NetworkUtil.getNetworkType(this) < 1) {
            Toast.makeText(this, getString(vn.icp.ebook365.R.string.INTERNET_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
        } else {
            launchWebview();
        }
    }

    /**
     * Launch webview
     */
    private void launchWebview() {
        String tempUrl;
        // In create and edit modes the untrimmed input is opened, including unsaved edits; other
        // modes use the saved url.
        if (mode.equals("create") || mode.equals("edit"))
            tempUrl = urlEditText.getText().toString();
        else
            tempUrl = url;
        Intent intent = new Intent(this, WebviewActivity.class);
        if (tempUrl.indexOf("http://") < 0 && tempUrl.indexOf("https://") < 0) {
            tempUrl = "http://" + tempUrl;
        }
        intent.putExtra("url", tempUrl);
        startActivity(intent);
    }

    /**
     * Removes the title bar and sets the layout
     */
    private void setUpWindow() {
        // remove activity title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called from onCreate before super.onCreate, because window features must be requested
        // before content is set.
        setContentView(vn.icp.ebook365.R.layout.annotation_weblink);
    }

    /**
     * Sets up the ui components in keeping with the changed device orientation
     *
     * @param newConfig
     */
    private void updateLayoutForConfiguration(Configuration newConfig) {
        // Only a smallest width of exactly 600dp changes anything, and undefined orientations
        // change nothing. The edit-page views come from bindEditViews and must be bound before
        // this runs.
        int minWidth = newConfig.smallestScreenWidthDp;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (minWidth == 600) {
                //show the edit buttons view at the bottom of the parent
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editButtonsLayout.getLayoutParams();

                // getDimension returns pixels, so the scroll view is the dimension plus 120 pixels
                // high.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(vn.icp.ebook365.R.dimen.annotationScrollViewSize) + 120);
                editScrollView.setLayoutParams(params2);

                // In landscape the button bar is pinned to the parent's bottom instead of sitting
                // below the scroll view.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.BELOW);
                editButtonsLayout.setLayoutParams(params);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (minWidth == 600) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editButtonsLayout.getLayoutParams();
                // In portrait the bottom rule is dropped first, the scroll view wraps its content,
                // and the bar is placed below scrollView_edt again.
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                editScrollView.setLayoutParams(params2);
                params.addRule(RelativeLayout.BELOW, vn.icp.ebook365.R.id.scrollView_edt);
                editButtonsLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * show error placeholder and set image center
     *
     * @param imageLayout image layout
     * @param imageView   image view
     */
    private void showErrorPlaceholder(FrameLayout imageLayout, ImageView imageView) {
        // The error placeholder is centred at its own size, while showImagePreview stretches the
        // bitmap over the whole layout with FIT_XY.
        imageLayout.setBackground(getResources().getDrawable(vn.icp.ebook365.R.drawable.weblink_errorpage_baground));
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), vn.icp.ebook365.R.drawable.weblink_placeholder));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
    }

    /**
     * preview image on weblink image layout with fit x and y
     *
     * @param imageLayout   frame layout
     * @param imageView     image view
     * @param previewBitmap bitmap prview
     */
    private void showImagePreview(FrameLayout imageLayout, ImageView imageView, Bitmap previewBitmap) {
        imageLayout.setBackground(getResources().getDrawable(vn.icp.ebook365.R.drawable.textview_border));
        imageView.setImageBitmap(previewBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        hideKeyboard();
    }

    private Boolean isValidUrl(String url) {
        //Use the regular exrpession to vadilate the url address

        String UrlPattern = "^(https?|http)://.*";
        Boolean flag = Pattern.matches(UrlPattern, url);
        String trueUrl = url;
        if (!flag) // check url structure
        {
            trueUrl = "http://" + trueUrl;
        }

        UrlPattern = "^http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*";
        return trueUrl.matches(UrlPattern);
    }

    /**
     * Hides the link buttons
     */
    public void bindViews() {
        // INVISIBLE keeps the buttons' space in the layout; loadData calls this, and
        // registerEventHandler makes them visible again.
        if (linkButton.getVisibility() == View.VISIBLE) {
            linkButton.setVisibility(View.INVISIBLE);
        }

        if (editLinkButton.getVisibility() == View.VISIBLE) {
            editLinkButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * on page content loaded in webviewer show bitmap preview
     *
     * @param bitmap bitmap
     */

    public void onBitmapLoaded(Bitmap bitmap) {
        // Both progress bars are hidden whatever the mode. The preview goes to the edit or plain
        // layout by mode, a null bitmap shows the placeholder, and other modes or an unbound
        // layout only store the bitmap.
        previewBitmap = bitmap;
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (editProgressBar.getVisibility() == View.VISIBLE) {
            editProgressBar.setVisibility(View.GONE);
        }

        if (mode.equals("create") || mode.equals("edit")) {
            if (editImageLayout != null) {
                editImageLayout.setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    showImagePreview(editImageLayout, editUrlImageView, previewBitmap);
                } else {
                    //show error label
                    showErrorPlaceholder(editImageLayout, editUrlImageView);
                }
            }
        } else if (mode.equals("preview") || mode.equals("readOnly")) {
            if (urlImageLayout != null) {
                urlImageLayout.setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    showImagePreview(urlImageLayout, urlImageView, previewBitmap);
                } else {
                    //show error label
                    showErrorPlaceholder(urlImageLayout, urlImageView);
                }
            }
        }
    }

    @Override
    protected void onModeChanged(String state) {
        TextView tempTextView;
        if (state.equals("edit") || state.equals("create")) {
            tempTextView = titleEditText;
        } else {
            tempTextView = titleText;
        }
        String stringId = state.equals("edit") ? getString(vn.icp.ebook365.R.string.EDIT_WEBLINK) : getString(vn.icp.ebook365.R.string.ADD_WEBLINK);
        tempTextView.setText(readOnly ? getString(vn.icp.ebook365.R.string.ADD_WEBLINK) : stringId);
    }

    @Override
    public void onDataReceived(String message) {
        // The message is posted through WeblinkRunnable so showMessage and its view updates run on
        // the UI thread.
        runOnUiThread(new WeblinkRunnable(this, message));
    }

    /**
     * on load weblink url for displaying preview .
     *
     * @param url url
     */
    public void loadData(String url) {
        // The layout and progress bar follow the mode, and the keyboard is hidden only in create
        // and edit modes. The presenter call always runs, even in other modes, with an unbound
        // layout or an empty URL.
        if (mode.equals("create") || mode.equals("edit")) {
            if (editImageLayout != null) {
                editImageLayout.setVisibility(View.VISIBLE);
                if (editProgressBar.getVisibility() == View.GONE) {
                    editProgressBar.setVisibility(View.VISIBLE);
                }
                bindViews();
                hideKeyboard();
            }
        } else if (mode.equals("preview") || mode.equals("readOnly")) {
            if (urlImageLayout != null) {
                urlImageLayout.setVisibility(View.VISIBLE);
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                bindViews();
            }
        }
        presenter.clearAnnotations(url);

    }

    public void showMessage(String text) {
        // The parent handles the message first, then onEditPressed re-reads annotationData into
        // the preview views and this.url.
        super.onDataReceived(text);
        onEditPressed();
    }

    /**
     * Binds the views present in the edit page to variables in the
     * corresponding UI components
     */
    @Override
    public void bindEditViews() {
        // Edit-page fields stay null until this runs; loadData, onBitmapLoaded and
        // updateLayoutForConfiguration use them.
        super.bindEditViews();
        urlTextView = (TextView) findViewById(vn.icp.ebook365.R.id.txtURL);
        labelTextView = (TextView) findViewById(vn.icp.ebook365.R.id.txtLabel);
        editUrlImageView = (ImageView) findViewById(vn.icp.ebook365.R.id.imgLinkURL_edt);
        editLinkButton = (ImageView) findViewById(vn.icp.ebook365.R.id.btnLink_edt);
        editImageLayout = (FrameLayout) findViewById(vn.icp.ebook365.R.id.imgLayout_edt);
        editButtonsLayout = (RelativeLayout) findViewById(vn.icp.ebook365.R.id.layoutButtons_edt);
        editScrollView = (ScrollView) findViewById(vn.icp.ebook365.R.id.scrollView_edt);
        editProgressBar = (ProgressBar) findViewById(vn.icp.ebook365.R.id.edtPrgrss);
    }

    /**
     * Shows the link buttons again
     */
    public void registerEventHandler() {
        if (linkButton.getVisibility() == View.INVISIBLE) {
            linkButton.setVisibility(View.VISIBLE);
        }

        if (editLinkButton.getVisibility() == View.INVISIBLE) {
            editLinkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupCreateMode() {
        super.setupCreateMode();
    }

    @Override
    public void setPreviewMode() {
        // Refreshes the preview text from annotationData, then loads the preview for the saved
        // url; onSavePressed reaches this after an edit.
        super.setPreviewMode();
        onEditPressed();
        loadData(url);
    }

    @Override
    public void setEditMode() {
        super.setEditMode();

        // showSharePopup fills the inputs and the label baseline. When url is still empty it is
        // taken from annotationData; any failure is logged, and url stays "" for loadData.
        showSharePopup();
        if (url != null && url.equals(""))
            try {
                url = annotationData.getString("url").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        loadData(url); // load data
    }

    @Override
    public void setReadOnlyMode() {
        super.setReadOnlyMode();
        onEditPressed();
        loadData(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the activity handles itself; otherwise the activity
        // is recreated and updateHeader applies the layout.
        super.onConfigurationChanged(newConfig);
        updateLayoutForConfiguration(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the window feature is requested and the layout is set
        // before updateHeader looks up its views.
        setUpWindow();
        super.onCreate(savedInstanceState);
        updateHeader();
    }

    @Override
    public void onSavePressed() {
        try {
            // In edit mode the JSON is applied in place and the page returns to preview. Otherwise
            // it is built again into a save result, which saveFromIntent keeps when previewEnabled
            // and finishWithResult returns otherwise.
            String deletedJasonData = showDeleteDialog();
            if (mode.equals("edit")) {
                JSONObject data = null;
                try {
                    // The string is parsed again to get an object; a parse failure skips
                    // updateAnnotation but the later steps still run.
                    data = new JSONObject(deletedJasonData);
                    updateAnnotation("weblink", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                buildGroupList();
                hideKeyboard();
                setPreviewMode();
            } else {
                Intent resultData = new Intent();
                resultData.putExtra("actionType", "save");
                resultData.putExtra("data", showDeleteDialog());
                if (previewEnabled) {
                    saveFromIntent(resultData);
                } else {
                    finishWithResult(resultData);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while saving is only logged, so the page stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelPressed() {
        super.onCancelPressed();
    }

    @Override
    public void onCancelEdit() {
        super.onCancelEdit();
        String label = labelEditText.getText().toString().trim();
        String url = urlEditText.getText().toString().trim();

        // In create mode the discard dialog appears only when the label and URL are both non-empty
        // and the URL passes isValidUrl. A label "Docs" with URL "abc" closes at once.
        if (mode.equals("create")) { //in create mode
            if (!TextUtils.isEmpty(label)
                    && !TextUtils.isEmpty(url)
                    && isValidUrl(url)) {
                showDiscardDialog();
            } else {
                closeWithCancel(); //cancel weblink dialogue
            }
        } else if (mode.equals("edit")) {
            hideKeyboard(); // hide key board
            // In edit mode the dialog appears when both fields are non-empty and the label differs
            // from the baseline, when the URL differs from it, or when the inherited changed flag
            // is set.
            if (((!TextUtils.isEmpty(label) && !TextUtils.isEmpty(url) && !this.label.equals(label)) ||
                    !this.url.equals(url)) || changed) { //check whether label or url was changed
                showDiscardDialog(); // show discard dialog
            } else {
                discardEdits();
            }
        }
    }

    @Override
    public void onSaveComplete() {
        // Enables or disables saving from the current inputs: empty or invalid input disables
        // save.
        Boolean disable = false;
        String label = labelEditText.getText().toString().trim();
        String url = urlEditText.getText().toString().trim();
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(url) || !isValidUrl(url)) { //if text is empty
            disable = true; //make true for disable save button
        } else {
            // With baseline label "Docs" and URL "a.com", identical inputs and changed false keep
            // save disabled, while a label of "Doc" enables it; editLinkButton is only ever
            // enabled here.
            if (this.label.equals(label) && this.url.equals(url) && !changed) { //url and label unchanged then disable it
                disable = true;
            } else { //enable both button
                enableView(saveButton);
                enableView(editLinkButton);
            }
        }
        if (disable) {
            disableView(saveButton); //disable view
        }
    }

    /**
     * Shows an error and the placeholder image when the page could not be loaded
     */
    public void showEditPage() {
        // Passing a null bitmap hides the progress bars and shows the error placeholder for the
        // current mode.
        Toast.makeText(this, getString(vn.icp.ebook365.R.string.ERROR_LOADING_PAGE), Toast.LENGTH_LONG).show();
        onBitmapLoaded((Bitmap) null);
    }
}
