/*
 * Receives the saved settings as a JSON string through onSettingsSaved and a close notice through
 * onSettingsClosed.
 */
package com.tordenex.reader.settings;

public interface SettingsListener extends org.a.a.a.b.d{

	void onSettingsSaved(String settingsString);
	void onSettingsClosed();

}
