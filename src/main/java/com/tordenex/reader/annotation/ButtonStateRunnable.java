/*
 * Applies one download-button state on the UI thread. It sets the button's background image and
 * shows or hides the progress layout and bar together. The button's own visibility is changed only
 * when it differs from its current value.
 */
package com.tordenex.reader.annotation;

class ButtonStateRunnable implements Runnable {
	final AnnotationFileView view;
	final Integer visibility;
	final Integer buttonVisibility;
	final int backgroundRes;

	/**
	 * Takes the image first, then progress visibility, then button visibility, matching how
	 * postButtonState builds it.
	 */
	ButtonStateRunnable(AnnotationFileView afv, int backgroundRes,
			Integer visibility, Integer buttonVisibility) {
		view = afv;
		this.backgroundRes = backgroundRes;
		this.visibility = visibility;
		this.buttonVisibility = buttonVisibility;
	}

	@Override
	public void run() {
		view.downloadButton.setBackgroundResource(backgroundRes);
		Integer layoutVisibility = view.progressLayout.getVisibility();
		Integer downloadVisibility = view.downloadButton.getVisibility();

		view.progressLayout.setVisibility(visibility);

		view.progressButton.setVisibility(visibility);
		if (downloadVisibility != buttonVisibility) {
			view.downloadButton.setVisibility(buttonVisibility);
		}
	}
}
