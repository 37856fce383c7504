/*
 * Builds a labelled menu button from XML attributes. The constructor inflates the layout, then
 * reads the label and background from the styled attributes and applies them to the inner views.
 * bind routes clicks by attaching the caller's listener to the inner button view rather than to
 * this layout.
 */
package com.qualavan.Ezcall.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.R;

@SuppressLint("Instantiatable")
public class CompMenuCfgItemBtn extends LinearLayout {

    protected OnClickListener _onClickListener;

    public CompMenuCfgItemBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPrameter(context, attrs);                
    }

    private void setPrameter(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.comp_cfg_btn, this, true);

        // Indices 0 and 1 are positions in the styleable array and must match the label and
        // background attributes declared for it. The array is recycled only after both values are
        // copied out.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CompMenuCfgItemBtn, 0, 0);
        // attribute 0: label text, attribute 1: background drawable
        String title = a.getString(0); 
        setItemName(title);
        Drawable img = a.getDrawable(1);
        View btn = (View) findViewById(R.id.lyItembtn);
        btn.setBackgroundDrawable(img);
        setItemName(title);
        a.recycle();
    }

    /**
     * Null text, as when the label attribute is absent, leaves the current label untouched.
     */
    public void setItemName(String text){
        if (text != null){
            TextView tvfg = (TextView) findViewById(R.id.tvfgItem);
            tvfg.setText(text);
        }
    }


    public void bind(OnClickListener onClickListener) {
        _onClickListener = onClickListener;
        final View _view = (View) findViewById(R.id.lyItembtn);
        _view.setOnClickListener(_onClickListener);
    }

    public void unbind() {
        _onClickListener = null;
    }

}
