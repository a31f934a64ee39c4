package app.tuner.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvalor.musicpad.MainActivity;

/**
 * Click listener of the info dialog's links. Mode 0 opens the store's search for the publisher
 * that the link's text names after "from ". Mode 1 shows the privacy policy from the assets.
 */
public final class LinkClickListener implements View.OnClickListener {

	public final MainActivity activity;
	public final TextView view;
	public final int mode;

	public LinkClickListener(MainActivity activity, TextView view, int mode) {
		this.activity = activity;
		this.view = view;
		this.mode = mode;
	}

	@Override
	public void onClick(View clicked) {
		if (mode == 0) {
			String text = view.getText().toString();
			String publisher = text.substring(text.lastIndexOf("from ") + 5).trim();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(publisher))));
		} else {
			WebView webView = new WebView(activity);
			webView.loadUrl("file:///android_asset/privacy_policy.html");
			new AlertDialog.Builder(activity).setView(webView).create().show();
		}
	}
}
