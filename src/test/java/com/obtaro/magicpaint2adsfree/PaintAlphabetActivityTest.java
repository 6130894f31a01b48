/*
 * Robolectric tests that drive the activity through real touch events and clicks. They judge each
 * result by drawing the GameView into a bitmap and comparing pixels with the decoded drawables.
 * Helpers map points on the 720×480 picture to view points with the letterbox scaling onDraw is
 * expected to use, so every test speaks in picture coordinates. veiled and keepsRedrawing detect
 * the congratulation state by the grey corner and by continued invalidation. start gives each test
 * a fresh activity.
 */
package com.obtaro.magicpaint2adsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.obtaro.paintalphabet.dialog.CategoryDialog;
import com.obtaro.paintalphabet.gameview.GameView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does, on Robolectric's default screen, where the picture is scaled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintAlphabetActivityTest {

	private ActivityController<PaintAlphabetActivity> controller;
	private PaintAlphabetActivity activity;
	private GameView gameView;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the view is laid out and sized before any test
		// reads its width.
		controller = Robolectric.buildActivity(PaintAlphabetActivity.class).setup();
		activity = controller.get();
		gameView = activity.findViewById(R.id.game_view);
	}

	@Test
	public void startShowsPictureZeroUnpaintedInAViewThatFillsTheScreen() {
		View content = activity.findViewById(android.R.id.content);
		assertEquals(content.getWidth(), gameView.getWidth());
		assertEquals(content.getHeight(), gameView.getHeight());
		// Before any stroke, the centre shows the grid picture and the corner is white, with no
		// veil.
		assertEquals(picture("grid_0", 360, 240), screen(360, 240));
		assertEquals(Color.WHITE, screen(20, 20));
	}

	@Test
	public void strokeShowsTheColourUnderTheFingerOnly() {
		// The stroke runs along y = 240 from x = 200 to 300, so points 200 and 250 lie on it,
		// while (360, 150) lies off it and keeps grid_0.
		stroke(200, 240, 300, 240);
		assertEquals(picture("char_0", 250, 240), screen(250, 240));
		assertEquals(picture("char_0", 200, 240), screen(200, 240));
		assertEquals(picture("grid_0", 360, 150), screen(360, 150));
	}

	/** On a screen larger than the picture, a stroke still marks every cell that it crosses. */
	@Test
	@Config(qualifiers = "w1440dp-h1000dp")
	public void paintingTheWholeShapeRunsTheCongratulationUntilErased() {
		paintShape();
		assertTrue(veiled());
		// Each screen call draws the view once, so forty draws give the effect frames to advance
		// before its colours are checked.
		for (int frame = 0; frame < 40; frame++) {
			screen(0, 0);
		}
		// The congratulation image turns in over the centre, the stars pulse at their places.
		assertEquals(Color.rgb(200, 30, 150), screen(360, 240));
		assertEquals(Color.rgb(255, 200, 0), screen(41, 252));
		assertTrue(keepsRedrawing());

		// Erasing must both lift the veil and stop the redraw loop.
		activity.findViewById(R.id.erase_btn).performClick();
		assertFalse(veiled());
		assertEquals(picture("grid_0", 360, 240), screen(360, 240));
		assertFalse(keepsRedrawing());

		// Erasing made every cell paintable again, so the picture can be finished again.
		paintShape();
		assertTrue(veiled());
	}

	@Test
	public void paintingPartOfTheShapeCountsEachCellOnceAndStartsNothing() {
		// Five of the shape's rows (y = 187, 212, 237, 262, 287) are stroked twenty times across
		// the full width. The veil staying off shows that repeats add nothing, so a partly painted
		// shape never completes.
		for (int pass = 0; pass < 20; pass++) {
			for (int y = 187; y <= 287; y += 25) {
				stroke(0, y, 719, y);
			}
		}
		assertFalse(veiled());
		assertFalse(keepsRedrawing());
	}

	@Test
	public void choosingAThumbnailOpensItsPictureAndClosesTheDialog() {
		stroke(200, 240, 300, 240);
		activity.findViewById(R.id.choose_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CategoryDialog);
		GridView grid = dialog.findViewById(R.id.m_grid_view);
		// Three clicks reach the last page, which starts at item 20.
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(R.id.next_page_btn).performClick();
		}
		// The last page holds thumb_20 to thumb_25, then empty slots.
		assertEquals(picture("char_20", 360, 240), thumbnail(grid, 0).getPixel(30, 20));
		assertNull(((ImageView)grid.getAdapter().getView(6, null, grid)).getDrawable());

		// Slot 6 on the last page is empty, so the click is ignored: the dialog stays and the
		// picture is unchanged.
		grid.performItemClick(null, 6, 6);
		assertTrue(dialog.isShowing());
		assertEquals(picture("grid_0", 360, 240), screen(360, 240));

		// Going back one page starts it at item 10, so slot 5 is picture 15. Its grid shows at
		// (250, 240), where the earlier stroke had painted.
		dialog.findViewById(R.id.pre_page_btn).performClick();
		grid.performItemClick(null, 5, 5);
		assertFalse(dialog.isShowing());
		assertEquals(picture("grid_15", 250, 240), screen(250, 240));
	}

	@Test
	public void leavingRecyclesThePicturesAndStopsTheEffect() throws Exception {
		// The private bitmap is read before destroy so that the same object can be checked for
		// recycling afterwards.
		java.lang.reflect.Field field = GameView.class.getDeclaredField("colorImg");
		field.setAccessible(true);
		Bitmap colorImg = (Bitmap)field.get(gameView);
		paintShape();
		// Runs the full lifecycle down to onDestroy, which calls gameView.clean.
		controller.pause().stop().destroy();
		assertTrue(colorImg.isRecycled());
		assertFalse(keepsRedrawing());
	}

	/** The view point that onDraw shows image point (ix, iy) at. */
	private float[] toView(float ix, float iy) {
		// The smaller ratio makes the whole picture fit, centred. A 1080×1000 view gives scale
		// 1.5, a 1080×720 picture and a top offset of 140, so image point (360, 240) becomes view
		// point (540, 500).
		float scale = Math.min(gameView.getWidth() / 720f, gameView.getHeight() / 480f);
		return new float[] {(gameView.getWidth() - 720 * scale) / 2 + ix * scale,
				(gameView.getHeight() - 480 * scale) / 2 + iy * scale};
	}

	private void touch(int action, float ix, float iy) {
		float[] p = toView(ix, iy);
		// Down time, event time and meta state are all 0.
		gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
	}

	private void stroke(float fromX, float fromY, float toX, float toY) {
		// A single MOVE goes straight to the end point, so the view receives only the two end
		// points of the stroke.
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** One stroke along each row of the shape's cells: rows 3 to 16, columns 4 to 24. */
	private void paintShape() {
		// Fourteen strokes, at y = 87, 112, …, 412, one per row.
		for (int y = 87; y <= 412; y += 25) {
			stroke(95, y, 625, y);
		}
	}

	/** Draws the view as the screen shows it, and reads the pixel over image point (ix, iy). */
	private int screen(float ix, float iy) {
		// A fresh ARGB_8888 bitmap the size of the view is drawn on each call.
		Bitmap shown = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
		gameView.draw(new Canvas(shown));
		float[] p = toView(ix, iy);
		// The view point is truncated to whole pixels.
		return shown.getPixel((int)p[0], (int)p[1]);
	}

	private int picture(String name, int ix, int iy) {
		int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
		// The drawable is decoded by name and read at the same picture point, for comparison with
		// what the screen shows there.
		return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(ix, iy);
	}

	private Bitmap thumbnail(GridView grid, int slot) {
		return ((BitmapDrawable)((ImageView)grid.getAdapter().getView(slot, null, grid)).getDrawable()).getBitmap();
	}

	/** The grey veil lies over the white corner of the picture. */
	private boolean veiled() {
		int corner = screen(20, 20);
		// Grey has equal red and blue. The corner of every unveiled picture here is white.
		return corner != Color.WHITE && Color.red(corner) == Color.blue(corner);
	}

	private boolean keepsRedrawing() {
		// The first idle lets earlier invalidations run out. After the flag is cleared, only an
		// invalidation during the second 100 ms makes this true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(gameView).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(gameView).wasInvalidated();
	}
}
