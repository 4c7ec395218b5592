/* Stand-in for ShareSDK's one-key share panel: show() hands the share to Android's ACTION_SEND chooser. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String text;
    private String imagePath;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { this.title = title; }

    public void setTitleUrl(String titleUrl) { }

    public void setText(String text) { this.text = text; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public void setUrl(String url) { this.url = url; }

    public void setComment(String comment) { }

    public void setSite(String site) { }

    public void setSiteUrl(String siteUrl) { }

    /**
     * Opens Android's own chooser here, unlike ShareSDK, whose panel shows its own grid of share
     * platforms.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        if (imagePath != null) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
