package com.pelrovel.hypnosisapp.datasource;

/**
 * Values shared by the app: the stored setting values and the server's requests.
 */
public class Constant {

	public enum InAppPurchase { GOOGLE, AMAZON }

	public enum SettingInstructionValue { ON, OFF }

	public enum SettingBeginWithValue { SHORT_INDUCTION, LONG_INDUCTION }

	public enum SettingEndWithValue { WAKE, SLEEP, DELAYED_WAKE }

	public enum SettingAudioModeValue { ON, OFF }

	/**
	 * The server's address, taken from the system property "hypnosis.server".
	 */
	public static String getServerUrl() {
		// Used when the property is unset. It must end with "/" because the request paths are
		// appended to it directly.
		return System.getProperty("hypnosis.server", "http://localhost:8080/");
	}

	/**
	 * Ids and tokens go at the end of these paths, so callers URL-encode them first.
	 */
	public static final String REQUEST_REGISTER = "api/register?device=";
	public static final String REQUEST_APP_INFO = "api/app_info?device_token=";
	public static final String REQUEST_STORE_ALBUMS = "api/albums";
	public static final String REQUEST_DOWNLOAD_ALBUM = "api/download_album?album_id=";
}
