/*
 * Models an audio annotation as the base Annotation fields plus a label, audio id, download URL,
 * size and length, all read from and written to JSON. It also keeps in-memory download state
 * (status, progress and a downloaded flag), which is changed through setters. Listeners are
 * registered on an AnnotationObservable, and publish wraps a source and value in an EventMessage
 * and sends it to them.
 */
package com.tordenex.reader.annotation.model;

import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldatra.event.EventMessage;

public class AudioAnnotation extends Annotation
{

	private String label;
	private String audioId;
	private String downloadUrl;
	private Boolean downloaded;
	private int progress;
	/**
	 * Created once in the constructor and bound to this annotation; all observer registration and
	 * notification goes through it.
	 */
	private AnnotationObservable observable;
	private int downloadStatus;
	private long timestamp = 0;
	private int size = 0;
	private int length = 0;

	public int getDownloadStatus()
	{
		return downloadStatus;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public AudioAnnotation()
	{
		length = 0;
		size = 0;
		label = "";
		audioId = "";
		downloadUrl = "";
		downloadStatus = 0;
		timestamp = 0;
		downloaded = false;
		progress = 0;
		observable = new AnnotationObservable(this);
	}

	@Override
	public void publish(String source, Object value)
	{

		EventMessage msg = new EventMessage(source, value);
		// Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
		// must come first.
		observable.setChanged();
		observable.notifyObservers(msg);
		observable.clearChanged();

	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		super.fromJson(jsonObject);
		try
		{
			// Only label is required: getString throws when it is absent, which skips every key
			// below and leaves those fields as they were.
			label = jsonObject.getString("label");

			if (jsonObject.has("size"))
				size = jsonObject.getInt("size");

			if (jsonObject.has("length"))
				length = jsonObject.getInt("length");

			if (jsonObject.has("audioId"))
				audioId = jsonObject.getString("audioId");
			if (jsonObject.has("downloadUrl"))
				downloadUrl = jsonObject.getString("downloadUrl");

			if (jsonObject.has("downloadStatus"))
				downloadStatus = jsonObject.getInt("downloadStatus");

			// Each successful load resets progress to not downloaded and zero, whatever the JSON
			// holds.
			downloaded = false;
			progress = 0;

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void addObserver(Observer observer)
	{
		observable.addObserver(observer);
	}

	public void setProgress(int progress)
	{

		this.progress = progress;
	}

	public void setDownloadStatus(int status)
	{

		this.downloadStatus = status;

	}

	public void setDownloaded(Boolean value)
	{

		this.downloaded = value;
	}

	@Override
	public synchronized void deleteObserver(Observer observer)
	{

		observable.deleteObserver(observer);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject = super.toJson();

		try
		{
			// Download status, progress and the downloaded flag are not written, so only the
			// descriptive fields survive a round trip through JSON.
			jsonObject.put("label", label);
			jsonObject.put("length", length);
			jsonObject.put("size", size);
			jsonObject.put("audioId", audioId);
			jsonObject.put("downloadUrl", downloadUrl);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * @return the downloaded
	 */
	public Boolean getDownloaded()
	{
		return downloaded;
	}

	/**
	 * @return the progress
	 */
	public int getProgress()
	{
		return progress;
	}

	/**
	 * @return the label
	 */
	public String getAudioLabel()
	{
		return label;
	}

	/**
	 * @return the audioId
	 */
	public String getAudioId()
	{
		return audioId;
	}

	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl()
	{
		return downloadUrl;
	}

}
