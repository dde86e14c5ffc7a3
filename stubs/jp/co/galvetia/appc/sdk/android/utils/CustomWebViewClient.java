/* Stand-in for the appC ad SDK's WebViewClient: the platform's behaviour, unchanged. */
package jp.co.galvetia.appc.sdk.android.utils;

import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
}
