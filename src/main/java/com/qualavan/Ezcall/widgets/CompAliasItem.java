/*
 * Holds a view row and an edit row for one alias and keeps exactly one of them visible. The
 * constructor links both rows to this item and starts in view mode. The two-argument setEditMode
 * also passes a model to whichever row becomes visible; this is how the edit row hands its saved
 * model back. setParentContainer must be called before del.
 */
package com.qualavan.Ezcall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.models.AliasModel;

public class CompAliasItem extends LinearLayout{
	public CompAliasPage compAliasPage;
	private CompAliasViewItem viewItem;
	private CompAliasEditItem editItem;
	private LinearLayout _lyContainer;
	private boolean _editMode;
	public CompAliasItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_alias_item, this, true);
		viewItem=(CompAliasViewItem) findViewById(R.id.compView);
		editItem=(CompAliasEditItem) findViewById(R.id.compEdit);
		viewItem.setCompAliasItem(this);
		editItem.setCompAliasItem(this);
		setEditMode(false);		
	}
	public void setEditMode(boolean isEditMode){
		_editMode=isEditMode;
		if(isEditMode){
			editItem.setVisibility(View.VISIBLE);
			viewItem.setVisibility(View.GONE);
		}else{
			editItem.setVisibility(View.GONE);
			viewItem.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The model goes only to the row being shown, so the hidden row keeps its old data until it is
	 * shown again.
	 */
	public void setEditMode(boolean isEditMode,AliasModel am){
		_editMode=isEditMode;
		if(isEditMode){
			editItem.setVisibility(View.VISIBLE);
			editItem.setAliasModel(am);
			viewItem.setVisibility(View.GONE);
		}else{
			editItem.setVisibility(View.GONE);
			viewItem.setVisibility(View.VISIBLE);
			viewItem.setAliasModel(am);
		}
	}
	public boolean getEditMode(){
		return _editMode;
	}
	/**
	 * Fills both rows, so either mode shows the same alias.
	 */
	public void setAliasModel(AliasModel am){
		viewItem.setAliasModel(am);
		editItem.setAliasModel(am);
	}
	public void setParentContainer(LinearLayout lyContainer,CompAliasPage parentPage){
		_lyContainer=lyContainer;
		compAliasPage=parentPage;
	}
	/**
	 * Removes this item from the container given to setParentContainer.
	 */
	public void del(){
		_lyContainer.removeView(this);	
	}
}
