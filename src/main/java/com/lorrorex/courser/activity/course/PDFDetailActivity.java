/*
 * Shows a local PDF whose path comes from the "filePath" extra, using PDFView with vertical
 * swiping and double-tap zoom. The activity is its own page-change listener, so currentPage
 * follows the page on screen. The share button builds a dialog through DialogUtils for the same
 * path and keeps a reference to it, so onDestroy can dismiss it if it is still showing. shareFile
 * builds an ACTION_SEND chooser that attaches the file as a stream, with no recipients and an
 * empty subject and text.
 */
package com.lorrorex.courser.activity.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.xshchkt.R;

import java.io.File;

public class PDFDetailActivity extends Activity implements OnPageChangeListener {

	PDFView pdfView;
	Button backButton;
	Button shareButton;
	/**
	 * Starts at 1 and is overwritten by onPageChanged once the viewer reports a page.
	 */
	int currentPage = 1;
	/**
	 * Replaced on every share click. Only the latest dialog is checked in onDestroy.
	 */
	Dialog shareDialog = null;

	public void shareFile() {
		Uri uri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SEND, uri);
		File file = new File(getIntent().getExtras().getString("filePath"));

		intent.setType("application/octet-stream");

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});

		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		Uri u = Uri.fromFile(file);

		intent.putExtra(Intent.EXTRA_STREAM, u);

		startActivity(Intent.createChooser(intent, "发送到"));
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		currentPage = page;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfdetail);
		backButton = (Button) findViewById(R.id.btback);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PDFDetailActivity.this.finish();
			}
		});
		shareButton = (Button) findViewById(R.id.btshare);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog = DialogUtils.showSendToThirdDialog(PDFDetailActivity.this, "分享", getIntent().getExtras().getString("filePath"));
				shareDialog.show();
			}
		});
		pdfView = (PDFView) findViewById(R.id.pdfview);

		// If the extra is missing or the file does not exist, load() is never called. The view
		// stays empty, but the back and share buttons are already wired.
		if (getIntent().hasExtra("filePath")) {
			String filePath = getIntent().getExtras().getString("filePath");
			File f = new File(filePath);
			if (!f.exists()) {
				return;
			}
			pdfView.fromFile(f)
					.enableSwipe(true)
					.swipeHorizontal(false)
					.enableDoubletap(true)
					.onPageChange(this)
					.load();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps a still-visible share dialog from outliving the activity's window.
		if (shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();
	}
}
