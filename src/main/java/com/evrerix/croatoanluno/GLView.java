/*
 * A GLSurfaceView that is its own renderer and forwards surface creation, resize, each frame and
 * touch input to static native methods. Frames are drawn only when requestRender is called, as
 * GameThread does. Renderer callbacks run on the GL thread, while onTouchEvent runs on the UI
 * thread, so native code is called from both.
 */
package com.evrerix.croatoanluno;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
	public static int pixelW, pixelH;
	public static int deviceW, deviceH;
	public GLView(Context context) {
		super(context);
		// Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setRenderer(this);
		requestFocus();
		// setRenderMode must follow setRenderer, which creates the GL thread it configures.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setFocusableInTouchMode(true);
		mContext = context;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeUpdateGame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
		nativeCreated();
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
    	final int action = pMotionEvent.getAction();
    	// Masking drops the pointer-index bits: a second finger down gives 0x0105, so actionCode
    	// is 5 (POINTER_DOWN), and index (0x0105 & 0xff00) >> 8 is 1.
    	final int actionCode = action & MotionEvent.ACTION_MASK;
        int touch_id, pointer_index, x, y;

		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				touch_id = pMotionEvent.getPointerId(0);
				{
					x = (int) pMotionEvent.getX();
					y = (int) pMotionEvent.getY();
					nativeOnTouchEvent(x, y, actionCode, touch_id);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Extracts the pointer index from the action bits, sends that pointer's id and reads
				// its coordinates at the index found for that id. On -1 the event is skipped.
				pointer_index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				touch_id = pMotionEvent.getPointerId(pointer_index);
				// Converts the id back to an index; an id just read from a valid index maps to
				// that same index.
				pointer_index = pMotionEvent.findPointerIndex(touch_id);
				if (pointer_index != -1) {
					x = (int) pMotionEvent.getX(pointer_index);
					y = (int) pMotionEvent.getY(pointer_index);
					nativeOnTouchEvent(x, y, actionCode, touch_id);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A single MOVE event carries every active pointer, so each one is forwarded.
				for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
					// MOVE sends the id of each pointer as touch_id. DOWN, UP and CANCEL send the id of
					// pointer 0.
					touch_id = pMotionEvent.getPointerId(i);
					pointer_index = pMotionEvent.findPointerIndex(touch_id);
					if (pointer_index != -1) {
						x = (int) pMotionEvent.getX(pointer_index);
						y = (int) pMotionEvent.getY(pointer_index);
						nativeOnTouchEvent(x, y, actionCode, touch_id);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointer_index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				touch_id = pMotionEvent.getPointerId(pointer_index);
				pointer_index = pMotionEvent.findPointerIndex(touch_id);
				if (pointer_index != -1) {
					x = (int) pMotionEvent.getX(pointer_index);
					y = (int) pMotionEvent.getY(pointer_index);
					nativeOnTouchEvent(x, y, actionCode, touch_id);
				}
				break;
			case MotionEvent.ACTION_UP:
				touch_id = pMotionEvent.getPointerId(0);
				{
					x = (int) pMotionEvent.getX();
					y = (int) pMotionEvent.getY();
					nativeOnTouchEvent(x, y, actionCode, touch_id);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touch_id = pMotionEvent.getPointerId(0);
				{
					x = (int) pMotionEvent.getX();
					y = (int) pMotionEvent.getY();
					nativeOnTouchEvent(x, y, actionCode, touch_id);
				}
				break;
		}
		// Returning true keeps this view receiving the remaining events of each gesture.
		return true;
	}
	
	
	private Context mContext;

	private static native void nativeUpdateGame();
	private static native void nativeChanged(int width, int height);
	private static native void nativeCreated();
	private static native void nativeOnTouchEvent(int x, int y, int state, int touch_id);
}
