/*
 * Shows one book's detail page. onCreateView reads a Book and a status string from the fragment
 * arguments, binds the views, fills in the metadata and builds an enrichment summary grid. It then
 * applies the book's stored download state. The hosting ActivityOverview is captured in
 * onCreateView and is used for cover loading, strings, the adapter and UI-thread posting, and most
 * methods use it without a null check. Download updates go through runOnUiThread using
 * ProgressRunnable, VisibilityRunnable and ChapterTitleUpdater, which reach back into the
 * package-visible readButton, progressButton and progressLayout fields. showEnrichment and
 * updateDownloadState are the public entry points for later refreshes.
 */
package com.tordenex.overview.tabs;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.customviews.ExpandableTextView;
import com.taldatra.customviews.ProgressButton;
import com.taldatra.util.AppUtils;
import com.tordenex.adapter.EnrichmentTypeAdapter;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class OverviewFragment extends Fragment {
    private ImageView coverView;
    Button readButton;
    private ExpandableTextView descriptionView;
    private TextView publisherView;
    private TextView copyrightView;
    private TextView pagesView;
    private TextView pagesTitleView;
    private TextView isbnView;
    private TextView authorView;
    ProgressButton progressButton;
    RelativeLayout progressLayout;
    private TextView cancelView;
    private TextView statusView;
    private Book book;
    private RelativeLayout enrichmentDetailLayout;
    /**
     * Holds display strings, each a count followed by a localized type label. It is recreated on
     * each updateEnrichment call that finds data.
     */
    private ArrayList enrichmentItems;
    private GridView enrichmentGrid;
    private TextView copyrightTitleView;
    /**
     * Set in onCreateView and null before then, so getStringById and the async helpers only work
     * after the view has been created.
     */
    ActivityOverview activity;
    /**
     * Replaced in onCreateView by the bookStatus argument; bindViews compares it against
     * revokedBook, expired and outdated to pick the banner.
     */
    private String bookStatus = "";

    /**
     * Shared by readButton and cancelView; OverviewClickListener tells the two apart by view id.
     */
    View.OnClickListener clickListener = new OverviewClickListener(this);

    /**
     * Fills the enrichment grid when the book has at least one content item or annotation, and
     * otherwise hides the whole enrichment section. It never makes the section visible itself;
     * showEnrichment does that before calling here.
     */
    private void updateEnrichment() {
        ArrayList enrichData = book.getEnrichmentData();
        ArrayList annotations = book.getAnnotations();

        // if book has some enrich data or some annoations are present
        // then show enrichment in grid view
        if ((enrichData != null && enrichData.size() > 0)
                || (annotations != null && annotations.size() > 0)) {
            // A new list on every call, so repeated refreshes do not pile up duplicate summary
            // lines.
            enrichmentItems = new ArrayList();
            buildEnrichmentSummary(enrichData, annotations);


            EnrichmentTypeAdapter enrichmentTypeAdapter = new EnrichmentTypeAdapter(
                    activity, R.layout.adapter_overview_enrichment,
                    enrichmentItems);

            enrichmentGrid.setAdapter(enrichmentTypeAdapter);

            // updating grid view height by calculating it
            int enrichItemsSize = enrichmentTypeAdapter.getCount();

            // Above five lines, the value passed is half the count rounded up, which suits a
            // two-column grid. For example, 7 items give ceil(3.5) = 4 and 6 give 3. Five or fewer
            // pass the count itself. buildEnrichmentSummary adds at most eight lines, so the value
            // stays between 1 and 5.
            if (enrichItemsSize > 5) {
                int height = (int) Math.ceil(enrichItemsSize / 2.0);
                AppUtils.getInstance().setGridViewHeight(enrichmentGrid, height);
            } else {
                AppUtils.getInstance().setGridViewHeight(enrichmentGrid, enrichItemsSize);
            }

            enrichmentTypeAdapter.notifyDataSetChanged();

        } else {
            enrichmentDetailLayout.setVisibility(View.GONE);
        }
    }


    private void bindBookDetails() {

        String author = book.getAuthor();


        if (null != author && !author.equals("")) {
            author = "by " + author;
        }

        String description = book.getDescription();
        if (null == description || description.isEmpty()) {
            description = getString(R.string.DESCRIPTION_NOT_AVAILABLE);
        }

        descriptionView.setText(description);
        publisherView.setText(book.getPublisher());

        String copyright = book.getCopyright();
        if (null != copyright && !copyright.equals("")) {
            setCopyrightVisibility(View.VISIBLE);
            copyrightView.setText(book.getCopyright());
        } else {
            setCopyrightVisibility(View.GONE);
        }
        updatePagesVisibility();
        isbnView.setText(book.getIsbn());
        authorView.setText(author);
    }

    /**
     * The page count and its title are shown together only for a positive count; zero or a
     * negative count hides both.
     */
    private void updatePagesVisibility(){
        int totalPages = book.getPages();
        if (totalPages > 0) {
            pagesView.setVisibility(View.VISIBLE);
            pagesTitleView.setVisibility(View.VISIBLE);
            pagesView.setText(String.valueOf(totalPages));
        } else {
            pagesView.setVisibility(View.GONE);
            pagesTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view, loads the cover through the activity at the resource-defined
     * size, attaches the click listener and shows the status banner for revoked, expired or
     * outdated books. It must run before any method that reads these fields.
     */
    private void bindViews(View v) {

        coverView = (ImageView) v.findViewById(R.id.img_book_cover);
        readButton = (Button) v.findViewById(R.id.btn_read);
        descriptionView = (ExpandableTextView) v.findViewById(R.id.txt_desc);
        publisherView = (TextView) v.findViewById(R.id.txt_publisher);
        copyrightView = (TextView) v.findViewById(R.id.txt_copyright);
        pagesView = (TextView) v.findViewById(R.id.txt_pages);
        pagesTitleView =(TextView) v.findViewById(R.id.txt_pages_title);
        isbnView = (TextView) v.findViewById(R.id.txt_isbn);
        authorView = (TextView) v.findViewById(R.id.txt_author);
        enrichmentDetailLayout = (RelativeLayout) v
                .findViewById(R.id.rl_enrichment_detail_overview);
        enrichmentGrid = (GridView) v.findViewById(R.id.gridViewEnrichment);
        progressButton = (ProgressButton) v.findViewById(R.id.progressBarOverview);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressBarLayout);
        cancelView = (TextView) v.findViewById(R.id.txtCancel);
        copyrightTitleView=(TextView) v.findViewById(R.id.txt_copyright_title);

        statusView = (TextView) v.findViewById(R.id.txt_book_status);
        ImageView sampleBookTagView = (ImageView)v.findViewById(R.id.sample_book_tag);

        // Pixel sizes are taken from dimension resources, so the requested cover size follows the
        // screen density.
        int width = getResources().getDimensionPixelSize(R.dimen.overview_cover_width);
        int height = getResources().getDimensionPixelSize(R.dimen.overview_cover_height);

        activity.loadCover(coverView, width, height);

        // Guarded because findViewById returns null when the id is not in the inflated layout.
        if (null != readButton)
            readButton.setOnClickListener(clickListener);

        if (null != cancelView)
            cancelView.setOnClickListener(clickListener);

        // An outdated book gets its banner only when this value is not -1.
        int updateRequiredOn = book.getUpdateRequiredOnType();


        // Show Status message for expired, revoked and outdated books
        if(bookStatus.equals("revokedBook")){
            statusView.setVisibility(View.VISIBLE);
            String message = book.getRevokeMessage();

            // An empty revoke message keeps the banner's layout text, but the banner is still made
            // visible.
            if(!message.equals("")){
                statusView.setText(message);
            }

        } else if(bookStatus.equals("expired")){
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.subscriptionExpired);
            statusView.setBackgroundColor(getResources().getColor(R.color.orange));

        } else if(bookStatus.equals("outdated") && updateRequiredOn != -1){
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.versionOutdated);
            statusView.setBackgroundColor(Color.rgb(187, 53, 106));


        }

        // Auto-unboxed in the condition below. The tag is only ever made visible here and is never
        // hidden.
        Boolean isSample = book.isSampleBook();
        if(sampleBookTagView != null && isSample){
            sampleBookTagView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Queues the progress layout as visible, then queues the progress value for the button.
     * runOnUiThread either runs each task at once on the UI thread or posts it, so the two apply
     * in call order.
     */
    private void setProgressAsync(Integer progress) {
        setStatusVisibilityAsync(View.VISIBLE);
        activity.runOnUiThread(new ProgressRunnable(this, progress));
    }

    /**
     * Returns early when there is no button or it already shows this title, so repeated state
     * updates do not post identical text. The current text is read on the calling thread.
     */
    private void setReadButtonTextAsync(final String title) {
        if (null == readButton || readButton.getText().toString().equals(title))
            return;
        activity.runOnUiThread(new ChapterTitleUpdater(this, title));
    }

    /**
     * Counts content items by their type string and counts every annotation as a quiz. It then
     * appends one line per non-zero category in a fixed order: images, audio, videos, galleries,
     * tips, quizzes, HTML, files. Type strings that match none of these are ignored. For example,
     * types image, image and video plus 3 annotations give three lines: 2 with the IMAGES string,
     * 1 with VIDEOS and 3 with QUIZZES_ENRICHMENT. enrichmentItems must already be initialised.
     */
    private void buildEnrichmentSummary(ArrayList enrichItem, ArrayList annotations) {

        int imageCount = 0;
        int audioCount = 0;
        int videoCount = 0;
        int galCount = 0;
        int tipCount = 0;
        int quizCount = 0;
        int fileCount = 0;
        int htmlCount = 0;

        if (enrichItem != null) {
            for (int index = 0; index < enrichItem.size(); index++) {
                ContentItem item = (ContentItem) enrichItem.get(index);
                String type = item.getType();

                // Type matching is exact and case-sensitive.
                if (type.equals("image")) {
                    imageCount++;
                } else if (type.equals("audio")) {
                    audioCount++;
                } else if (type.equals("video")) {
                    videoCount++;
                } else if (type.equals("gallery")) {
                    galCount++;
                } else if (type.equals("tip")) {
                    tipCount++;
                } else if (type.equals("file")) {
                    fileCount++;
                } else if (type.equals("html")) {
                    htmlCount++;
                }
            }
        }

        if (annotations != null) {
            // Each annotation counts as one quiz, whatever its contents.
            quizCount = annotations.size();
        }

        if (imageCount > 0) {
            enrichmentItems.add(imageCount + " "
                    + activity.getString(R.string.IMAGES));
        }

        if (audioCount > 0) {
            enrichmentItems.add(audioCount + " "
                    + activity.getString(R.string.AUDIOS));
        }

        if (videoCount > 0) {
            enrichmentItems.add(videoCount + " "
                    + activity.getString(R.string.VIDEOS));
        }

        if (galCount > 0) {
            enrichmentItems.add(galCount + " "
                    + activity.getString(R.string.GALLERIES));
        }

        if (tipCount > 0) {
            enrichmentItems.add(tipCount + " "
                    + activity.getString(R.string.TIPS));
        }

        if (quizCount > 0) {
            enrichmentItems
                    .add(quizCount
                            + " "
                            + activity.getString(R.string.QUIZZES_ENRICHMENT));
        }

        if (htmlCount > 0) {
            enrichmentItems.add(htmlCount + " "
                    + activity.getString(R.string.HTML));

        }

        if (fileCount > 0) {
            enrichmentItems.add(fileCount + " "
                    + activity.getString(R.string.FILES));

        }
    }

    /**
     * Reads the current visibility on the calling thread and passes both the old and new values to
     * VisibilityRunnable, which applies the new one only when it differs.
     */
    private void setStatusVisibilityAsync(final Integer status) {
        if (progressLayout != null) {
            final Integer prevStatus = progressLayout.getVisibility();

            activity.runOnUiThread(new VisibilityRunnable(this, prevStatus, status));
        }
    }

    private void setCopyrightVisibility(int visibility) {
        copyrightTitleView.setVisibility(visibility);
        copyrightView.setVisibility(visibility);
    }

    private String getStringById(int id) {
        Resources res = activity.getResources();
        return res.getString(id);
    }

    /**
     * Reveals the section and then rebuilds it; updateEnrichment hides it again if the book has no
     * enrichment items or annotations.
     */
    public void showEnrichment() {
        enrichmentDetailLayout.setVisibility(View.VISIBLE);
        updateEnrichment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here. book, bookStatus and activity must be set before bindViews, which
        // loads the cover through activity and reads bookStatus. The views must be bound before
        // the details and enrichment are filled in.
        book = (Book) getArguments().getSerializable(AppConstants.bookModelKey);
        bookStatus = (String) getArguments().getSerializable("bookStatus");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_overview, container, false);
        activity = (ActivityOverview) getActivity();
        bindViews(v);
        bindBookDetails();
        updateEnrichment();

        // Applies the book's stored download state once; later changes arrive through
        // updateDownloadState.
        int state = book.getDownloadStatus();
        int percentage = book.getDownloadProgress();

        updateDownloadState(state, percentage);

        return v;
    }

    /**
     * Maps a download state code to the read button text, the progress value and the progress
     * layout visibility. Codes -1, 0 and 4 show the download label, 1 shows read now, 2 shows the
     * layout with downloading text and ignores percentage, and 3 sets downloading text and
     * progress. Any other code changes nothing.
     */
    public void updateDownloadState(Integer state, int percentage) {
        switch (state) {
            case -1:
            case 0:
            case 4:
                setProgressAsync(percentage);
                setStatusVisibilityAsync(View.GONE);
                setReadButtonTextAsync(getStringById(R.string.DOWNLOAD_OVERVIEW));
                break;
            case 1:
                setProgressAsync(percentage);
                setStatusVisibilityAsync(View.GONE);
                setReadButtonTextAsync(getStringById(R.string.READ_NOW));
                break;
            case 2:
                setStatusVisibilityAsync(View.VISIBLE);
                setReadButtonTextAsync(getStringById(R.string.DOWNLOADING));
                break;
            case 3:
                setReadButtonTextAsync(getStringById(R.string.DOWNLOADING));
                setProgressAsync(percentage);
                break;
        }
    }

    /**
     * Controls the status banner, not the progress layout that setStatusVisibilityAsync handles,
     * and does nothing before bindViews has found the view.
     */
    public void setStatusVisibility(int visibility) {
        if (null != statusView) {
            statusView.setVisibility(visibility);
        }
    }

    /**
     * Three grid columns in landscape and two otherwise. onCreateView does not set a column count,
     * so the first count comes from the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enrichmentGrid.setNumColumns(3);
        } else {
            enrichmentGrid.setNumColumns(2);
        }
    }
}
