package jp.elvanix.android.pixelart;

/**
 * Holds the server base URL. The trailing slash lets paths be appended directly.
 */
public class mServerIpAddress {
	
	// Base URL of the online server; the system property pixelart.server points it elsewhere
	public static final String SERVER_IP_ADDRESS=System.getProperty("pixelart.server", "http://app.example/pixelart/");
}
