/*
 * List row for one downloadable content item, showing its type icon, title, size, indentation and
 * a download control that is either an icon or a progress bar. bind registers the row as an
 * Observer of the adapter's current item, looks up its views, fills them and hides the download
 * control. refreshState then shows the control that matches the item's download status. Status and
 * progress events from the item arrive through update. Every visual change is posted through
 * runOnUiThread so it runs on the UI thread, whichever thread sent the event.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.taldatra.customviews.ProgressButton;
import com.taldatra.util.AppUtils;

import java.util.Observable;
import java.util.Observer;

import vn.icp.ebook365.R;

/**
 * Row view of ContentItemAdapter that shows an enrichment item and observes its download state.
 */

class EnrichmentView extends RelativeLayout implements Observer {
    /**
     * The row reads the item, layout id, topic name and context from this adapter, so the
     * adapter's current item must be set before bind or refreshState is called.
     */
    final ContentItemAdapter owner;

    ImageView icon;
    TextView label;
    ProgressButton progressBar;
    TextView sizeText;
    TextView cancelText;
    RelativeLayout progressLayout;
    ImageView downloadIcon;

    public EnrichmentView(ContentItemAdapter adapter, Context context, ViewGroup root) {
        super(context);
        owner = adapter;
        // Inflate layout.
        Activity activity = (Activity) context;
        // Inflating with this view as root makes the layout's children this view's children.
        activity.getLayoutInflater().inflate(adapter.layoutResId, this);
        // Detaches from whatever item the adapter holds at construction time, so a new row
        // observes nothing until bind.
        unobserve();
    }

    final void bind() {
        owner.currentItem.addObserver(this);
        findViews();
        updateFromModel();
        // Hides both the progress layout and the download icon until refreshState or a status
        // event shows the right one.
        postDownloadState(View.GONE, View.GONE, 0);
        // The item id tags the row itself, and findViews puts the same id on the download icon and
        // the progress layout.
        setTag(owner.currentItem.getId());
    }

    final void refreshState() {
        // Items that cannot be downloaded keep the download control hidden.
        if (owner.currentItem.isDownloadable()) {
            int status = owner.currentItem.getDownloadStatus();
            applyDownloadStatus(status);
        }
        else {
            postDownloadState(View.GONE, View.GONE, R.drawable.ic_trash_disable);
        }
    }

    private void applyIndent(int indentLevel) {
        // The per-level dimension is added once to the icon's current left padding at any level
        // above zero. For example, a 16px level with 4px padding gives 20px for both level 1 and
        // level 3.
        if (indentLevel <= 0) return;
        int perLevel = getResources().getDimensionPixelSize(R.dimen.paddingEnrichmentLevel);
        int indentSize = perLevel + icon.getPaddingLeft();
        icon.setPadding(indentSize, 0, 0, 0);
    }

    private void applyDownloadStatus(Integer status) {
        // Each status code picks whether the progress bar or the icon is visible and which
        // drawable the icon shows; codes other than 0 to 3 change nothing. Codes 0 and 3 also
        // reset the progress to 0.
        switch (status) {
            case 0:
                postProgress(0);
                postDownloadState(View.GONE, View.VISIBLE, R.drawable.ic_enrich_download);
                break;
            case 1:
                postDownloadState(View.GONE, View.VISIBLE, R.drawable.ic_timmer_icon);
                break;
            case 2:
                postDownloadState(View.VISIBLE, View.GONE, R.drawable.ic_enrich_download);
                break;
            case 3:
                postProgress(0);
                postDownloadState(View.GONE, View.VISIBLE, R.drawable.ic_trash);
                break;
        }
    }

