/*
 * Shows a logo image in a web view made transparent. The image address comes from the view's tag
 * in the inflated layout and is wrapped in a small centered HTML fragment.
 */
package com.qualavan.Ezcall.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.qualavan.Ezcall.R;

@SuppressLint("Instantiatable")
public class CompLogoBar extends LinearLayout {
    public CompLogoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.comp_logo_bar, this, true);

        WebView logoView = (WebView) findViewById(R.id.imgLogo);
        logoView.setBackgroundColor(0x00);
        logoView.getBackground().setAlpha(0);
        // The tag is cast to String, so the layout has to supply one; a null tag becomes the text
        // "null" in the src attribute.
        String logoUrl = (String) logoView.getTag();
        String html = "<center><img src='"+logoUrl+"'></center>";

        logoView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
