/*
 * Base screen for showing, creating and editing one annotation. A mode string of "create",
 * "preview", "edit" or "readOnly" decides which ViewFlipper page is visible and which buttons
 * show. onCreate reads the mode and the annotation JSON from saved state or the intent and parses
 * it. It then registers AnnotationPlugin on AppFacade and sends INITIALIZE_ANNOTATION_VIEW with
 * this activity, and attachMediator stores the AnnotationsMediator presenter. The presenter must
 * be attached before initView runs, because building the header reads its group list. Subclasses
 * fill the empty hooks for saving, cancelling and mode changes.
 */
package com.tordenex.reader.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taldatra.util.AppUtils;
import com.tordenex.adapter.GroupSelectionAdapter;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.main.AppState;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.annotation.command.AnnotationPlugin;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;

import java.util.ArrayList;

import org.a.a.a.b.d;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class AnnotationActivity extends BaseActivity implements View.OnClickListener, AnnotationCallback
{
    /**
     * Read from the "readOnly" key of the annotation JSON by loadData.
     */
    protected Boolean           readOnly = false;
    /**
     * Group id strings from the annotation's "groups" array; replaced by onGroupsChanged and set
     * to null by finishWithResult.
     */
    protected JSONArray         groupIds = new JSONArray();
    protected JSONObject        annotationData=null;
    /**
     * Cleared by discardEdits.
     */
    protected Boolean changed = false;
    protected Boolean launchedFromPage = false;
    /**
     * Set in onCreate from the annotationCreatePreview resource flag.
     */
    protected Boolean previewEnabled;

    /**
     * Share dialog currently open; dropped again in onGroupsChanged.
     */
    private GroupSelectionDialog groupDialog;

    public ViewFlipper          viewFlipper;
    public RelativeLayout       editWrapper;
    public TextView             titleText;
    public View                 saveButton;
    public View                 cancelButton;

    private View                userInfoEdit;
    private RelativeLayout      noteLayout;
    private ImageView           shareButton;
    private ImageView           editButton;
    private ImageButton         deleteButton;
    private TextView            userNameText;
    private TextView            creationTimeText;
    private TextView            groupsText;
    private ImageView           userImage;
    public TextView             titleEditText;
    private TextView            userNameEditText;
    private TextView            creationTimeEditText;
    private TextView            groupsEditText;
    private Button              cancelEditButton;
    private ImageView           userImageEdit;
    /**
     * BookGroup list taken from presenter.getAnnotationList in updateHeader; findGroupNames casts
     * its elements to BookGroup.
     */
    private ArrayList           groups;
    /**
     * One of "create", "preview", "edit" or "readOnly"; read from the intent in onCreate and
     * changed only by setPreviewMode and setEditMode.
     */
    public String               mode;
    public String               ownerName;
    public Bundle               extras;
    private GroupSelectionAdapter editor;
    /**
     * Mode the screen was opened with, kept unchanged when mode changes later.
     */
    public String               initialMode = "";
    private AppFacade          eventBus;
    /**
     * Set through attachMediator and detached with attach(null) on close and on destroy.
     */
    public AnnotationsMediator presenter;

    /*
     * Hook for subclasses, called when the save button is pressed.
     */

    public void onSavePressed()
    {

    }
    /*
     * Leaves edit or create mode through onCancelEdit, otherwise closes the screen.
     */

    public void onCancelPressed()
    {
        // A mode outside these four makes the click do nothing.
        if(mode.equals("edit") || mode.equals("create"))
        {
            onCancelEdit();
        }
        else if (mode.equals("preview") || mode.equals("readOnly"))
        {
            closeWithCancel();
        }
    }

    /**
     * Clears the unsaved-change flag and returns to preview; setPreviewMode flips back a page only
     * when coming from edit or create.
     */
    public void discardEdits()
    {
        changed = false;
        setPreviewMode();
    }
    /*
     * Hook for subclasses.
     */

    public void onEditFinished()
    {

    }
    /*
     * Called when editing or creating is cancelled.
     */

    public void onCancelEdit()
    {

    }
     /*
     * Binds the views, sets click listeners, disables the save button and applies the current mode.
     */

    public void initView()
    {
        // bindViews must run first, since it also fills the header, which reads the presenter's
        // group list, so presenter has to be attached by then. Save starts disabled here, and
        // setEditMode disables it again on each entry.
        bindViews();
        setClickListeners();
        disableView(saveButton);
        applyMode();
        findGroupNames(groupIds);

    }

    /**
     * Binds the edit page's copies of the header views; bindViews calls it before updateHeader
     * writes to them. The edit page's cancel button reaches onCancelPressed through onClick.
     */
    public void bindEditViews()
    {
        userNameEditText = (TextView) findViewById(R.id.txtUserNameEdt);
        creationTimeEditText = (TextView) findViewById(R.id.txtCreationTimeEdt);
        groupsEditText = (TextView) findViewById(R.id.txtGroupsEdt);
        cancelEditButton = (Button) findViewById(R.id.btn_cancel_edt);
        userImageEdit = (ImageView) findViewById(R.id.userImgEdt);
        cancelEditButton.setOnClickListener(this);
    }

    private void bindViews()
    {
        saveButton = findViewById(R.id.btn_save);
        cancelButton = findViewById(R.id.btn_cancel);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleEditText = (TextView) findViewById(R.id.txt_title_edt);
        shareButton = (ImageView) findViewById(R.id.btnShare);
        editButton = (ImageView) findViewById(R.id.btnEdit);
        deleteButton = (ImageButton) findViewById(R.id.btnDeleteAnnotation);
        userInfoEdit = findViewById(R.id.userInfo_edt);
        noteLayout = (RelativeLayout) findViewById(R.id.rl_note);
        userNameText = (TextView) findViewById(R.id.txtUserName);
        creationTimeText = (TextView) findViewById(R.id.txtCreationTime);
        groupsText = (TextView) findViewById(R.id.txtGroups);
        userImage = (ImageView) findViewById(R.id.userImg);
        bindEditViews();
        updateHeader();
    }

    /**
     * Fills both the preview and the edit header, so each text is set twice.
     */
    private void updateHeader()
    {
        String message = this.getResources().getString(R.string.CREATED_BY);
        // Colour ints from resources go into font tags: the "created by" label in dark grey, then
        // the owner name in bold.
        String colorString = "<font COLOR=" + this.getResources().getColor(R.color.dark_grey) + ">" + message + " </font>"
               + "<font COLOR=" + this.getResources().getColor(R.color.black_grey) + "><b>"+ ownerName +"</b></font>";

        userNameText.setText(Html.fromHtml(colorString));
        userNameEditText.setText(Html.fromHtml(colorString));

        titleText.setTextColor(getResources().getColor(R.color.annotationTextolor));
        groups = presenter.getAnnotationList();
        // One less than the number of stored ids is shown, so an array of three ids reads "2"
        // followed by the groups label.
        int n = groupIds.length() - 1;
        String message1 = this.getResources().getString(R.string.groups);
        groupsText.setText(n + " " + message1);
        groupsEditText.setText(n + " " + message1);

        // When the presenter returns no groups, the share button is dimmed and disabled.
        if ((groups.size() < 1))
        {
            disableView(shareButton);
            shareButton.setEnabled(false);
        }

        // A new annotation has no last modified time to show.
        if (!mode.equals("create"))
        {
            showLastModified();
        }
        // Endpoint value "2" selects the teacher icon and any other value selects the student
        // icon; setReadOnlyMode later forces the teacher icon regardless.
        if(AppState.endpoint.equals("2"))
        {
            setUserImage(R.drawable.ic_teacher);
        }
        else
        {
            setUserImage(R.drawable.ic_student);
        }

        if (!this.getResources().getBoolean(R.bool.showAnnotationAvatar))
        {
        	// Width 1 plus requestLayout collapses the space the hidden avatars would keep, which
        	// INVISIBLE alone does not.
        	userImage.setVisibility(View.INVISIBLE);
            userImage.getLayoutParams().width = 1;
            userImage.requestLayout();
            userImageEdit.setVisibility(View.INVISIBLE);
            userImageEdit.getLayoutParams().width = 1;
            userImageEdit.requestLayout();
        }
    }

    private void showLastModified()
    {
        // Stays empty when there is no annotation data or "lastModifiedTime" cannot be read,
        // leaving only the "ago" text after a space.
        String modifiedDate = "";

        try
        {
            if (annotationData != null)
                modifiedDate = AppUtils.getTimeAgo(annotationData.getString("lastModifiedTime"), this);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String message = this.getResources().getString(R.string.ago);
        creationTimeText.setText(modifiedDate + " " + message);
        creationTimeEditText.setText(modifiedDate + " " + message);
    }

    private void setClickListeners()
    {
        // findViewById returns null for views absent from the layout, so delete, edit and share
        // are wired only when present, while save and cancel are always wired.
        if(deleteButton!=null)
            deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if(editButton!=null)
            editButton.setOnClickListener(this);
        if(shareButton!=null)
            shareButton.setOnClickListener(this);
    }

    private void showSharePopup()
    {
        // The dialog receives the stored ids as strings together with the full BookGroup list,
        // anchored to the share button.
        ArrayList items = buildGroupList();
        groupDialog = new AnnotationGroupsDialog(this,this,shareButton,items,groups);
        groupDialog.showAt(null,56);
    }

    private void onEditPressed()
    {
        setEditMode();
    }

    private ArrayList buildGroupList()
    {
        ArrayList items = new ArrayList();
        // Entries whose getString throws are logged and left out, so the list can be shorter than
        // the array.
        for (int i = 0; i < groupIds.length(); i++)
        {
            try
            {
                String str = groupIds.getString(i);
                items.add(str);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return items;
    }

    private void showDeleteDialog()
    {
        String message = this.getResources().getString(R.string.DELETE_ANNOTATION);
        // A missing "type" key leaves the type empty.
        String type = "";
        try
        {
            type = annotationData.getString("type");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // For "voice" the localized voice label replaces the raw type.
        if(type.equals("voice"))
            type = getString(R.string.ADD_VOICE_ANNOTATION );
        // Every occurrence of the "annotation" word in the prompt is swapped for the type, so a
        // "note" annotation shows "note" in that place.
        message = message.replace(getResources().getString(R.string.annotation), type);
        new AlertDialog.Builder(this).setMessage(message).setTitle(this.getResources().getString(R.string.DELETE_ANNOTATION_TITLE))
                .setPositiveButton(R.string.delete, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.cancel, new CloseDialogListener(this)).show();
    }


    /**
     * Returns the titles of the BookGroups whose id appears in groups2, comparing every id against
     * every group; an id listed twice yields its title twice, and a null group list yields an
     * empty list.
     */
    private ArrayList findGroupNames(JSONArray groups2)
    {
        String groupID = "";
        ArrayList str = new ArrayList();

        if(groups != null)
        {
            for (int i = 0; i < groups2.length(); i++)
            {
                for (int j = 0; j < groups.size(); j++)
                {
                    BookGroup grp = (BookGroup) groups.get(j);
                    String grpid = grp.getGroupId();
                    try
                    {
                        groupID = (String) groups2.get(i);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (grpid.equals(groupID))
                    {
                        str.add(grp.getTitle());
                    }
                }

            }
        }

        return str;
    }

    /**
     * Keeps the preview and edit avatars showing the same image.
     */
    private void setUserImage(int src)
    {
        userImage.setImageResource(src);
        userImageEdit.setImageResource(src);
    }

    /**
     * Stores the new id array and refreshes both counts with the same minus-one rule as
     * updateHeader. It then passes the annotation and the ids to presenter.loadAnnotations.
     */
    void onGroupsChanged(JSONArray current)
    {
        groupDialog = null;
        groupIds = current;

        int n = groupIds.length() - 1;
        String message1 = this.getResources().getString(R.string.groups);
        groupsText.setText(n + " " + message1);
        groupsEditText.setText(n + " " + message1);

         this.presenter.loadAnnotations(annotationData, groupIds);
    }

    /**
     * A null result changes nothing, and parse failures are only logged. If the JSON itself is
     * invalid, no field changes. If a later key has the wrong type, the keys read before it keep
     * their new values.
     */
    private void loadData(String result)
    {
        if(result!=null)
        {
            try
            {
                annotationData = new JSONObject(result);
                // Each key is optional; an absent key leaves its field at the current value.
                if(annotationData.has("groups"))
                    groupIds = annotationData.getJSONArray("groups");
                if(annotationData.has("readOnly"))
                    readOnly =  annotationData.getBoolean("readOnly");
                if(annotationData.has("launchedFromPage"))
                    launchedFromPage =  annotationData.getBoolean("launchedFromPage");
                if(annotationData.has("ownerName"))
                    ownerName = annotationData.getString("ownerName");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads the given annotation data, refreshes the header and switches to preview mode.
     */

    public void onDataReceived(String result)
    {
        // Parsing must come before the header refresh, which reads ownerName and groupIds.
        loadData(result);
        updateHeader();
        setPreviewMode();
    }

    /*
     * Dims and disables / restores and enables the given view
     */

    public void disableView(View view)
    {
        view.setAlpha(.5f);
        view.setEnabled(false);
    }
    public void enableView(View view)
    {
        view.setAlpha(1.0f);
        view.setEnabled(true);
    }

    /**
     * Slides the current page down to return to the previous page.
     */
    public void showPreviousPage()
    {
        viewFlipper.setInAnimation(this, R.anim.no_slide);
        viewFlipper.setOutAnimation(this, R.anim.slide_down);
        viewFlipper.showPrevious();
    }

    /**
     * Slides the next page up over the current one; setEditMode calls it only when leaving
     * preview.
     */
    private void showEditPage()
    {
        viewFlipper.setInAnimation(this, R.anim.slide_up);
        viewFlipper.setOutAnimation(this, R.anim.no_slide);
        viewFlipper.showNext();
    }

    /**
     * The command is registered first, then the notification carrying this activity is sent under
     * the same name; onDestroy removes the command again.
     */
    private void registerEventHandler()
    {
        AnnotationPlugin plugin = new AnnotationPlugin();
        eventBus = AppFacade.getInstance();
        eventBus.registerCommand("INITIALIZE_ANNOTATION_VIEW", plugin);
        eventBus.sendNotification("INITIALIZE_ANNOTATION_VIEW", this);
    }

    ;

    /**
     * Dispatches on the current mode string; any other value leaves the views unchanged.
     */
    public void applyMode()
    {
        if (mode.equals("create"))
        {
            setupCreateMode();
        }
        else if (mode.equals("preview"))
        {
            setPreviewMode();
        }
        else if (mode.equals("edit"))
        {
            setEditMode();
        }
        else if (mode.equals("readOnly"))
        {
            setReadOnlyMode();
        }
    }

    /**
     * Hides the user info block on the edit page without flipping pages; mode remains "create".
     */
    public void setupCreateMode()
    {
        userInfoEdit.setVisibility(View.GONE);
        onModeChanged("create");
    }

    /**
     * Flips back and switches to "preview" only from edit or create; in any other mode the page
     * stays and only button visibility is updated.
     */
    public void setPreviewMode()
    {
        if (mode.equals("edit") || mode.equals("create"))
        {
            showPreviousPage();
            mode = "preview";
        }
        deleteButton.setVisibility(View.VISIBLE);
        // Outside endpoint "2", sharing and the group count are hidden.
        if(!AppState.endpoint.equals("2"))
        {
            shareButton.setVisibility(View.GONE);
            groupsText.setVisibility(View.GONE);
        }

        editButton.setVisibility(View.VISIBLE);
        onModeChanged("preview");
    }

    /**
     * Flips to the edit page and sets mode to "edit" only from preview; from create, both the page
     * and the mode string stay as they are.
     */
    public void setEditMode()
    {
        if (mode.equals("preview"))
        {
            showEditPage();
            mode = "edit";

        }
        userInfoEdit.setVisibility(View.VISIBLE);
        disableView(saveButton);
        onModeChanged("edit");
        if(!AppState.endpoint.equals("2"))
        {
            groupsText.setVisibility(View.GONE);
            groupsEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every action and the group count and forces the teacher icon; the mode string is not
     * changed here.
     */
    public void setReadOnlyMode()
    {
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        onModeChanged("readOnly");
        groupsText.setVisibility(View.GONE);
        setUserImage(R.drawable.ic_teacher);
    }

    /*
     * This method is to close the keypad
     */

    public void hideKeyboard()
    {
        View active = getCurrentFocus();
        if (active != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(active.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Back takes the same path as the cancel buttons, so in edit or create it cancels the edit
     * instead of closing.
     */
    @Override
    public void onBackPressed()
    {
        onCancelPressed();
    }
    @Override
    public void onClick(View view)
    {
        // Both cancel buttons share one handler.
        switch (view.getId())
        {
            case R.id.btn_cancel:
            case R.id.btn_cancel_edt:
                onCancelPressed();
                break;
            case R.id.btn_save:
                onSavePressed();
                break;
            case R.id.btnEdit:
                onEditPressed();
                break;
            case R.id.btnDeleteAnnotation:
                onDeletePressed();
                break;
            case R.id.btnShare:
                showSharePopup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to the window.
        this.setTheme(R.style.BaseStyle);
        super.onCreate(savedInstanceState);
        // Touches outside the window do not finish the activity.
        this.setFinishOnTouchOutside(false);
        viewFlipper = findViewById(R.id.view_flipper);
        editWrapper = findViewById(R.id.editWraper);
        // With false, the flipper measures only the visible page, so its size follows the current
        // page.
        viewFlipper.setMeasureAllChildren(false);
        extras = getIntent().getExtras();
        mode = extras.getString("mode");
        initialMode = mode;
        previewEnabled = getResources().getBoolean(R.bool.annotationCreatePreview);
        // After recreation, saved state takes precedence over the intent extra.
        String data = savedInstanceState!=null? savedInstanceState.getString("data"): extras.getString("data");
        loadData(data);
        registerEventHandler();
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaches the presenter and removes the command registered in onCreate.
        this.presenter.attach(null);
        eventBus.removeCommand("INITIALIZE_ANNOTATION_VIEW");
    }

    /**
     * Called whenever the mode changes; subclasses may override it
     */

    protected void onModeChanged(String mode)
    {

    }

    /**
     * Common method to close the activity with cancel
     */

    public void closeWithCancel()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("actionType", "Cancel");
        this.finishWithResult(resultIntent);
        // The presenter is detached after finish(), which only schedules the activity's end.
        this.presenter.attach(null);
    }

    /**
     * Shows a Alert Dailog to confirm if the user wants to discard changes or not
     */

    public void showDiscardDialog()
    {
        String message = this.getResources().getString(R.string.SAVE_ALERT);
        String discardchanges = this.getResources().getString(R.string.DISCARD_CHANGES);
        new AlertDialog.Builder(this).setMessage(message).setTitle(discardchanges)
                .setNegativeButton(R.string.CANCEL, new CancelDialogListener(this))
                .setPositiveButton(R.string.DISCARD, new ConfirmDialogListener(this)).show();
    }

    /**
     * When delete button is pressed in preview mode
     */

    public void onDeletePressed()
    {
       this.showDeleteDialog();
    };

    /**
     * Sends the event and object asynchronously as an "update" request.
     */
    public void updateAnnotation(String event,JSONObject object)
    {
     this.presenter.sendRequestAsync(event,object,"update");
    }

    /**
     * Empty by default; subclasses override it.
     */
    public void onSaveComplete()
    {

    }

    /**
     * The mediator must be an AnnotationsMediator or the cast throws; attach(this) links the
     * presenter back to this screen.
     */
    @Override
    public void attachMediator(d mediator)
    {
        this.presenter = (AnnotationsMediator)mediator;
        this.presenter.attach(this);
    }

    /**
     * Only actionType "save" is handled: the "data" extra is parsed and its "type" field becomes
     * the event of a synchronous "create" request. Any exception, including one from a missing
     * actionType, is logged and nothing is sent.
     */
    public void saveFromIntent(Intent data)
    {
        Bundle extras = data.getExtras();
        String type = extras.getString("actionType");
        JSONObject payload = new JSONObject();
        String event = "";
        try
        {
            if (type.equals("save"))
            {
                String str = extras.getString("data");
                payload = new JSONObject(str);
                event = payload.getString("type");
                this.presenter.sendRequest(event,payload,"create");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The result code is RESULT_CANCELED whatever the intent holds, so the outcome travels only in
     * its extras, such as actionType. groupIds is null from here on.
     */
    public void finishWithResult(Intent resultIntent)
    {
        editor = null;
        groupIds = null;
        setResult(RESULT_CANCELED,resultIntent);
        finish();
    }


}
