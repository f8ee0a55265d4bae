// Stand-in for ShareSDK's OnekeyShare: show() opens a dialog with the share's title, text and url.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
    private String title, text, url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    /**
     * Unlike ShareSDK, no platform grid appears; with no text the message is the url alone.
     */
    public void show(Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage((text == null || text.isEmpty() ? "" : text + "\n") + url)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
