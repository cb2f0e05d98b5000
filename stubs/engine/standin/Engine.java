/*
 * Stand-in for libquasalioLib, the game's C++ engine and renderer, which is not here. Robolectric
 * shadows (named in src/test/resources/robolectric.properties) take the native methods of
 * quasalio.core.natives and GLView that the Java side calls: each call is recorded with its
 * arguments, so that tests read what reached the engine; a call that wants a value gets Java's
 * default. The renderer part does the GL thread's work: a render request draws one frame.
 */
package standin;

import android.opengl.GLSurfaceView;

import com.evrerix.croatoanluno.GLView;
import com.evrerix.croatoanluno.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import quasalio.core.natives;

public final class Engine {
	private static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	static void record(Object... call) {
		calls.add(call);
	}

	/** The arguments of each recorded call of that name, oldest first. */
	public static List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (calls) {
			for (Object[] call : calls) {
				if (call[0].equals(name)) {
					found.add(Arrays.copyOfRange(call, 1, call.length));
				}
			}
		}
		return found;
	}

	public static void reset() {
		calls.clear();
	}

	@Implements(value = natives.class, isInAndroidSdk = false)
	public static class Natives {
		@Implementation
		public static void pauseGame() { record("pauseGame"); }

		@Implementation
		public static void resumeGame() { record("resumeGame"); }

		@Implementation
		public static void finishGame() { record("finishGame"); }

		@Implementation
		public static void SetTextImage(int[] drawingData, int pixelW, int pixelH) {
			record("SetTextImage", drawingData, pixelW, pixelH);
		}

		@Implementation
		public int startGame(String assetDir, int intro, int pro, int facebook) {
			record("startGame", assetDir, intro, pro, facebook);
			return 0;
		}

		@Implementation
		public void SetDeviceToken(String token) { record("SetDeviceToken", token); }

		@Implementation
		public void SetUUID(String uuid) { record("SetUUID", uuid); }

		@Implementation
		public void SetNickNameWrite(String nickName) { record("SetNickNameWrite", nickName); }

		@Implementation
		public void SetPaymentResult(int result) { record("SetPaymentResult", result); }

		@Implementation
		public boolean nativePurchaseCB(int resultCode, String info, String payload, Purchase purchase) {
			record("nativePurchaseCB", resultCode, info, payload, purchase);
			return false;
		}

		@Implementation
		public void SetWebClose(int google) { record("SetWebClose", google); }
	}

	@Implements(value = GLView.class, isInAndroidSdk = false)
	public static class View extends Renderer {
		@Implementation
		protected static void nativeUpdateGame() { record("nativeUpdateGame"); }

		@Implementation
		protected static void nativeChanged(int width, int height) { record("nativeChanged", width, height); }

		@Implementation
		protected static void nativeCreated() { record("nativeCreated"); }

		@Implementation
		protected static void nativeOnTouchEvent(int x, int y, int state, int touchId) {
			record("nativeOnTouchEvent", x, y, state, touchId);
		}
	}

	/** The GL thread's part: each render request, recorded with the thread that asked, draws a frame. */
	@Implements(GLSurfaceView.class)
	public static class Renderer extends ShadowGLSurfaceView {
		@RealObject
		private GLSurfaceView view;

		@Implementation
		protected void requestRender() {
			record("requestRender", Thread.currentThread());
			GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
			renderer.onDrawFrame(null);
		}
	}
}
