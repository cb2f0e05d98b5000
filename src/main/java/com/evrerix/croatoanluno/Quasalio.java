package com.evrerix.croatoanluno;

import android.app.Activity;
import android.os.Bundle;

import quasalio.core.natives;

/**
 * The launcher: shows the engine's GLView, starts the frame loop and then the engine.
 */
public class Quasalio extends Activity {
	public static GLView mGLView;
	public static natives nati;
	static GameThread gameThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLView = new GLView(this);
		setContentView(mGLView);
		XHandler.mainActivity = this;
		XHandler.mainHwnd = mGLView;
		gameThread = new GameThread(this);
		gameThread.start();
		nati = new natives();
		// The engine keeps its files in the app's private folder; the intro plays, this is not the
		// pro edition and Facebook is off.
		nati.startGame(getFilesDir().getAbsolutePath(), 1, 0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameThread.GameStop();
		natives.pauseGame();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameThread.GameResume();
		natives.resumeGame();
		mGLView.onResume();
	}

	@Override
	protected void onDestroy() {
		natives.finishGame();
		super.onDestroy();
	}
}
