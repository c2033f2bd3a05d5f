/*
 * Renders one book row that stays in sync with its Book by observing it. BookAdapter.getView calls
 * setBook to find the child views and tag the row with the book id, then bind to fill title,
 * author, expiry, cover and badges, and then handleDownloadStatus. A book id of "0" instead turns
 * the row into a grey borrow placeholder. Later observer events reload the cover, redraw the
 * overlay and progress, or refresh badges. Most view changes are posted through the adapter's
 * context cast to Activity, so that context must be an Activity.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.customviews.ProgressButton;
import com.taldatra.event.EventMessage;
import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.Subscription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import vn.icp.ebook365.R;

class BookItemView extends RelativeLayout implements Observer {

	ProgressButton progressButton;
	ImageView moreButton;
	RelativeLayout progressLayout;
	TextView bookIdView;
	TextView cancelButton;
	ImageView tagImage;
	ImageView sampleTagImage;
	ImageView subscriptionImage;
	ImageView coverImage;
	TextView titleView;
	TextView borrowView;
	TextView authorView;
	TextView expiryView;
	View backgroundView;
	FrameLayout imageLayout= null;
	RelativeLayout moreLayout= null;
	RelativeLayout listLayout= null;
	RelativeLayout gridLayout= null;
	
	/**
	 * Book set by setBook; bind registers the row on it and unobserve removes it.
	 */
	Book book;
	final BookAdapter adapter;
	public BookItemView(BookAdapter adapter, Context context,ViewGroup parent) {
		super(context);
		this.adapter = adapter;
		int layout;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		layout = adapter.layoutId;
		inflater.inflate(layout, this);
		unobserve();
    }
	/**
	 * Builds the label as the expired or expires-on string, picked by comparing with now, then a
	 * space and the date as day, short month and year in the default locale; a null date yields an
	 * empty string.
	 */
	private String formatExpiryDate(Date expiryDate) {
		String dateString = "";
		Date currentDate = new Date();
		String expireStr = "";
		boolean isExpired = expiryDate != null && expiryDate.before(currentDate);
		if(isExpired) {
			expireStr = getResources().getString(R.string.expiredOn);
		} else {
			expireStr = getResources().getString(R.string.expiresOn);
		}
		if(expiryDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
			 dateString = sdf.format(expiryDate);
			 dateString = expireStr + " " + dateString;
		}
		 return dateString;
	}
	/**
	 * Runs once per new row, from setBook. It resets the cover to the loading placeholder on a
	 * transparent background, hides the sample badge until updateStatusBadges shows it, and raises
	 * the progress overlay above its siblings.
	 */
	private void findViews(String bookId) {
		coverImage = (ImageView) findViewById(R.id.item_image);
		coverImage.setImageResource(R.drawable.loader_img);
		coverImage.setBackgroundColor(adapter.context.getResources().getColor(R.color.transparent));
		titleView = (TextView) findViewById(R.id.txtbookname);
		authorView = (TextView) findViewById(R.id.txtbookauthor);
		expiryView = (TextView) findViewById(R.id.txtExpiryDate);
		moreButton = (ImageView) findViewById(R.id.img_popupwindow);
		bookIdView = (TextView) findViewById(R.id.txt_grid_bookid);
		progressButton = (ProgressButton) findViewById(R.id.progressBarListView);
		progressLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		backgroundView = (View) findViewById(R.id.viewBackground);
		cancelButton = (TextView) findViewById(R.id.txtCancel);
		tagImage = (ImageView) findViewById(R.id.img_tag);
		sampleTagImage =(ImageView)findViewById(R.id.sample_book_tag);
		subscriptionImage  = (ImageView) findViewById(R.id.subscription_tag);
		borrowView =(TextView)findViewById(R.id.txtBorrowBooks);
		imageLayout =(FrameLayout) findViewById(R.id.item_image_layout);
		moreLayout = (RelativeLayout)findViewById(R.id.layout_more_popup);
		listLayout =(RelativeLayout)findViewById(R.id.rl_list_adapter);
		gridLayout = (RelativeLayout)findViewById(R.id.grid_layout);
		Resources resources =  adapter.context.getResources();
				
			sampleTagImage.setVisibility(View.GONE);
		progressLayout.bringToFront();
	}
	
	/**
	 * Text fields are filled on the UI thread, while the click listeners and the cover tag, which
	 * holds the book id, are set at once on the calling thread.
	 */
	private void bindDetails(Book book) {
		final String bookId = book.getBookId();
		final String title = book.getTitle();
		final String author = book.getAuthor();
		Subscription sub = book.findSubscription(adapter.sourceType);
		String since;
		since = sub != null ? sub.getStartDate() : "";
		// Date.getYear counts from 1900, which cancels out in the difference taken below.
		final int subYear = AppUtils.getInstance().parseDate(since).getYear();
		((Activity) adapter.context).runOnUiThread(new Runnable() { // Update UI on Main Thread
			public void run() {
				if (titleView != null){
					titleView.setText(title);
				}
				if (authorView != null){
					authorView.setText(author);
				}
				if (expiryView != null && !adapter.sourceType.equals("library")){
					String expDate = getExpiryDate();
					Date date = AppUtils.getInstance().parseDate(expDate);
					String dateString = formatExpiryDate(date);
					int subExpiry = date.getYear();
					// For organization rows a span over 50 years hides the label, e.g. start 2020
					// and expiry 2075 give 55; a date string containing 2599 is hidden for every
					// source.
					if((subExpiry - subYear >50 ) && adapter.sourceType.equals("organization"))
						expiryView.setVisibility(View.GONE);
					else if(dateString.contains("2599"))
						expiryView.setVisibility(View.GONE);
					else{
						expiryView.setVisibility(View.VISIBLE);
						expiryView.setText(dateString);
					}
				}
				if (bookIdView != null){
					bookIdView.setText(title);
				}
			}
		});
		// Both buttons report to BookAdapter.onItemClick through the adapter's single listener,
		// and the tags from setBook carry the book id.
		moreButton.setOnClickListener(adapter.clickListener);
		cancelButton.setOnClickListener(adapter.clickListener);
		coverImage.setTag(bookId);
	}	
	private void setOverlayVisibility(Integer visibility) {
		Integer presentVisibility = progressLayout.getVisibility();
		final Integer visibility2 = visibility;
		((Activity) adapter.context).runOnUiThread(new Runnable() {
			public void run() {
				progressLayout.setVisibility(visibility2);
				backgroundView.setVisibility(visibility2);
			}
		});
	}
		/**
		 * Placeholder for book id "0". It hides the cover, text, badges and progress, shows the
		 * borrow label tagged with the book id for the shared click listener, and paints grey
		 * fills and dotted borders on whichever layouts exist.
		 */
		private void showRestrictedState() {
			((Activity) adapter.context).runOnUiThread(new Runnable() {
				public void run() {
					if(coverImage != null){
						coverImage.setVisibility(View.GONE);
					}
					if (authorView != null) {
						authorView.setVisibility(View.GONE);
					}
					if (expiryView != null) {
						expiryView.setVisibility(View.GONE);
					}
					if (moreButton != null) {
						moreButton.setVisibility(View.INVISIBLE);
					}
					if (progressButton != null) {
						progressButton.setVisibility(View.GONE);
					}
					if (subscriptionImage != null) {
						subscriptionImage.setVisibility(View.GONE);
					}
					if(progressLayout != null){
						progressLayout.setVisibility(View.GONE);
					}
					if(cancelButton != null){
						cancelButton.setVisibility(View.GONE);
					}
					if(tagImage != null){
						tagImage.setVisibility(View.GONE);
					}
					if (titleView != null) {
						titleView.setVisibility(View.GONE);
					}
					borrowView.setVisibility(View.VISIBLE);
					borrowView.setOnClickListener(adapter.clickListener);
					borrowView.setTag(book.getBookId());
					borrowView.setTextColor(Color.rgb(126, 126, 127));
					if(imageLayout!=null &moreLayout!=null)
					{
					imageLayout.setBackgroundColor(Color.rgb(234,234,234));
					moreLayout.setBackgroundColor(Color.rgb(234,234,234));
					gridLayout.setBackgroundColor(Color.rgb(234,234,234));
					}
					if(moreLayout != null)
					{
					 
						 
					}
					if(listLayout!=null )
					{
					  listLayout.setBackgroundColor(Color.rgb(234,234,234));
				      listLayout.setBackgroundResource(R.drawable.dotted_border);
					}
					if(gridLayout!=null )
					{
					  gridLayout.setBackgroundResource(R.drawable.dotted_border);
					}
				}
			});
			 
		}
		/**
		 * Queues the overlay as visible and then the new progress value, in that order, on the UI
		 * thread.
		 */
		private void updateProgress(Integer bookStatus) {
			setOverlayVisibility(View.VISIBLE);
			final Integer bookStatus2 = bookStatus;
			((Activity) adapter.context).runOnUiThread(new Runnable() {
				public void run() {
					progressButton.setProgress(bookStatus2);
				}
			});
		}
		/**
		 * Any status other than those badged posts a null drawable, which clears the tag image;
		 * the subscription badges are then refreshed as well.
		 */
		private void updateReadBadge() {
			Integer downloadStatus = book.getDownloadStatus();
			Drawable drawable = null;
			Resources resources =  adapter.context.getResources();
			// Only statuses 0 and 4 show the download badge
			switch (downloadStatus) {
				case -1:
					break;
				case 0:
				case 4:
					drawable = resources.getDrawable(R.drawable.ic_download_badge);
					break;
				default:
					break;
			}
			final Drawable drawable2 = drawable;
			((Activity) adapter.context).runOnUiThread(new Runnable() {
				public void run() {
					tagImage.setImageDrawable(drawable2);
				}
			});
			updateStatusBadges();
		}	
		/**
		 * The switch unboxes the Integer, so null throws. For -1, 0, 1 and 4 the overlay is queued
		 * hidden after updateProgress queued it visible, so it ends hidden with the progress set.
		 * Status 2 shows the overlay with no progress update, 3 shows overlay and progress, and
		 * other values change nothing.
		 */
		final void handleDownloadStatus(Integer downloadStatus) {
		switch (downloadStatus) {
			case -1:
			case 0:
			case 4:
			case 1: 
				updateProgress(book.getDownloadProgress());
				setOverlayVisibility(View.GONE);
				updateReadBadge();
				break;			
			case 2:
				setOverlayVisibility(View.VISIBLE);
				updateReadBadge();
				break;
			case 3:
				updateProgress(book.getDownloadProgress());
				break;
			default:
				break;
		}
	}	
		private void updateStatusBadges() {
			final String bookStatus = getStatus();
			Resources resources =  adapter.context.getResources();
			final Drawable drawable;
			if (bookStatus.equals("revokedBook"))
				drawable =  resources.getDrawable(R.drawable.revoked_badge);
			else if (bookStatus.equals("expired"))
				drawable =  resources.getDrawable(R.drawable.expired_badge);
			else if (bookStatus.equals("outdated"))
				drawable =  resources.getDrawable(R.drawable.outdated_badge);
			else
				drawable = null;
			((Activity) adapter.context).runOnUiThread(new Runnable() {
				public void run() {
					subscriptionImage.setImageDrawable(drawable);
				}
			});
			// The sample badge appears only for portal rows of sample books; its visibility is set
			// directly and its drawable on the UI thread.
			if ( adapter.sourceType.equals("portal") && book.isSampleBook() ) {
				 sampleTagImage.setVisibility(View.VISIBLE);
				final Drawable sampleDrawable = resources.getDrawable(R.drawable.badge_sample);
				((Activity) adapter.context).runOnUiThread(new Runnable() {
					public void run() {
						sampleTagImage.setImageDrawable(sampleDrawable);						
					}
				});
			}
		}
		/**
		 * Returns the expiry of the first subscription whose type equals the adapter's source
		 * type, or an empty string if none matches.
		 */
		final String getExpiryDate() {
			ArrayList subscriptions = book.getSubscriptions();
			for (int i = 0; i < subscriptions.size(); i++) {
				Subscription subscription = (Subscription) subscriptions.get(i);
				if (subscription.getType().equals(adapter.sourceType)) {
					return (String) subscription.getExpiry();
				}
			}
			return (String) "";
		}
		
		/**
		 * Picks one status by priority: a book status of 3 means revoked, then an expired
		 * subscription of the source type means expired, then an update-required type of 1 or 2
		 * means outdated, otherwise empty. With no subscription list the result is empty even when
		 * an update is required.
		 */
		private String getStatus() {
			String subscriptionStatus = "";
			int bookStatus = book.getBookStatus();
			if (bookStatus == 3) {
				return "revokedBook";
			}
			ArrayList subscriptions = book.getSubscriptions();
			if (subscriptions != null) {
				for (int i = 0; i < subscriptions.size(); i++) {
					Subscription subscription = (Subscription) subscriptions.get(i);
					if (subscription.getType().equals(adapter.sourceType)) {
						if (subscription.getStatus().equals("expired")) {
							subscriptionStatus = "expired";
							return subscriptionStatus;
						}
					}					
				}
				int updateRequiredOnType = book.getUpdateRequiredOnType();
				if (updateRequiredOnType == 1 || updateRequiredOnType == 2) {
					subscriptionStatus = "outdated";
				} 
				return subscriptionStatus;
			}
			return subscriptionStatus;
		}	
	
	public void loadCover() {
		String cover = book.getCover().toLowerCase();
		if (cover.indexOf("http://") != -1 || cover.indexOf("https://") != -1) {
			adapter.onTagSelected(book.getBookId());
		}else{
			int width = adapter.context.getResources().getDimensionPixelSize(R.dimen.library_grid_width);
			int height = adapter.context.getResources().getDimensionPixelSize(R.dimen.library_grid_height);
			final Bitmap bitmap = adapter.imageLoader.decodeSampledBitmap(book.getCover(),adapter.context, R.drawable.no_cover, width, height);
			((Activity) adapter.context).runOnUiThread(new Runnable() {		
				public void run() {
		 			coverImage.setImageBitmap(bitmap);
				}
			});
		}
	}
	
	/**
	 * The row tag, the book id, is what BookAdapter.getView compares to decide on reuse; the more
	 * and cancel buttons get prefixed tags carrying the same id.
	 */
	public void setBook(Book book, boolean initViews) {
		this.book = book;
		final String bookId = book.getBookId();
		if (initViews)
			findViews(bookId);
		setTag(bookId);
		if (moreButton != null)
			moreButton.setTag("moreBtn_" + bookId);
		cancelButton.setTag("cancelBtn_" + bookId);
	}
	/**
	 * For a real id, registers on the book, which java.util.Observable does not duplicate when
	 * bind repeats, then fills details, hides the overlay, loads the cover and refreshes badges;
	 * id "0" shows the placeholder without observing.
	 */
	public void bind(Book book) {
		if (!book.getBookId().equals("0")) {
			this.book.addObserver(this);
			bindDetails(book);	
			setOverlayVisibility(View.GONE);			
            loadCover();
            updateReadBadge();
		} else {
			showRestrictedState();
		}
	}
	public void onStatusChanged(Integer downloadStatus) {
	}
	/**
	 * Detaches the row from its current book so a replaced row stops reacting to it; does nothing
	 * before setBook.
	 */
	public void unobserve() {
		if (book != null)
			book.deleteObserver(this);
	}
    /**
     * Event data must be an EventMessage. A downloaded cover reloads the cover; a download-status
     * change redraws the row and then calls the subclass hook; a read-status change refreshes
     * badges; other types are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
		EventMessage eventMessage = (EventMessage)data;
		String id = eventMessage.type;
		if (id.equals("coverImageDownloaded")) {
			 loadCover();
		}	
		else if (id.equals("downloadStatusChanged")) {
			Integer downloadStatus = (Integer)eventMessage.data;	
			handleDownloadStatus(downloadStatus);
			onStatusChanged(downloadStatus);
		}
		else if (id.equals("READ_STATUS_CHANGED")) {
			updateReadBadge();
		}
	}	
}
