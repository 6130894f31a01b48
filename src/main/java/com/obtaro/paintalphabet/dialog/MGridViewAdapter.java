/*
 * Feeds a fixed ten-slot grid whose thumbnails depend on the current page: slot position plus page
 * times ten gives an image number. That number names a drawable resource for display, and
 * getItemPos returns the same number to callers. next and pre clamp the page and ask the grid to
 * redraw only when the page actually changed.
 */
package com.obtaro.paintalphabet.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtaro.magicpaint2adsfree.R;
import com.obtaro.paintalphabet.constant.Constant;

public class MGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int total_items;
	private Context context;
	private int currentPage;
	
	public MGridViewAdapter(Context context, int total_items){
		
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.total_items = total_items;
		this.currentPage = 0;	
	}
	
	public void next(){
		// last page index is the number of pages rounded up, minus one
		int page = Math.min(currentPage + 1, (total_items + Constant.ITEMS_EACH_PAGE - 1) / Constant.ITEMS_EACH_PAGE - 1);
		if(currentPage != page){
			currentPage = page;
			notifyDataSetChanged();
		}
	}
	
	public void pre(){
		int page = Math.max(0, currentPage - 1);
		if(currentPage != page){
			currentPage = page;
			notifyDataSetChanged();
		}
	}
	
	public int getItemPos(int position){
		// Example: page 2, slot 7 gives 27; with 26 items that exceeds 25, so -1 is returned.
		int index = position + currentPage*Constant.ITEMS_EACH_PAGE;
		if(index > total_items - 1){
			index = -1;
		}
		return index;
	}
	
	public int getCount() {
		// The grid always shows a full page of slots; getItemPos decides which of them map to a
		// real image.
		return Constant.ITEMS_EACH_PAGE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		 ViewHolder mVHolder = null;
		 // Rows are inflated once and then reused through the view holder stored as the tag.
		 if(convertView == null){
           
             convertView = mInflater.inflate(R.layout.grid_view_item, parent, false);
             mVHolder = new ViewHolder();
             mVHolder.mImgView = convertView.findViewById(R.id.descriptionText);
      
             convertView.setTag(mVHolder); 
		 }else {		
			 mVHolder = (ViewHolder)convertView.getTag();
		 }

		 if(position < Constant.ITEMS_EACH_PAGE){
			 int id = context.getResources().getIdentifier("thumb_" + (currentPage*Constant.ITEMS_EACH_PAGE + position), "drawable", context.getPackageName());			
			 mVHolder.mImgView.setImageResource(id);
		 }else {
			 mVHolder.mImgView.setBackgroundColor(0xFFFFFF);
		 }	 
		 
		return convertView;
	}
	
	 static class ViewHolder{

		 ImageView mImgView;
	 }
}