    private void updateFromModel() {
        String type = owner.currentItem.getType();
        String title = owner.currentItem.getTitle();
        int indentLevel = owner.currentItem.getLevel();
        int size = owner.currentItem.getFileSize();
        label.setText(title);
        setTypeIcon(type);
        // With no topic name, the icon's left padding is cleared before any indent is added.
        if (owner.topicName.equals("")) {
            icon.setPadding(0, icon.getPaddingTop(), icon.getPaddingRight(), icon.getPaddingBottom());
        }
        // A zero or negative size hides the size text. Otherwise AppUtils formats the size for
        // display.
        if (size <= 0) {
            sizeText.setVisibility(View.GONE);
        } else {
            String szStr = AppUtils.getInstance().formatFileSize(size);
            sizeText.setText("" + szStr);
        }
        applyIndent(indentLevel);
    }

    private void setTypeIcon(String type) {

        // Unknown types fall through to the generic file icon.
        if (type.equals("image")) {
            icon.setImageResource(R.drawable
                    .ic_image_icon);
        } else if (type.equals("audio")) {
            icon.setImageResource(R.drawable
                    .ic_audio_icon);
        } else if (type.equals("video")) {
            icon.setImageResource(R.drawable
                    .ic_video_icon);
        } else if (type.equals("tip")) {
            icon.setImageResource(R.drawable
                    .ic_tips_icon);
        } else if (type.equals("quiz")) {
            icon.setImageResource(R.drawable
                    .ic_quiz_icon_toc);
        } else if (type.equals("gallery")) {
            icon.setImageResource(R.drawable
                    .ic_ppt_icon);
        }
        else if (type.equals("html")) {
            icon.setImageResource(R.drawable
                    .ic_html_icon);
        } else if (type.equals("file")) {
            icon.setImageResource(R.drawable
                    .ic_file_icon);
        }
        // Icons for file types
        else if (type.equals("doc")) {
            icon.setImageResource(R.drawable
                    .ic_file_doc);
        } else if (type.equals("pdf")) {
            icon.setImageResource(R.drawable
                    .ic_file_pdf);
        } else if (type.equals("spreadsheet")) {
            icon.setImageResource(R.drawable
                    .ic_file_spreadsheet);
        } else {
            icon.setImageResource(R.drawable
                    .ic_file_other);
        }
    }

    private void postDownloadState(Integer progressVisibility, Integer downloadVisibility, int icon) {
        Activity activity = (Activity) owner.context;
        Runnable updater = new DownloadStatusUpdater(this,  icon, progressVisibility, downloadVisibility);
        // runOnUiThread runs the update at once on the UI thread and queues it from any other
        // thread, so Observer callbacks may call this from anywhere.
        activity.runOnUiThread(updater);
    }

    private void postProgress(Integer progress) {
        Activity activity = (Activity) owner.context;
        Runnable updater = new ProgressUpdater(this, progress);
        activity.runOnUiThread(updater);
    }

    private void updateProgress(int progress) {
        postProgress(progress);
    }

    private void findViews() {
        icon = (ImageView) findViewById(R.id.img_book_enrichment);
        label = (TextView) findViewById(R.id.txt_enrichment_listcontent);
        downloadIcon = (ImageView) findViewById(R.id.img_enrichment_download);
        downloadIcon.setTag(owner.currentItem.getId());
        progressBar = (ProgressButton) findViewById(R.id.progressBarEnrichment);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
        progressLayout.setTag(owner.currentItem.getId());
        cancelText = (TextView) findViewById(R.id.txtProgressCancel);
        sizeText = (TextView) findViewById(R.id.txt_download_size);
    }

    /**
     * Unobserve the observable.
     */
    public void unobserve() {
        // A null current item leaves nothing to detach from.
        if (owner.currentItem != null) {
            owner.currentItem.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an EventMessage. For both handled names its value must be an Integer, and
        // other names are ignored.
        EventMessage message = (EventMessage) data;
        String type = message.name;
        if (type.equals("assetDownloadStatusChanged")){
            int status = (Integer) message.value;
            applyDownloadStatus(status);
        } else if (type.equals("assetDownloadProgressChanged")) {
            int progress = (Integer) message.value;
            updateProgress(progress);
        }
    }
}
