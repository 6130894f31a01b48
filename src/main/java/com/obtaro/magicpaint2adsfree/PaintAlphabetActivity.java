/*
 * Hosts the painting screen. onCreate wires the choose button to open a CategoryDialog over the 26
 * pictures and the erase button to clear the GameView. The dialog calls newGame back with the
 * tapped index, and onDestroy has the view clean up before the activity is torn down.
 */
package com.obtaro.magicpaint2adsfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obtaro.paintalphabet.dialog.CategoryDialog;
import com.obtaro.paintalphabet.gameview.GameView;

public class PaintAlphabetActivity extends Activity {

	/**
	 * Number of pictures: char_N, grid_N and thumb_N run from 0 to 25.
	 */
	private static final int TOTAL_IMAGES = 26;

	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// gameView must be assigned here, before either button or newGame can reach it.
		gameView = findViewById(R.id.game_view);

		findViewById(R.id.choose_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new CategoryDialog(PaintAlphabetActivity.this, TOTAL_IMAGES).show();
			}
		});

		findViewById(R.id.erase_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				gameView.eraseCanvas();
			}
		});
	}

	/**
	 * Called by CategoryDialog with the index of the tapped thumbnail.
	 */
	public void newGame(int index){
		gameView.setUpNewCanvas(index);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so the view releases its pictures while the activity still
		// exists.
		gameView.clean();
		super.onDestroy();
	}
}
