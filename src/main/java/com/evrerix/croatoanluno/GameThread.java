/*
 * A thread that asks Quasalio.mGLView for a frame about every 50 ms while running, and sleeps 1 s
 * per loop while paused. GameStop and GameResume flip the volatile isPause flag from other
 * threads, and an interrupt ends the loop.
 */
package com.evrerix.croatoanluno;

import android.content.Context;

public class GameThread extends Thread
{
	public int Speed = 30;
	private long targetFrameInterval = 50;
	public void SetSpeed(int Sp){Speed = Sp;}
	private long frame = 20;

	private volatile boolean isRun = true;

	private volatile boolean isPause = false;

	public GameThread(Context context)
	{
	}

	@Override
	public synchronized void run()
	{
		while (isRun) {
			try {
	            if(isPause) {
	            	Thread.sleep(1000L);
	            }else {
	            	long frameStartTime = System.currentTimeMillis();
		            Quasalio.mGLView.requestRender();
		            targetFrameInterval = 50;
		            long frameEndTime = System.currentTimeMillis();
		            long delta = frameEndTime - frameStartTime;
		            // requestRender only queues a frame, so delta is near 0 and the sleep is about
		            // 50 ms, roughly 20 requests a second.
		            if (delta < targetFrameInterval) {
		            	 try {
		            		 Thread.sleep(targetFrameInterval - delta);
		            	 } catch(InterruptedException e) {isRun = false;}
		            }
	            }
			}catch(InterruptedException el){
				isRun = false;
				el.printStackTrace();
			}
		}
	}
	public void GameStop() {this.isPause = true;}
	public void GameResume() {this.isPause = false;}
}
