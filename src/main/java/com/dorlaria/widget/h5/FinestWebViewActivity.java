/*
 * Builds its whole screen in code from the FinestWebView.Builder in the intent: a toolbar used as
 * the action bar, an optional divider, a thin progress bar and the WebView, optionally inside a
 * SwipeRefreshLayout. WebView callbacks update the subtitle, the title, the progress bar and the
 * refresh spinner. The menu holds only the entries whose flags are set, and the back key, the up
 * arrow and finish() tie navigation to the page history and the builder's close animations.
 */
package com.dorlaria.widget.h5;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlaria.R;

/**
 * The in-app browser opened by {@link FinestWebView.Builder#show(String)}: a toolbar with the
 * page title, a progress line and the WebView, with the menu entries the builder turned on.
 */
public class FinestWebViewActivity extends AppCompatActivity {

    /**
     * Shared with FinestWebView.Builder.show, which puts the builder under this key.
     */
    static final String EXTRA_BUILDER = "builder";

    /**
     * Ids for the added menu entries, distinct from android.R.id.home, which the up arrow uses.
     */
    private static final int MENU_BACK = 1, MENU_FORWARD = 2, MENU_REFRESH = 3, MENU_FIND = 4,
            MENU_SHARE = 5, MENU_COPY = 6, MENU_OPEN_WITH = 7;

    private FinestWebView.Builder cfg;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because setTheme only takes effect if called before the views
        // are created.
        cfg = (FinestWebView.Builder) getIntent().getSerializableExtra(EXTRA_BUILDER);
        if (cfg.theme != 0) {
            setTheme(cfg.theme);
        }
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setTitle(cfg.titleDefault);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (cfg.dividerHeight > 0) {
            View divider = new View(this);
            if (cfg.gradientDivider) {
                // A translucent black fading to transparent, like a shadow under the toolbar.
                divider.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0x33000000, Color.TRANSPARENT}));
            } else {
                divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
            }
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cfg.dividerHeight));
        }
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Tints only when a color resource was given; 0 keeps the theme's color.
        if (cfg.progressBarColorRes != 0) {
            progressBar.getProgressDrawable().setTint(getResources().getColor(cfg.progressBarColorRes));
        }
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(cfg.javaScriptEnabled);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (cfg.showUrl) {
                    toolbar.setSubtitle(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Null when the swipe layout is off; otherwise this stops the spinner a
                // pull-to-refresh started.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once loading reaches 100 and shown again when a new load reports less.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        // Height 0 with weight 1 gives the web area all height left under the toolbar, divider and
        // progress bar.
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        if (cfg.showSwipeRefreshLayout) {
            swipeRefreshLayout = new SwipeRefreshLayout(this);
            swipeRefreshLayout.addView(webView);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                }
            });
            root.addView(swipeRefreshLayout, fill);
        } else {
            root.addView(webView, fill);
        }
        setContentView(root);
        // The toolbar becomes the action bar, so the menu entries and the up arrow appear in it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.loadUrl(cfg.url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (cfg.showIconBack) {
            // Back and forward always show as icons; the rest are added with the same order 0 and
            // so appear in the overflow in the order added.
            menu.add(0, MENU_BACK, 0, "<").setIcon(android.R.drawable.ic_media_previous)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (cfg.showIconForward) {
            menu.add(0, MENU_FORWARD, 0, ">").setIcon(android.R.drawable.ic_media_next)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (cfg.showMenuRefresh) {
            menu.add(0, MENU_REFRESH, 0, cfg.stringResRefresh);
        }
        if (cfg.showMenuFind) {
            menu.add(0, MENU_FIND, 0, android.R.string.search_go);
        }
        if (cfg.showMenuShareVia) {
            menu.add(0, MENU_SHARE, 0, R.string.share_via);
        }
        if (cfg.showMenuCopyLink) {
            menu.add(0, MENU_COPY, 0, cfg.stringResCopyLink);
        }
        if (cfg.showMenuOpenWith) {
            menu.add(0, MENU_OPEN_WITH, 0, cfg.stringResOpenWith);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current page's URL, used by share, copy and open-with.
        String url = webView.getUrl();
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen rather than going back in the page history.
                finish();
                return true;
            case MENU_BACK:
                // Does nothing when there is no page to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return true;
            case MENU_FORWARD:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                return true;
            case MENU_REFRESH:
                webView.reload();
                return true;
            case MENU_FIND:
                webView.showFindDialog(null, true);
                return true;
            case MENU_SHARE:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));
                return true;
            case MENU_COPY:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL is both the clip label and its text.
                cm.setPrimaryClip(ClipData.newPlainText(url, url));
                Toast.makeText(this, R.string.copy_link_ok, Toast.LENGTH_SHORT).show();
                return true;
            case MENU_OPEN_WITH:
                // Lets another app, such as a browser, open the current URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; only at its start does back close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (cfg.animationCloseEnter != 0) {
            // Must come right after super.finish; since the up arrow and the back key both end
            // here, each close uses the pair given to setCustomAnimations.
            overridePendingTransition(cfg.animationCloseEnter, cfg.animationCloseExit);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the screen goes away.
        webView.destroy();
        super.onDestroy();
    }
}
