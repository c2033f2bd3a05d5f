/*
 * Runs the screen for creating, previewing and editing a hyperlink annotation that points from one
 * book to a chapter or topic of a book. registerEventHandler reads the stored link from
 * annotationData, parses the book list from the intent extras and fills the books spinner;
 * loadChapters then flattens that book's chapters and topics into the chapters spinner.
 * showSharePopup compares the form with the stored link ids to decide whether anything changed,
 * and buildGroupList turns the form into the JSON that is returned in an Intent or passed to
 * updateAnnotation. The linked*Id fields, selectedBook and selectedChapter are shared state read
 * by the change test, chapter preselection and serialization.
 */
package com.tordenex.reader.annotation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.util.AppUtils;
import com.tordenex.adapter.ChapterTopicAdapter;
import com.tordenex.components.CustomisedSpinner;
import com.tordenex.main.AppState;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.util.StoragePaths;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class HyperLinkActivity extends AnnotationActivity {

    private TextView labelView;
    private TextView bookNameView;
    private TextView chapterNameView;
    private TextView chapterNameView2;
    private ImageView bookCoverView;
    private BitmapDrawable coverDrawable;
    private FrameLayout bookLayout;
    private ImageView bookCoverEditView;
    private EditText labelEdit;
    private TextView booksSpinnerLabelView;
    CustomisedSpinner chapterSpinner;
    CustomisedSpinner booksSpinner;
    private ImageView bookImageView;
    /**
     * Raw list of JSONObject books parsed from the "booksList" extra; findBookIndex positions and
     * the books spinner both index into it.
     */
    private ArrayList booksList;
    JSONObject selectedBook;
    JSONObject selectedChapter;
    /**
     * The three linked ids hold the saved link target, with "" meaning no value; when
     * linkedTopicId is "", the chapter is matched by linkedSpineId instead.
     */
    String linkedBookId = "";
    String linkedSpineId = "";
    String linkedTopicId = "";
    private String chapterId = "";
    /**
     * Cleared on setup, load, edit and edit finish; onCancelEdit offers the discard dialog only
     * while it is true.
     */
    boolean dirty = false;
    /**
     * -1 means none; restoreState stores the saved chapter position here so that the next
     * loadChapters uses it once instead of the position matched from the linked ids.
     */
    private int pendingChapterSelection = -1;
    TextWatcher textWatcher = new HyperLinkTextWatcher(this);

    private RelativeLayout hyperlinkView;
    ChapterTopicAdapter chapterAdapter;



    /**
     * Copies the stored label, book title and chapter title into the preview text views, and the
     * stored book id into linkedBookId; each key is optional, but a JSONException stops the keys
     * that follow it.
     */
    private void bindViews() {
        if(annotationData != null) {
            try {
                if (annotationData.has("label")) {
                    String label = annotationData.getString("label");
                    labelView.setText(label);
                }

                if (annotationData.has("linkedBookTitle")) {
                    String linkedBookTitle = annotationData.getString("linkedBookTitle");
                    bookNameView.setText(linkedBookTitle);

                }

                if (annotationData.has("linkedChapterTitle")) {
                    String linkedChapterTitle = annotationData.getString
                            ("linkedChapterTitle");
                    chapterNameView2.setText(linkedChapterTitle);
                }

                if (annotationData.has("linkedBookId")){
                    linkedBookId = (String) annotationData.get("linkedBookId");
                }
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads the cover of linkedBookId into both the preview and the edit image views, then binds
     * the preview-side book image and chapter name so that onClick routes their taps to
     * handleSaveClick.
     */
    private void updateHeader(){
        coverDrawable = loadCoverDrawable(linkedBookId);
        bookCoverView.setImageDrawable(coverDrawable);
        bookCoverEditView.setImageDrawable(coverDrawable);
        bookImageView = (ImageView) findViewById(R.id.imgLinkHyperlinkBook);
        bookImageView.setOnClickListener(this);
        chapterNameView = (TextView) findViewById(R.id.txtChapterName);
        chapterNameView.setOnClickListener(this);
        bookLayout = (FrameLayout) findViewById(R.id.bookLayout);

        setClickListeners();
    }

    /**
     * Parses the "booksList" extra, a JSON array, into a list of JSONObject; it returns null when
     * the extra is absent or the array cannot be parsed, and if reading an element fails the list
     * keeps the elements read before it.
     */
    private ArrayList showLastModified() {
        ArrayList
                booksList = null;
        String booksData = extras.getString("booksList");

        if (null != booksData) {
            try{
                JSONArray jsonBooks = new JSONArray(booksData);
                booksList = new ArrayList();
                for (int i = 0; i < jsonBooks.length(); i++) {
                    booksList.add((JSONObject) jsonBooks.get(i));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }


        return booksList;
    }

    private void setClickListeners(){
        DisplayMetrics metrics  = getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;

        if(getResources().getBoolean(R.bool.isTablet)){

        }
    }

    /**
     * Returns true when the form differs from the stored annotation. The label, the selected book
     * id and the selected topic id are compared with the stored values, and the inherited changed
     * flag forces true. A topic difference is ignored when no topic id was stored and the selected
     * spine equals linkedSpineId: with linkedTopicId "", linkedSpineId "s1" and a selection of
     * spine "s1" with topic "t3", nothing counts as changed. A JSONException, including a missing
     * "label", returns false.
     */
    private Boolean showSharePopup(){
        String labelText = "";
        Boolean changed = true;


        try {
            if(annotationData != null)
                labelText = annotationData.getString("label");

            String labelEdited = labelEdit.getText().toString().trim();
            String bookId = "";

            if(selectedBook != null)
                bookId = (String) selectedBook.get("bookId");


            String spineId = "";
            if(selectedChapter != null && selectedChapter.has("spineId"))
                spineId = (String)selectedChapter.get("spineId");

            String topicId = "";
            if(selectedChapter != null && selectedChapter.has("topicId"))
                topicId =  (String)selectedChapter.get("topicId");


             // The empty branch keeps the result true; only the else branch reports that nothing
             // changed.
             if(this.changed || !labelText.equals(labelEdited) ||
                    !bookId.equals(linkedBookId) || (!topicId.equals(linkedTopicId)
                    && !(linkedTopicId.equals("") && linkedSpineId.equals(spineId))))
             {}
            else{
                changed = false;
            }

        } catch (JSONException e) {
            changed = false;
            e.printStackTrace();
        }

        return changed;
    }

    /**
     * Writes the current selections into annotationData first, because bindViews then reads
     * annotationData to refresh the preview views.
     */
    private void onEditPressed(){
        showDeleteDialog();
        //binding UI view with data
        bindViews();
    }

    /**
     * Serializes the form into the hyperlink annotation JSON. An empty selectedBook or
     * selectedChapter (length 0, as set by the spinner setup methods) means nothing was picked, so
     * the stored annotationData values are used instead. topicId stays "" only on that fallback
     * path when no "linkedTopicId" is stored.
     */
    private String buildGroupList()throws JSONException{
        JSONObject obj = new JSONObject();
        String title = labelEdit.getText().toString();
        String bookId,bookTitle,spineId,chapterTitle,topicId = "";

        obj.put("label",title);

        if(selectedBook != null && selectedBook.length() > 0) {
            bookId = (String) selectedBook.get("bookId");
            bookTitle = selectedBook.getString("title");
        }else{
            bookId = (String) annotationData.getString("linkedBookId");
            bookTitle = (String) annotationData.getString("linkedBookTitle");
        }

        if(selectedChapter != null && selectedChapter.length() > 0) {
            chapterTitle = (String) selectedChapter.getString("title");
            spineId = selectedChapter.getString("spineId");
            topicId = selectedChapter.getString("topicId");

        }else
        {
            chapterTitle = (String) annotationData.getString("linkedChapterTitle");
            spineId = (String) annotationData.getString("linkedSpineId");

            if(annotationData.has("linkedTopicId"))
                topicId = (String)annotationData.getString("linkedTopicId");
        }

        obj.put("linkedBookId",bookId);
        obj.put("linkedBookTitle",bookTitle);
        obj.put("linkedChapterTitle", chapterTitle);
        obj.put("linkedSpineId",spineId);
        obj.put("linkedTopicId",topicId);
        obj.put("groups",groupIds);
        obj.put("chapterId",chapterId);
        obj.put("type","hyperlink");

        // Only an existing annotation carries an "id"; a new one is serialized without it.
        if(annotationData != null) {
            obj.put("id", annotationData.getString("id"));
        }
        return obj.toString();

    }

    /**
     * Copies the label, the selected book and the selected chapter into annotationData in place;
     * any exception, such as a missing key, is printed and leaves the fields after it unchanged.
     */
    private void showDeleteDialog(){

        try {

            String title = labelEdit.getText().toString();
            annotationData.put("label", title);
            annotationData.put("linkedBookId",selectedBook.get("bookId"));
            String bookTitle = (String)selectedBook.get("title");
            annotationData.put("linkedBookTitle",bookTitle);
            String chapterTitle = (String)selectedChapter.get("title");
            annotationData.put("linkedChapterTitle", chapterTitle);
            annotationData.put("linkedSpineId",selectedChapter.get("spineId"));
            annotationData.put("linkedTopicId",selectedChapter.get("topicId"));
            annotationData.put("groups", groupIds);
            annotationData.put("chapterId",chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * showSharePopup is evaluated first in every mode. Preview mode, or a form with no changes,
     * returns a "preview" result; a blank trimmed label shows a toast; otherwise a confirm dialog
     * asks before saving.
     */
    private void handleSaveClick(){
        Boolean changed = showSharePopup();

        if(this.mode.equals("preview")) {
            returnResult("preview");
        }

        else if(!changed)
        {
           returnResult("preview");
        }else if(TextUtils.isEmpty(labelEdit.getText().toString().trim()))
        {
            showToast(getResources().getString(R.string.PLEASE_PROVIDE_ALL_INPUTS));
        }
        else{
            showConfirmDialog("Alert", getString(R.string.HYPERLINK_SAVE_MESSAGE));
        }

    }

    private void setupLayout(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.annotation_hyperlink);
    }

    /**
     * Linear search for the first book whose "bookId" equals bookId; it returns 0 when none
     * matches, so the spinner falls back to the first book.
     */
    private Integer findBookIndex(ArrayList books,String bookId){
        Integer index = 0;
        JSONObject jsonBook;
        for(int i=0;i<books.size();i++){
            jsonBook = (JSONObject)books.get(i);
            try {
                if(jsonBook.has("bookId") && jsonBook.get("bookId").equals(bookId)){
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return index;
    }

    /**
     * The tab and mode are restored before registerEventHandler because that method uses mode to
     * choose the book to preselect.
     */
    private void restoreState(Bundle savedInstanceState){
        int currentTab = savedInstanceState.getInt("TAB_NUMBER");

        viewFlipper.setDisplayedChild(currentTab);
        mode = savedInstanceState.getString("mode");
        registerEventHandler();
        String label = savedInstanceState.getString("labelText");
        int bookSelection = savedInstanceState.getInt("bookSelection");
        int chapterSelection = savedInstanceState.getInt("chapterSelection");

        // Set before the spinner selections so that the chapter list rebuilt afterwards keeps the
        // saved position.
        pendingChapterSelection = chapterSelection;
        labelEdit.setText(label);
        booksSpinner.setSelection(bookSelection);
        chapterSpinner.setSelection(chapterSelection);

        if(chapterAdapter != null) {
            chapterAdapter.setSelectedPosition(chapterSelection);
            chapterAdapter.setActivePosition(bookSelection);
            chapterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The positive button hands the save to SavePreviewDialogListener, and the negative one to
     * DismissDialogListener; both receive this activity.
     */
    private void showConfirmDialog(String title,String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.save, new
                        SavePreviewDialogListener(this))
                .setNegativeButton(R.string.cancel, new
                        DismissDialogListener(this)).create();
        dialog.show();
    }

    /**
     * selectedBook is reset to an empty object so that buildGroupList falls back to stored data
     * until a book selection fills it. The selection is applied again after the listener is
     * attached, and the adapter's active position marks the chosen row; type 1 marks the books
     * spinner, type 2 the chapters spinner.
     */
    private void setupBooksSpinner(ArrayList books,Integer index) {

        ChapterTopicAdapter adapter = new ChapterTopicAdapter(this, books);
        booksSpinner.setAdapter(adapter);
        booksSpinner.setSelection(index);
        selectedBook = new JSONObject();
        booksSpinner.setOnTouchListener(new HyperLinkTouchListener(this));
        booksSpinner.setOnItemSelectedListener(new
                HyperLinkBookSelectListener
                        (this, adapter, books));

        booksSpinner.setSelection(index);
        adapter.setActivePosition(index);
        adapter.notifyDataSetChanged();
        booksSpinner.setCustomAdapter(adapter);
        booksSpinner.setSpinnerType(1);
    }

    /**
     * The first call creates the adapter and attaches the listeners, leaving selectedChapter
     * empty. Later calls reuse the adapter with the new items and take selectedChapter directly
     * from the item at index, so index must lie inside chapters.
     */
    private void setupChaptersSpinner(ArrayList chapters,Integer index) {
        selectedChapter = new JSONObject();

        if(chapterAdapter == null) {
            chapterAdapter = new ChapterTopicAdapter(this, chapters);
            chapterSpinner.setAdapter(chapterAdapter);
            chapterSpinner.setSelection(index);
            chapterSpinner.setOnTouchListener(new
                    HyperLinkViewTouchListener(this));
            chapterSpinner.setOnItemSelectedListener(new
                    HyperLinkSelectionListener
                            (this));
        }else{
            chapterAdapter.setItems(chapters);
            chapterSpinner.setSelection(index);
            selectedChapter = (JSONObject) chapterAdapter.getItem(index);
                   }

        chapterSpinner.setSelection(index);
        chapterAdapter.setSelectedPosition(index);
        chapterAdapter.notifyDataSetChanged();

        chapterSpinner.setCustomAdapter(chapterAdapter);
        chapterSpinner.setSpinnerType(2);
    }

    /**
     * Makes the cover layout visible, since create mode hides it until a book is chosen, and shows
     * the cover in both image views.
     */
    final void showBookCover(String bookId){
        bookLayout.setVisibility(View.VISIBLE);
        coverDrawable = loadCoverDrawable(bookId);
        bookCoverEditView.setImageDrawable(coverDrawable);
        bookCoverView.setImageDrawable(coverDrawable);
        setClickListeners();
    }

    /*
	 * Setup chapter list
	 */
    private void loadChapters(String bookId) {

        // Builds one JSON entry per chapter, followed by its topics, each with spineId, topicId,
        // title and isChapter. The preselected row is the last entry whose topicId equals
        // linkedTopicId, or, when no topic id is stored, the last whose spine equals
        // linkedSpineId. With linkedSpineId "s2" and a chapter at index 3 whose first topic at
        // index 4 also has spine "s2", the result is 4. If nothing matches, row 0 is used.
        int selectedIndex = 0;

        // Create list of chapters
        Chapter book;
        Topic topic;
        ArrayList<Topic> topics;
        // Add an entry for each chapter and each of its topics
        ArrayList bookData = presenter.getAnnotationsFor(bookId);
        ArrayList items = new ArrayList();
        JSONObject element;
        String spine = "";
        String id;
        // In sample mode, chapters not marked for the sample are skipped together with their
        // topics.
        boolean sample = presenter.isEmpty();
        for (int i = 0; i < bookData.size(); i++) {
            try {
                element = new JSONObject();
                book = (Chapter) bookData.get(i);
                spine = "";

                String[] spineList;
                try {
                    if (sample) {
                        // Skip if not part of the sample
                        if(!book.isForSample()){
                            continue;
                        }
                    }

                    // Get spines
                    spineList = book.getSpines();
                    // Only the first spine is used; a missing list or a null first entry leaves
                    // "".
                    if (spineList != null) {
                        spine = spineList[0];
                        if (spine == null) {
                            spine = "";
                        }
                    }
                } catch (Exception ev) {
                    ev.printStackTrace();
                }

                // Add chapter to the list

                element.put("spineId", spine);
                id = book.getId();
                element.put("topicId", id);
                element.put("title", book.getTitle());
                element.put("isChapter",true);
                items.add(element);
                boolean topicEqual = linkedTopicId.equals(id);

                if(topicEqual)
                    selectedIndex = items.size() - 1;
                else if(linkedTopicId.equals("") && linkedSpineId.equals(spine))
                    selectedIndex = items.size() - 1;

                // Add the chapter's topics to the list
                topics = book.getTopics();
                for (int k = 0; k < topics.size(); k++) {
                    element = new JSONObject();
                    topic = topics.get(k);
                    // Get spine
                    spineList = topic.getSpines();
                    // A topic without spines keeps the spine of the preceding entry, so it
                    // inherits the chapter's or the previous topic's spine.
                    if (spineList != null) {
                        spine = spineList[0];
                    }

                    element.put("spineId", spine);
                    id = topic.getId();
                    element.put("topicId", id);
                    element.put("title", topic.getTitle());
                    element.put("isChapter",false);
                    items.add(element);

                    topicEqual = linkedTopicId.equals(id);

                    if(topicEqual){
                        selectedIndex = items.size() - 1;
                    }else if(linkedTopicId.equals("") && linkedSpineId.equals(spine)){
                        selectedIndex = items.size() - 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A restored position takes priority once and is then cleared, so later reloads go back to
        // matching by the linked ids.
        if(pendingChapterSelection !=-1 ) {
            setupChaptersSpinner(items, pendingChapterSelection);
            pendingChapterSelection = -1;
        }else
            setupChaptersSpinner(items,selectedIndex);

    }

    /**
     * Decodes the cover image file of bookId, scaled to the library grid cell size, with no_cover
     * passed as the fallback resource; any exception returns null.
     */
    @SuppressWarnings("unused")
    private BitmapDrawable loadCoverDrawable(String bookId) {
        BitmapDrawable coverDrawable = null;
        boolean drawableFound = false;
        try {
            if (!drawableFound) {
                String coverFilename = StoragePaths.getInstance().getBookImagePath(bookId);

                int coverWidth = getResources().getDimensionPixelSize(R
                        .dimen.library_grid_width);

                int coverHeight = getResources().getDimensionPixelSize(R
                        .dimen.library_grid_height);

                Bitmap coverBm = AppUtils.getInstance()
                        .decodeSampledBitmap(coverFilename, this, R.drawable.no_cover, coverWidth, coverHeight);

                coverDrawable = new BitmapDrawable(getResources(), coverBm);
            }

        } catch (Exception ex) {
        }
        return coverDrawable;

    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns the action type and the serialized annotation to the caller; if serialization fails,
     * the intent is still sent without "data". The presenter is detached afterwards.
     */
    final void returnResult(String actionType) {
        // Send result
        Intent result = new Intent();
        result.putExtra("actionType", actionType);
        try {
            result.putExtra("data", buildGroupList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishWithResult(result);
        // Clean
        presenter.attach(null);
    }

    /**
     * Binds the edit views, loads the stored link into the linked*Id fields, then initializes the
     * views, parses the books and preselects one. linkedTopicId is reset first, so a missing key
     * means no topic.
     */
    private void registerEventHandler(){

        labelEdit = (EditText)findViewById(R.id.edtLabel_edt);


        chapterSpinner = (CustomisedSpinner) findViewById(R.id
                .spinnerChapter_edt);

        booksSpinner = (CustomisedSpinner) findViewById(R.id
                .spinnerBooks_edt);

        bookCoverView = (ImageView)findViewById(R.id.imgHyperlinkBook);
        bookCoverEditView = (ImageView)findViewById(R.id.imgHyperlinkBook_edt);
        labelEdit.addTextChangedListener(textWatcher);

        hyperlinkView = (RelativeLayout)findViewById(R.id.hyperlink_view);
        dirty = false;
        linkedTopicId = "";

        if (annotationData != null) {
            String label = "";

            try {
                // getString throws on a missing key, which skips the remaining reads in this block
                // and leaves label as "".
                linkedBookId = annotationData.getString("linkedBookId");
                linkedSpineId = annotationData.getString("linkedSpineId");
                chapterId = annotationData.getString("chapterId");
                if (annotationData.has("linkedTopicId"))
                    linkedTopicId = annotationData.getString("linkedTopicId");

                label = annotationData.getString("label");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            labelEdit.setText(label);
        }

        initView();

        //binding UI view with data
        bindViews();

        //read the list of books from the extras
        booksList = showLastModified();

        //find which book is selected in  JSON list of book
        Integer books = mode.equals("create")?
                findBookIndex(booksList,
                        AppState.sessionToken):findBookIndex(booksList,linkedBookId);

        //loading/populating book spinner view.
        setupBooksSpinner(booksList, books);

        // When cross-book links are disabled, the book picker is hidden and the first book is
        // forced, so booksList must be non-empty here; its chapters and cover are loaded at once.
        boolean crossBookHyperlink = getResources().getBoolean(R.bool.crossBookHyperlink);
        if(!crossBookHyperlink){
            booksSpinnerLabelView.setVisibility(View.GONE);
            booksSpinner.setVisibility(View.GONE);
            selectedBook = (JSONObject) booksList.get(0);
            showEditPage();
            try {
                showBookCover(selectedBook.getString("bookId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onModeChanged(String mode){

        // Edit and create modes write to the edit-side title view, other modes to the preview
        // title; read-only always shows the add title.
        TextView view = mode.equals("edit")|| mode.equals("create")?titleEditText:titleText;
        String title = mode.equals("edit")?getString(R.string.EDIT_HYPERLINK):
                getString(R.string.ADD_HYPERLINK);
        view.setText(readOnly?getString(R.string.ADD_HYPERLINK):title);
    }

    @Override
    public void onDataReceived(String data) {
        final String dataBuffer = data;
        // The view work is handed to HyperLinkRunnable on the UI thread instead of touching the
        // views here.
        runOnUiThread(new HyperLinkRunnable(this, dataBuffer));
    }

    /**
     * super.onDataReceived runs first, and bindViews and updateHeader then read annotationData and
     * linkedBookId. The flags are cleared so the freshly loaded data counts as unchanged.
     */
    public void loadData(String data) {
        super.onDataReceived(data);
        bindViews();
        updateHeader();
        try {
            chapterId = annotationData.getString("chapterId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dirty = false;
        changed = false;


    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the adapter makes the next setupChaptersSpinner build a new adapter and
        // reattach the listeners.
        chapterAdapter = null;
    }

    @Override
    public void bindEditViews() {
        super.bindEditViews();
        labelView = (TextView)findViewById(R.id.txtLabel);
        // This is the same view id that updateHeader binds to chapterNameView.
        chapterNameView2 = (TextView) findViewById(R.id.txtChapterName);
        bookNameView = (TextView)findViewById(R.id.txtBookName);
        booksSpinnerLabelView = (TextView)findViewById(R.id.txtBooksSpinnerLabel_edt);
    }

    @Override
    public void setupCreateMode() {
        super.setupCreateMode();
        // Points the book image and cover layout at the edit-side views and hides the cover until
        // showBookCover reveals it.
        bookImageView = (ImageView) findViewById(R.id.imgLinkHyperlinkBook_edt);
        bookImageView.setOnClickListener(this);
        bookLayout = (FrameLayout) findViewById(R.id.bookLayout_edt);
        bookLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPreviewMode(){
        super.setPreviewMode();
        updateHeader();
    }

    @Override
    public void setEditMode(){
        super.setEditMode();
        dirty = false;
        changed = false;
        // Unlike create mode, the edit-side cover layout is shown at once because a linked book
        // already exists.
        bookImageView = (ImageView)findViewById(R.id.imgLinkHyperlinkBook_edt);
        bookImageView.setOnClickListener(this);
        bookLayout = (FrameLayout) findViewById(R.id.bookLayout_edt);
        bookLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setReadOnlyMode(){
        super.setReadOnlyMode();
        // Disables all three inputs so the annotation can only be viewed.
        labelEdit.setEnabled(false);
        booksSpinner.setEnabled(false);
        chapterSpinner.setEnabled(false);
        updateHeader();
    }



    @Override
    public void onClick(View view){
        super.onClick(view);

        switch (view.getId())
        {
            // All three ids lead to handleSaveClick, after the superclass has handled the click.
            case R.id.txtChapterName:
            case R.id.imgLinkHyperlinkBook:
            case R.id.imgLinkHyperlinkBook_edt:
                handleSaveClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setupLayout must run before super.onCreate because requestWindowFeature has to precede
        // setContentView.
        setupLayout();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){

            restoreState(savedInstanceState);

        }else{

            registerEventHandler();

           // Create and edit start on the flipper's next child; other modes stay on the first.
           if(mode.equals("create") || mode.equals("edit"))
               viewFlipper.showNext();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones restoreState reads back.
        int currentTab = viewFlipper.getDisplayedChild();
        String labelText = labelEdit.getText().toString();
        int bookSelection = booksSpinner.getSelectedItemPosition();
        int chapterSelection = chapterSpinner.getSelectedItemPosition();


        outState.putInt("TAB_NUMBER", currentTab);
        outState.putString("labelText", labelText);
        outState.putString("mode", mode);
        outState.putInt("bookSelection",bookSelection);
        outState.putInt("chapterSelection", chapterSelection);

        if(annotationData != null)
            outState.putString("data",annotationData.toString());


        super.onSaveInstanceState(outState);

    }

    @Override
    public void onSavePressed(){
        try {
            // In edit mode, the result of this call updates the annotation in place, then
            // onEditPressed copies the form into annotationData and the screen returns to preview.
            // Other modes send a "save" intent built by a second call, either through
            // saveFromIntent when preview is enabled or by finishing with the result. An exception
            // from the first call skips both paths.
            String result = buildGroupList();
            if(mode.equals("edit")) {
                try {

                    if(coverDrawable != null)
                        bookCoverEditView.setImageDrawable(coverDrawable);
                    updateAnnotation ("hyperlink", new JSONObject(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    onEditPressed();
                    hideKeyboard();
                    setPreviewMode();
              }
            else {
                Intent intent = new Intent();
                intent.putExtra("actionType","save");
                try{
                intent.putExtra("data",buildGroupList());
                }catch(JSONException ex){
                    ex.printStackTrace();
                }

                if(previewEnabled)
                    saveFromIntent(intent);
                 else
                   finishWithResult(intent);
            }
        }catch(Exception ev){
            ev.printStackTrace();
        }
    }

    @Override
    public void onCancelPressed() {
        super.onCancelPressed();

    }

    @Override
    public void onEditFinished(){
        dirty = false;
        changed = false;
        String label = "";
        try {
            label = annotationData.getString("label");
            linkedBookId = annotationData.getString("linkedBookId");
            linkedTopicId = annotationData.getString("linkedTopicId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        labelEdit.setText(label);
        Integer books = findBookIndex(booksList, linkedBookId);
        booksSpinner.setSelection(books);
        loadChapters(linkedBookId);
        showBookCover(linkedBookId);
    }

    @Override
    public void onCancelEdit(){
        super.onCancelEdit();

        String label = labelEdit.getText().toString().trim();

       // In create mode a blank label or untouched form closes at once; otherwise the discard
       // dialog is shown.
       if(mode.equals("create")){
            if(label.equals("") || !dirty) {
                closeWithCancel();
            }else{
                //show the discard dialog
                showDiscardDialog();
           }

        } else if(mode.equals("edit")) {
           hideKeyboard();
           // In edit mode the discard dialog is shown only when the label is non-blank, the form
           // differs from the stored link and the form was touched; otherwise the edits are
           // discarded directly.
           if(!label.equals("") && showSharePopup() && dirty){
               //show the discard dialog
               showDiscardDialog();
            }else{
                discardEdits();
            }
        }

    }

    @Override
    public void onSaveComplete(){
        // Enables the save button only for a non-blank label with changes, by the rule in
        // showSharePopup.
        String labelText = labelEdit.getText().toString().trim();

        if(!labelText.equals("") && showSharePopup()){
            //save button
            if(saveButton != null)
                enableView(saveButton);
        }else{
            if(saveButton != null)
                disableView(saveButton);
        }
    }

    /**
     * Loads the chapters of the selected book; if selectedBook has no "bookId", nothing is loaded.
     */
    protected void showEditPage(){
        String bookId;
        try {
            bookId = (String) selectedBook.get("bookId");

            loadChapters(bookId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
