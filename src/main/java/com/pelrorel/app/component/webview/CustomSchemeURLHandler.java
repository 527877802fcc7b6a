/*
 * Passes URLs with schemes other than web, file, intent or tel to the system as VIEW intents
 * instead of loading them in the WebView.
 */
package com.pelrorel.app.component.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;

public class CustomSchemeURLHandler implements WebViewURLHandler {
    private final Context context;

    public CustomSchemeURLHandler(Context context) {
        this.context = context;
    }

    /**
     * Claims every non-empty URL whose scheme is not http, https, file, intent or tel. The match
     * is case-insensitive because the URL is lowered first.
     */
    @Override
    public boolean canHandle(String url) {
        boolean result = false;

        if (!TextUtils.isEmpty(url)) {
            String lowerCaseUrl = url.toLowerCase();

            if (!(lowerCaseUrl.startsWith("http:") || lowerCaseUrl.startsWith("https:")
                    || lowerCaseUrl.startsWith("file:") || lowerCaseUrl.startsWith("intent:")
                    || lowerCaseUrl.startsWith("tel:"))) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean handle(WebViewComponent webView, String url) {
        try {
            // The raw URL becomes the intent data, and the browsable category limits targets to
            // activities that accept links from web pages.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // 仅允许可从网页打开的Activity处理
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves resolution to action, data and category
            // alone.
            intent.setComponent(null);
            intent.setSelector(null);
            // 增加启动新的Task的Flag
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK lets this start work when the context is not an activity.
            context.startActivity(intent);

        } catch (Exception e) {
            // Any failure, including no app for the scheme, shows a toast instead of propagating.
            Toast.makeText(context, "指定的第三方App未安装！", Toast.LENGTH_SHORT).show();
        }
        // Returns true even after a failure, so the URL counts as handled either way.
        return true;
    }
}
