package jp.elvanix.android.pixelart;

import java.io.File;
import java.io.IOException;

import gameserver.GameServer;

/** Starts the stand-in game server once per JVM and points the app at it. */
final class TestServer {

	private TestServer() {
	}

	/** Returns the server's base URL; the system property pixelart.server holds it. */
	static synchronized String ensureStarted() {
		String url = System.getProperty("pixelart.server");
		if (url == null) {
			try {
				url = GameServer.start(0, new File("stubs/server-data"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("pixelart.server", url);
		}
		return url;
	}
}
