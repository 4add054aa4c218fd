/*
 * Collects browser settings in a Serializable Builder and starts FinestWebViewActivity with that
 * builder as an intent extra, from which the activity reads each field. show() stores the url in
 * the builder just before putting it in the intent, so it travels with the other settings. Open
 * animations run here right after the start; the close pair is applied by the activity when it
 * finishes.
 */
package com.dorlaria.widget.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlaria.R;

import java.io.Serializable;

/**
 * Opens a web page in a plain in-app browser screen ({@link FinestWebViewActivity}) set up with a
 * Builder. The menu styling options (menuSelector, menuTextGravity, menuTextPaddingRightRes) and
 * toolbarScrollFlags belong to a custom drop-down menu and collapsing toolbar this screen does
 * not have: they are accepted and not applied; the screen uses the toolbar's own overflow menu.
 */
public class FinestWebView {

    public static class Builder implements Serializable {
        /**
         * transient because a Context cannot be serialized; the activity gets the builder without
         * it and never needs it.
         */
        private transient Context context;
        /**
         * 0 keeps the activity's own theme.
         */
        int theme;
        /**
         * When true, the toolbar subtitle shows each page's URL as it starts loading.
         */
        boolean showUrl = true;
        /**
         * Shown as the toolbar title until the page reports its own title.
         */
        String titleDefault;
        /**
         * Off unless turned on.
         */
        boolean javaScriptEnabled;
        /**
         * 0 keeps the default progress bar color.
         */
        int progressBarColorRes;
        /**
         * Default 0, so no divider is added unless a height is set.
         */
        int dividerHeight;
        /**
         * Gradient means a shadow fading downwards; otherwise a flat gray line.
         */
        boolean gradientDivider = true;
        /**
         * Wraps the WebView so pulling down reloads the page.
         */
        boolean showSwipeRefreshLayout = true;
        /**
         * Back and forward are toolbar icons; the menu flags below add overflow entries.
         */
        boolean showIconBack = true;
        boolean showIconForward = true;
        boolean showMenuRefresh = true;
        boolean showMenuFind;
        boolean showMenuShareVia = true;
        boolean showMenuCopyLink = true;
        boolean showMenuOpenWith = true;
        /**
         * Titles of the refresh, copy-link and open-with entries.
         */
        int stringResRefresh = R.string.refresh;
        int stringResCopyLink = R.string.copy_link;
        int stringResOpenWith = R.string.open_with;
        /**
         * 0 in the enter field of a pair means no custom transition for that pair.
         */
        int animationOpenEnter, animationOpenExit, animationCloseEnter, animationCloseExit;
        String url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder showUrl(boolean showUrl) {
            this.showUrl = showUrl;
            return this;
        }

        public Builder titleDefault(String title) {
            this.titleDefault = title;
            return this;
        }

        public Builder toolbarScrollFlags(int flags) {
            return this;
        }

        public Builder webViewJavaScriptEnabled(boolean enabled) {
            this.javaScriptEnabled = enabled;
            return this;
        }

        public Builder menuSelector(int selectorRes) {
            return this;
        }

        public Builder progressBarColorRes(int colorRes) {
            this.progressBarColorRes = colorRes;
            return this;
        }

        public Builder menuTextGravity(int gravity) {
            return this;
        }

        public Builder menuTextPaddingRightRes(int dimenRes) {
            return this;
        }

        /** Height in px of the line under the toolbar. */
        public Builder dividerHeight(int height) {
            this.dividerHeight = height;
            return this;
        }

        public Builder gradientDivider(boolean gradient) {
            this.gradientDivider = gradient;
            return this;
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            this.showSwipeRefreshLayout = show;
            return this;
        }

        public Builder showIconBack(boolean show) {
            this.showIconBack = show;
            return this;
        }

        public Builder showIconForward(boolean show) {
            this.showIconForward = show;
            return this;
        }

        public Builder stringResRefresh(int res) {
            this.stringResRefresh = res;
            return this;
        }

        public Builder stringResCopyLink(int res) {
            this.stringResCopyLink = res;
            return this;
        }

        public Builder stringResOpenWith(int res) {
            this.stringResOpenWith = res;
            return this;
        }

        public Builder showMenuFind(boolean show) {
            this.showMenuFind = show;
            return this;
        }

        public Builder showMenuCopyLink(boolean show) {
            this.showMenuCopyLink = show;
            return this;
        }

        public Builder showMenuOpenWith(boolean show) {
            this.showMenuOpenWith = show;
            return this;
        }

        public Builder showMenuRefresh(boolean show) {
            this.showMenuRefresh = show;
            return this;
        }

        public Builder showMenuShareVia(boolean show) {
            this.showMenuShareVia = show;
            return this;
        }

        public Builder setCustomAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            animationOpenEnter = openEnter;
            animationOpenExit = openExit;
            animationCloseEnter = closeEnter;
            animationCloseExit = closeExit;
            return this;
        }

        public void show(String url) {
            this.url = url;
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_BUILDER, this);
            // Starting an activity from a non-activity context requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // overridePendingTransition must follow startActivity and only exists on an Activity.
            if (context instanceof Activity && animationOpenEnter != 0) {
                ((Activity) context).overridePendingTransition(animationOpenEnter, animationOpenExit);
            }
        }
    }
}
