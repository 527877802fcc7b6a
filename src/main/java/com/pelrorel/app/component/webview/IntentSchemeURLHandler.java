/*
 * Acts as the WebView's handler for intent-scheme links. canHandle checks the prefix without
 * regard to case, and handle parses the link into an Intent and narrows it. handle then starts a
 * matching activity, or loads the fallback, or shows a toast. handle returns true on every path,
 * including a link that cannot be parsed.
 */
package com.pelrorel.app.component.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;

import java.net.URISyntaxException;

/**
 * Handles "intent:" links: starts what the link names, else loads its browser_fallback_url in
 * the WebView, else tells the user.
 */
public class IntentSchemeURLHandler implements WebViewURLHandler {
    private final Activity context;

    public IntentSchemeURLHandler(Activity context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(String url) {
        // Lower-casing lets "INTENT:" and "Intent:" match as well; a null url is refused instead
        // of throwing.
        return url != null && url.toLowerCase().startsWith("intent:");
    }

    @Override
    public boolean handle(WebViewComponent webView, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            // A malformed link shows a toast and is still reported as handled.
            Toast.makeText(context, "无法识别的链接", Toast.LENGTH_SHORT).show();
            return true;
        }
        // As for other schemes, only browsable activities may open it.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and the selector stops the link from naming an exact class, so
        // only action, data and categories pick the activity.
        intent.setComponent(null);
        intent.setSelector(null);
        // A null result means no installed app accepts the intent, so the fallback below is used.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }
        // parseUri copies the link's string extras into the intent, so a fallback URL named in the
        // link is read here.
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        if (!TextUtils.isEmpty(fallbackUrl)) {
            webView.loadUrl(fallbackUrl);
        } else {
            Toast.makeText(context, "指定的第三方App未安装！", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
