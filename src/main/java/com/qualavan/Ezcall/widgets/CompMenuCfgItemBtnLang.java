/*
 * The same labelled menu button as the plain configuration item, plus a checkbox that starts
 * checked and whose visibility callers toggle. Attributes are read through the CompMenuCfgItemBtn
 * styleable, so both widgets take one attribute set in XML.
 */
package com.qualavan.Ezcall.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.R;

@SuppressLint("Instantiatable")
public class CompMenuCfgItemBtnLang extends LinearLayout {


    private CheckBox _chkBox;
    protected OnClickListener _onClickListener;


    public CompMenuCfgItemBtnLang(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPrameter(context, attrs);                
    }



    private void setPrameter(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.comp_cfg_btn_lang, this, true);

        // The checkbox is looked up and checked before attributes are read, so it is ready for
        // setChecked and setCheckGone from construction on.
        _chkBox = (CheckBox) findViewById(R.id.chkInclude);
        _chkBox.setChecked(true);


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


    /**
     * Changes visibility only; the checked state stays as set at construction unless the user
     * changes it.
     */
    public void setChecked(){
        _chkBox.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the checkbox from layout, so the row no longer reserves space for it.
     */
    public void setCheckGone(){
        _chkBox.setVisibility(View.GONE);
    }

}
