/*
 * Builds a download progress panel in code. It stacks a black single-line title, a message below
 * it, a gray progress caption and a horizontal progress bar from 0 to 100, using RelativeLayout
 * rules. Only the five-argument constructor creates these children. The attribute-set constructor
 * leaves them null, so getTitle and the setters work only on a view built the programmatic way.
 */
package com.lorrorex.courser.view.download;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

public class DownloadView extends RelativeLayout {
    /**
     * Fixed ids are given to the children so that the BELOW and ALIGN_LEFT rules below can refer
     * to them.
     */
    private final int titleId = 3000000;
    private final int subtitleId = 3000001;
    private final int progressTextId = 3000002;


    private TextView title, subtitle;

    private ProgressBar progressBar;

    private TextView progressText;


    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DownloadView(Context context, String title, String message, String progressTextStr, int progress) {
        super(context);
        this.title = new TextView(context);
        this.title.setText(title);
        this.title.setTextColor(Color.BLACK);
        this.title.setId(titleId);
        this.title.setTextSize(18f);
        this.title.setSingleLine();

        this.subtitle = new TextView(context);
        this.subtitle.setText(message);
        this.subtitle.setId(subtitleId);
        this.subtitle.setTextColor(Color.BLACK);

        progressText = new TextView(context);
        progressText.setTextColor(Color.BLACK);
        progressText.setId(progressTextId);
        progressText.setPadding(0, 10, 0, 0);
        progressText.setText(progressTextStr);
        // This gray replaces the black set a few lines above, so the caption is drawn gray.
        progressText.setTextColor(Color.GRAY);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Progress is on a 0 to 100 scale, so passing 50 fills half the bar.
        progressBar.setMax(100);
        progressBar.setMinimumHeight(10);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        progressBar.setPadding(0, 10, 0, 0);
        progressBar.setProgress(progress);

        RelativeLayout.LayoutParams titleParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(this.title, titleParam);

        RelativeLayout.LayoutParams messageParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Each child sits below the one before it and is left-aligned with the title, giving one
        // column: title, message, caption, bar.
        messageParam.addRule(RelativeLayout.BELOW, titleId);
        messageParam.addRule(RelativeLayout.ALIGN_LEFT, titleId);
        addView(this.subtitle, messageParam);

        RelativeLayout.LayoutParams progressTextParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressTextParam.addRule(RelativeLayout.BELOW, subtitleId);
        progressTextParam.addRule(RelativeLayout.ALIGN_LEFT, titleId);
        addView(progressText, progressTextParam);

        // The bar's 25 is a raw pixel height, not scaled for screen density.
        RelativeLayout.LayoutParams progressBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, 25);
        progressBarParam.addRule(RelativeLayout.BELOW, progressTextId);
        progressBarParam.addRule(RelativeLayout.ALIGN_LEFT, titleId);
        addView(progressBar, progressBarParam);
        // Adds five pixels of padding on every side of the panel.
        int pddingOffset = 5;
        setPadding(pddingOffset, pddingOffset, pddingOffset, pddingOffset);
    }

    public String getTitle() {
        // Concatenating with an empty string turns the CharSequence into a String.
        return "" + title.getText();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String progressText) {
        this.progressText.setText(progressText);
    }

    public void setMessage(String message) {
        subtitle.setText(message);
    }
}
