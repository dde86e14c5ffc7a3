package jp.elvanix.android.pixelart;

/**
 * Holds the server base URL. The trailing slash lets paths be appended directly.
 */
public class mServerIpAddress {
	
	// Base URL of the online server
	public static final String SERVER_IP_ADDRESS="http://app.example/pixelart/";
}
