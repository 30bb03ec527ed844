/*
 * WebView client that hides the given progress bar once a page finishes loading. It uses GONE, so
 * the bar also stops taking layout space.
 */
package com.selvetec.traker;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

final class ProgressWebViewClient extends WebViewClient {
    private final ProgressBar progressBar;

    ProgressWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }
}
