/*
 * Animates one bitmap by rebuilding a matrix on each update. Scale and rotation change linearly
 * with elapsed time around the bitmap's centre, and the centre is then moved to a set point.
 * effect1 sets up a single grow-and-spin run, and effect2 sets up a randomized ping-pong that
 * waits behind a delay; both set the timing and ranges that update reads. render draws only once
 * the delay has run out.
 */
package com.obtaro.paintalphabet.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

public class Motion {

	/*posX, posY*/
	private float pX, pY;
	private float delayTime;
	private float timeElapsed;
	private float motionTime;
	/*fromAngle*/
	private float fromRot;
	/*toAngle*/
	private float toRot;
	private float fromScale;
	private float toScale;
	private float dRot;
	private float dScale;
	private Matrix matrix;
	private Paint mPaint;
	/*1: the scale increase*/
	private int route;	
	private boolean loop;
	private Bitmap bitmap;
	
	public Motion(Bitmap bitmap){
		
		this.bitmap = bitmap;
		matrix = new Matrix();
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		route = 1;// increase
	}
	
	public void setPosition(float pX, float pY){
		this.pX = pX;
		this.pY = pY;
	}
	
	private void setScale(float pScale){
		setScale(pScale, pScale);
	}
	
	private void setScale(float pScaleX, float pScaleY){
		matrix.setScale(pScaleX, pScaleY, bitmap.getWidth()*0.5f, bitmap.getHeight()*0.5f);	
	}
	
	private void setRotation(float rot){
		matrix.postRotate(rot, bitmap.getWidth()*0.5f, bitmap.getHeight()*0.5f);
	}
	
	private void setAlpha(float pAlpha){
		mPaint.setAlpha((int)pAlpha*0xFF);
	}
	
	public void update(float deltaTime){
		deltaTime /= 1000.0f;// Convert to second;
		if(delayTime > 0){
			delayTime -= deltaTime;
			timeElapsed = 0;
		}
		
		timeElapsed += route*deltaTime;
		// Once time leaves [0, motionTime], a one-shot motion stops updating, so the matrix keeps
		// its last pose. A looping one reverses direction and clamps: with motionTime 0.3 and 16
		// ms frames, it turns around after about 19 updates.
		if(timeElapsed >= motionTime || timeElapsed < 0.0f){
			if(!loop){
				return;
			}else {
				// invert route
				route = -route;
				if(route > 0){
					timeElapsed = 0;
				}else {
					timeElapsed = motionTime;
				}				
			}
		}
		// setScale replaces the whole matrix, so it must come first; rotation and translation are
		// then appended in that order.
		setScale(fromScale + timeElapsed*dScale);
		setRotation(fromRot + timeElapsed*dRot);
		matrix.postTranslate(pX - bitmap.getWidth()*0.5f, pY - bitmap.getHeight()*0.5f);
		
	}
	
	public void render(Canvas canvas){
		
		 if(!(delayTime > 0)){
			 canvas.drawBitmap(bitmap, matrix, mPaint);
		 }		 
	}
	
	public void effect1(){
		
		matrix.reset();
		fromScale = 0.2f;
		toScale = 1.0f;
		delayTime = 0.f;
		motionTime = 0.45f;
		loop = false;
		fromRot = -180;
		toRot = 0;
		dScale = (toScale - fromScale)/ motionTime;
		dRot = (fromRot - toRot)/motionTime;
		timeElapsed = 0;

	}
	
	public void effect2(){ 
		
		matrix.reset();
		Random rand = new Random();
		if(rand.nextBoolean()){
			// Either shrinks from 1.5–1.9 to 0.5–0.6 or grows the other way, and turns by 45 to
			// 224 degrees.
			fromScale = rand.nextInt(5)/10f + 1.5f;
			toScale = rand.nextInt(2)/10f + 0.5f;
		} else {
			fromScale = rand.nextInt(2)/10f + 0.5f;
			toScale = rand.nextInt(5)/10f + 1.5f;
		}
		
		if(rand.nextBoolean()){
			fromRot = rand.nextInt(360);
			toRot = fromRot + rand.nextInt(180) + 45;
		} else {
			fromRot = rand.nextInt(360);
			toRot = fromRot - (rand.nextInt(180) + 45);
		}

		delayTime = 0.45f;
		motionTime = 0.3f;
		loop = true;
		dScale = (toScale - fromScale)/ motionTime;
		dRot = (fromRot - toRot)/motionTime;
		timeElapsed = 0;
	}
}
