/*
 * Wraps the system clipboard, reached through the application context of the VPClient singleton,
 * for plain-text copy, presence checks and reads. Each method fetches the service afresh. Below
 * API 11 it uses the older text-only ClipboardManager calls; from API 11 on it uses ClipData.
 */
package com.dorlaria.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.dorlaria.app.VPClient;

/**
 * DESC: 对安卓系统的剪切板的封装
 */

public class ClipboardManagerUtil {

    /**
     * The content ClipboardManager extends the older android.text.ClipboardManager, which is why
     * callers can hold it in that type and cast it back on newer APIs.
     */
    public static ClipboardManager getClipboardMgr() {
        return (ClipboardManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 复制内容
     *
     * @param text
     */
    public static void setText(CharSequence text) {
        android.text.ClipboardManager clipboard = getClipboardMgr();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//在3.0之前用
            clipboard.setText(text);
        } else {//3.0及以上
            ClipboardManager clipboardManager = (ClipboardManager) clipboard;
            // "ClipboardManagerUtil" is only the clip's user-visible label; the copied content is
            // text.
            ClipData clipData = ClipData.newPlainText("ClipboardManagerUtil", text);
            clipboardManager.setPrimaryClip(clipData);

        }
    }

    /**
     * 判断剪切板是否有内容
     *
     * @return
     */
    public static boolean hasText() {
        android.text.ClipboardManager clipboard = getClipboardMgr();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//在3.0之前用
            return clipboard.hasText();
        } else {
            ClipboardManager clipboardManager = (ClipboardManager) clipboard;
            ClipDescription description = clipboardManager.getPrimaryClipDescription();

            ClipData clipData = clipboardManager.getPrimaryClip();
            // True only when a primary clip exists and its description declares text/plain. A clip
            // holding only text/html, for example, reports false.
            if (clipData != null && description != null && description.hasMimeType("text/plain")) {
                return true;
            }
            return false;

        }
    }

    public static CharSequence getText() {
        CharSequence content;
        android.text.ClipboardManager clipboard = getClipboardMgr();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//在3.0之前用
            content = clipboard.getText();
        } else {
            ClipboardManager clipboardManager = (ClipboardManager) clipboard;
            ClipDescription description = clipboardManager.getPrimaryClipDescription();

            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && description != null && description.hasMimeType("text/plain")) {
                // Only the first item is read. getText returns null for an item that carries a URI
                // or intent instead of text.
                content = clipData.getItemAt(0).getText();
            } else {
                content = null;
            }
        }
        return content;

    }

}
