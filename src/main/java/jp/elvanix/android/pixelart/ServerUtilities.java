package jp.elvanix.android.pixelart;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Hands the GCM registration id to the game's server.
 */
public final class ServerUtilities {

	/**
	 * Posts the id to the server and marks the device registered there. Returns whether the server
	 * took it.
	 */
	public static boolean register(Context context, String regId) {
		String serverUrl = mServerIpAddress.SERVER_IP_ADDRESS
				+ "android/gcm_server_php/register.php";
		try {
			post(serverUrl, "regId=" + URLEncoder.encode(regId, "UTF-8"));
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void post(String endpoint, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint)
				.openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
