/*
 * Runs one colouring picture. A base image is drawn, and the coloured image shows only where the
 * user's finger strokes have made an off-screen mask opaque. The picture is split into square
 * cells, and each cell whose sample pixel is not white must be touched. When at most 12% remain
 * untouched, a handler re-posts itself every 16 ms to redraw, animating a congratulation bitmap
 * and six stars. onSizeChanged loads image 0 and creates the mask, so it must run before any
 * drawing or touch input; setUpNewCanvas then switches pictures, and eraseCanvas restarts the
 * current one.
 */
package com.obtaro.paintalphabet.gameview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obtaro.magicpaint2adsfree.R;
import com.obtaro.paintalphabet.constant.Constant;
import com.obtaro.paintalphabet.effect.Motion;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameView extends View {
	
	private static final String tag = null;

	private Bitmap colorImg;
	private Bitmap gridImg;
	
	/**
	 * Per cell: 0 needs no paint, 1 still needs paint, and -1 has been painted.
	 */
	private int [][] maskArray;
	/**
	 * Cell count at the last reset, used for the 12% completion threshold.
	 */
	private int maxColoredCell;

	private int cellSize = 25;
	private int coloredCell;
	private float xAlign;
	private float yAlign;
	private float scaleRatio;
	private float oldX = -100;
	private float oldY = -100;
	private boolean drawingComplete;
	private Bitmap maskBitmap;// where to draw for user paint
	private Canvas maskCanvas;
	
	private Paint greyRectPaint;// Paint canvas with grey color while our winning message jumping random
	
	private Paint bitmapPaint;// Paint grid and color Image
	private Paint maskPaint;// Paint area where draw line by user
	private Paint drawLinePaint;// user paint
	private Context context;
	
	private Motion congratsText;
	private Motion[] stars;
	private Handler effectHandler;// use null as check that user had purged
	private Bitmap congratsBitmap;
	private Bitmap starBitmap;
	
	public GameView(Context context) {
		super(context);
		init(context);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		setFocusable(true);
		setBackgroundColor(Constant.BACKGROUND_COLOR);
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setFilterBitmap(true);
		maskPaint.setDither(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		drawLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		drawLinePaint.setFilterBitmap(true);
		drawLinePaint.setDither(true);
		drawLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    drawLinePaint.setStrokeJoin(Paint.Join.ROUND);
	    drawLinePaint.setStrokeCap(Paint.Cap.ROUND); 
	    
	    effectHandler = new Handler();
	    
	    BitmapFactory.Options ops = new BitmapFactory.Options();
	    ops.inPurgeable = true;
	    congratsBitmap = decode(R.drawable.congratulation, ops);
	    starBitmap = decode(R.drawable.star, ops);
	    
	    greyRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    greyRectPaint.setColor(Color.GRAY);
	    greyRectPaint.setAlpha(0x78);
	    
	    createEffect();
	}
	
	/**
	 * Decodes the drawable's raw bytes, unscaled, and closes its stream.
	 */
	private Bitmap decode(int id, BitmapFactory.Options ops){
		Bitmap bitmap = null;
		try (InputStream in = new BufferedInputStream(context.getResources().openRawResource(id))) {
			bitmap = BitmapFactory.decodeStream(in, null, ops);
		} catch (IOException e) {
			// Only close() throws it, after the bitmap is decoded.
		}
		return bitmap;
	}
	
	public void setUpNewCanvas(int index){
		
		int id = context.getResources().getIdentifier("char_" + index, "drawable", context.getPackageName());
		int id2 = context.getResources().getIdentifier("grid_" + index, "drawable", context.getPackageName());
		BitmapFactory.Options ops = new BitmapFactory.Options();
	    ops.inPurgeable = true;
	    colorImg = decode(id, ops);
		gridImg = decode(id2, ops);
	    
		drawingComplete = false;
		coloredCell = 0;
		
		// The grid is sized once, from the first image loaded, and later pictures are sampled into
		// the same grid. Example: a 720x480 image with 25-pixel cells gives 19 rows by 28 columns.
		if(maskArray == null){
			// array is [row][column], so height comes first
			maskArray = new int[colorImg.getHeight()/cellSize][colorImg.getWidth()/cellSize];
		}
		
		for( int i = 0; i < maskArray.length; ++i){
			for(int j = 0; j < maskArray[0].length; ++j){
				maskArray[i][j] = 0;
				// Each cell is judged by its top-left pixel alone.
				if(colorImg.getPixel(cellSize*j, cellSize*i) != Color.WHITE){// draw area
					maskArray[i][j] = 1;// mean not marked
					coloredCell++;
				}
			}		
		}
		maxColoredCell = coloredCell;
		
		// Before the first size change there is no mask yet; afterwards, this clears the old
		// strokes and any running celebration.
		if(maskBitmap != null){
			eraseCanvas();
		}
		
		invalidate();		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		setUpNewCanvas(0);
		
		Log.e(tag, "ssssssssssssssssssssssdddddddddddddddddddddddddddddddddddddd");
		int imgWidth = colorImg.getWidth();
		int imgHeight = colorImg.getHeight();
		maskBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);	
		maskCanvas = new Canvas(maskBitmap);
		// Align to center
		scaleRatio = Math.min((float)w / (float)imgWidth, (float) h / (float)imgHeight);
		xAlign = (w - (imgWidth * scaleRatio))*0.5f;
		yAlign = (h - (imgHeight * scaleRatio))*0.5f;		
		// Strokes are one cell wide in image pixels.
		drawLinePaint.setStrokeWidth(cellSize);
		
		// Positions are in image pixels, because onDraw has already transformed the canvas by the
		// time the effects render.
		congratsText.setPosition(colorImg.getWidth()*0.5f, colorImg.getHeight()*0.5f);
		stars[0].setPosition(41, 252);
		stars[1].setPosition(179, 209);
		stars[2].setPosition(226, 270);
		stars[3].setPosition(469, 215);
		stars[4].setPosition(544, 270);
		stars[5].setPosition(669, 209);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    canvas.translate(xAlign, yAlign);
	    canvas.scale(scaleRatio, scaleRatio);
	    drawGridBitmap(canvas);
	    // SRC_IN keeps the coloured image only where the mask already has alpha, replacing the
	    // stroke colour; redoing it every frame also colours new strokes.
	    maskCanvas.drawBitmap(colorImg, 0.0f, 0.0f, maskPaint);
	    canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, bitmapPaint);

	    if(drawingComplete){
	    	// draw congrats
	    	canvas.drawRect(0.0f, 0.0f, 720.0f, 480.0f, greyRectPaint);
		    int dTime = 16;//1000/60
		    // Effects advance a fixed 16 ms per drawn frame, not by measured time.
		    congratsText.update(dTime);
		   	congratsText.render(canvas);
		    
		    		    
		   	for( int i = 0; i < stars.length; ++i){
		   		stars[i].update(dTime);
		   		stars[i].render(canvas);
		   	}
		   	
		   	
	    }
	}

	private void drawGridBitmap(Canvas canvas) {
		
		canvas.drawBitmap(gridImg, 0.0f, 0.0f, bitmapPaint);
	}

	/*
	 * pX and pY is in local context
	 */
	private void drawMask(float pX, float pY){
		float fromX = lToG(oldX, xAlign);
		float fromY = lToG(oldY, yAlign);
		float toX = lToG(pX, xAlign);
		float toY = lToG(pY, yAlign);
		maskCanvas.drawLine(fromX, fromY, toX, toY, drawLinePaint);
		
		float dx = toX - fromX;
		float dy = toY - fromY;
		float d = (float)Math.sqrt(dx*dx + dy*dy);
		float px, py;
		// Samples the segment every cellSize pixels, starting at the previous point, so fast moves
		// still mark the cells they cross; the caller checks the end point.
		for( int i = 0; i < d; i += cellSize){
			px = fromX + i * dx /d;
			py = fromY + i * dy /d;
			checkArray(px, py);
		}
		
	}
	
	/*
	 * Convert local point to global point, as onDraw maps it: align is xAlign or yAlign.
	 */	
	private float  lToG(float x, float align){
	
		// Inverse of onDraw's translate then scale. Example: with xAlign 80 and scale 2, touch x
		// 880 maps to image x 400.
		return (x - align) / scaleRatio;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	// A touch-down only records the start and marks its cell; nothing is drawn until
		    	// the finger moves.
		    	oldX = event.getX();
				oldY = event.getY();
				checkArray(lToG(oldX, xAlign), lToG(oldY, yAlign));
		        break;
		    case MotionEvent.ACTION_MOVE:		    
		    	drawMask(event.getX(), event.getY());
		    	checkArray(lToG(event.getX(), xAlign), lToG(event.getY(), yAlign));
		    	invalidate();	      
		    	// The current point becomes the start of the next segment.
		    	oldX = event.getX();
				oldY = event.getY();
		    	break;
		    case MotionEvent.ACTION_UP:
		    	break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
	
	/*
	 * pX, pY is according to maskBitmap width, height
	 */
	private void checkArray(float pX, float pY){
		int row = (int)(pY/cellSize);
		int col = (int)(pX/cellSize);
		// Points outside the picture are ignored.
		if (row >= 0 && col >= 0 && row < maskArray.length && col < maskArray[0].length){  
			if(maskArray[row][col] > 0){
				maskArray[row][col] = -1;
				coloredCell--; 
				
			    // Example: with 200 cells to paint, the celebration starts when 24 or fewer
			    // remain; each cell counts only once because it becomes -1.
			    if (coloredCell <= (maxColoredCell * 0.12f)) {
			    	if (drawingComplete == false){
			    		updateEffect();
			    	}   
				}
			}
		}
	}
	
	public void eraseCanvas(){
		
		if(effectHandler != null){
			effectHandler.removeCallbacks(mUpdateTimeTask);
		}
		congratsText.effect1();
		for(int i = 0; i < stars.length; ++i){
			stars[i].effect2();
		}
		
		drawingComplete = false;
		
		coloredCell = 0;
		for( int i = 0; i < maskArray.length; ++i){
			for(int j = 0; j < maskArray[0].length; ++j){
				// Painted cells return to 1 and unpainted ones stay at 1, so the count equals the
				// cells that need paint.
				if(maskArray[i][j] < 0 || maskArray[i][j] > 0){
					maskArray[i][j] = 1;
					coloredCell++;
				}
			}		
		}
		maxColoredCell = coloredCell;

		// The mask becomes fully transparent, so SRC_IN shows none of the coloured image until
		// strokes are drawn again.
		maskBitmap.eraseColor(0x00FFFFFF);
		invalidate();
	}
	
	public void destroy(){
		if(colorImg != null){ 	
			colorImg.recycle();
			gridImg.recycle();
			gridImg = null;
			colorImg = null;
			System.gc();
		}
	}
	
	public void clean(){
		destroy();
		// With no handler, updateEffect and eraseCanvas skip scheduling, so no new celebration
		// frames are scheduled after this.
		effectHandler = null;
	}
	
	private void createEffect(){
		
		congratsText = new Motion(congratsBitmap);
		stars = new Motion[6];
		for(int i = 0; i < stars.length; ++i){
			stars[i] = new Motion(starBitmap);
			stars[i].effect2();
		}
		congratsText.effect1();
		
	}
	
	public void updateEffect(){
		if(effectHandler != null){
			drawingComplete = true;
			invalidate();
			// Removing first keeps at most one pending frame, so repeated calls do not stack
			// timers.
			effectHandler.removeCallbacks(mUpdateTimeTask);
			effectHandler.postDelayed(mUpdateTimeTask, 16);
			Log.i("TB","handler call");
		}
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {		
			
			// Re-schedules itself, giving a redraw about every 16 ms until eraseCanvas removes it
			// or clean drops the handler.
			updateEffect();
		}
	};
	
}
