/*
 * Shows a paged grid of level thumbnails in a styled dialog. Tapping a thumbnail asks the adapter
 * for its absolute index, calls newGame on the context and closes the dialog. The next and
 * previous buttons only move the adapter's page.
 */
package com.obtaro.paintalphabet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obtaro.magicpaint2adsfree.PaintAlphabetActivity;
import com.obtaro.magicpaint2adsfree.R;

public class CategoryDialog extends Dialog {

	public CategoryDialog(final Context context, int total_images) {
		
		super(context, R.style.MDialog);
		
		setContentView(R.layout.level_selector);
		GridView levelList = findViewById(R.id.m_grid_view);
		
		final MGridViewAdapter adapter = new MGridViewAdapter(context, total_images);
		levelList.setAdapter(adapter);		
		
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A negative index marks a slot past the last image, so the tap is ignored and the
				// dialog stays open.
				int index = adapter.getItemPos(position);
				if(index >= 0){
				
					((PaintAlphabetActivity)context).newGame(index);
					CategoryDialog.this.dismiss();
				}
			}
		});

		
		View nextBtn = findViewById(R.id.next_page_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				adapter.next();
				
			}
		});
		
		View preBtn = findViewById(R.id.pre_page_btn);
		preBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				adapter.pre();
				
			}
		});
		
	}
}
