/*
 * Bridges a native game library and Java: the static block loads the library, and the native
 * declarations let Java push input, lifecycle, user and payment data into it. The private static
 * methods, which nothing in Java calls, serve as callbacks into Java. Every callback but
 * OnInitGraphics forwards to one shared EventListener stored by setListener, and does nothing or
 * returns a fixed default when none is set. OnInitGraphics instead records surface and device
 * sizes in public static fields. Set the listener before the library starts calling back, or those
 * calls are silently dropped.
 */
package quasalio.core;

import android.util.Log;

import com.evrerix.croatoanluno.Purchase;

//
// NATIVE CALLBACK BRIDGE METHODS
//
public class natives {
	/**
	 * The single listener shared by every callback; null means forwarding is off, and setListener
	 * replaces it outright, so only the last one registered receives calls.
	 */
	private static EventListener listener;
	//
	//===========================================================
	// LIBRARY INIT
	//===========================================================
	//
	public static native void touchEvent(int action, int x, int y, int finger);
	public static native void pauseGame();
	public static native void resumeGame();
	/**
	 * Unlike the static natives, this and the other instance natives below need a natives object
	 * to call on, so their native side receives that object rather than the class; keep each
	 * method static or instance as declared, because the native implementations are written for
	 * that form.
	 */
	public native int startGame(String assetDir, int intro, int pro,
										int facebook);
	public static native void finishGame();

	public static native void SetTextImage(int[] drawingData, int pixelW, int pixelH);
	public static native int[] getBuffer();
	public static native int getRes(byte[] id, int sub);

// User Data
	public native void SetCro(int CroValue);
	public native void SetDeviceToken(String token);
	public native void SetUUID(String UUID);
	public native void SetNickNameWrite(String NickName);
// Payment
	public native void SetKeyPress(int KeyCode,int nPurchaseStep);
	public native int keyPress(int KeyCode);
	public native void SetPaymentResult(int nResult);
	public native boolean nativePurchaseCB(int nResultCode, String info, String purchasePayload, Purchase purchase);
// WebView Close
	public native void SetWebClose(int nGoogle);
// Check Data
	public native int SaveDataCheck();
// declare listener callback interface
	public interface EventListener {
			/**
			 * Implementations run on whatever thread invoked the forwarder, because the forwarders
			 * below call straight through without switching threads.
			 */
			void SetPayment(String productId, int price, int count);
			void callplace();
			int mdaClipCreate();
			int mdaClipPutData();
			void mdaClipAllocPlayer(int mpi, String path);
			void mdaClipFreePlayer(int mpi);
			void mdaClipFree(int mpi);
			void mdaPlay(int mpi, int loopCount);
			void mdaStop(int mpi);
			void mdaClipSetVolume(int mpi, int volume);
			void OnVibrator(int milis, int gap);
	        long getPhoneNum();
		    int GetAirplane();
		    int GetRingerMode();
			int knlGetResource(String pathStr);
			int knlGetResourceID(String pathStr);
			void OnMessage(int messageCode);
			void OnSysError(String description);
			void SetSpeed(int speedCode);
			void PlayEffectSound(int ID, int value);
			void StopEffectSound(int ID);
			void SetFontColor(int R, int V, int B);
			int GetFWidth();
			int GetFHeight();
			int GetFBottom();
			int GetFTop();
			void GetText(byte[] text);
			void SetFontSize(byte[] text,int num);
			void ExeWebView(String url);
			void ExeEventView(String url);
			void MoveMarket();
			void AppExit();
		    void GetDevicesUUID();
		    void GetDeviceToken();
		    void SetNickName();
		    void GetNickName();
		    void ClearNickName();
		    void ExeCustomerCenter();
		    void GoogleAchievement();
		    void Google_Achievement_Unlock(int ANum);
		    int GetGoogleSignIn();
		    int GetGoogleSignCheck();
		    void GoogleLogout();
		    void showBanner();
		    void hideBanner();
		    void StartInterstitialAd();
		    void TapjoyOfferwall();
		    void TnkOfferwall();
		    void AdpopconOfferwall();
	}

	/**
	 * Passing null sends every forwarder back to its no-op or default-return branch.
	 */
	public static void setListener(EventListener listener) {
		natives.listener = listener;
	}

	/**
	 * Nothing in Java calls this or the other private statics, so whatever invokes them from
	 * outside Java finds them by name and parameter types; renaming one or changing its parameters
	 * breaks that lookup. Each forwarder reads the listener on every call, so a listener set or
	 * cleared later takes effect on the next callback.
	 */
	private static void SetPayment(final String productId, final int price, final int count) {
		if (listener != null)
		listener.SetPayment(productId, price, count);
	}

	private static void callplace() {
		if (listener != null) {
			listener.callplace();
		}
	}

	/**
	 * Falls back to -1 rather than 0, as knlGetResourceID does; the other int and long getters
	 * fall back to 0, which a caller cannot tell apart from a listener that really returned 0.
	 */
	private static int mdaClipCreate() {
		return (listener != null) ? listener.mdaClipCreate() : -1;
	}

	private static void mdaClipAllocPlayer( int mpi, String soundFilePath ) {
		// Logs under tag devlog before the null check, so the entry appears even when no listener
		// is set.
		Log.d("devlog", "JAVA bridge >> mdaClipAllocPlayer");
		if (listener != null) {
			listener.mdaClipAllocPlayer( mpi, soundFilePath );
		}
	}

	private static void mdaClipFreePlayer( int mpi ) {
		if (listener != null) {
			listener.mdaClipFreePlayer( mpi );
		}
	}

	private static void mdaClipFree( int mpi ) {
		if (listener != null) {
			listener.mdaClipFree( mpi );
		}
	}

	private static void mdaPlay( int mpi, int loopCount ) {
		if (listener != null) {
			listener.mdaPlay( mpi, loopCount );
		}
	}

	private static void mdaStop( int mpi ) {
		if (listener != null) {
			listener.mdaStop( mpi );
		}
	}

	private static void mdaClipSetVolume( int mpi, int volume ) {
		if (listener != null) {
			listener.mdaClipSetVolume( mpi, volume );
		}
	}
	/**
	 * The Java name differs from the listener method it reaches, OnVibrator, and the outside
	 * caller depends on this Java name.
	 */
	private static void vibrator(int milis, int gap){
		Log.d("devlog", "JAVA bridge >> vibrator");
		if(listener != null){
			listener.OnVibrator(milis, gap);
		}
	}
	private static long getPhoneNum()
	{
		// The int literal widens to long, so with no listener the caller gets 0L, the same value a
		// listener returning 0 would give.
		return (listener != null) ? listener.getPhoneNum() : 0;

	}
	private static int GetAirplane(){
		return (listener != null) ? listener.GetAirplane() : 0;

	}
	private static int GetRingerMode(){
		return (listener != null) ? listener.GetRingerMode() : 0;

	}
	/**
	 * Same fallback as the ternary getters, written as an if: 0 without a listener, while
	 * knlGetResourceID just below gives -1.
	 */
	private static int knlGetResource(String pathStr){
		if(listener != null)
			return listener.knlGetResource(pathStr);
		return 0;
	}
	private static int knlGetResourceID(String pathStr){
		return (listener != null) ? listener.knlGetResourceID(pathStr) : -1;
	}
	private static void OnMessage( int messageCode ) {
		if (listener != null) {
			listener.OnMessage( messageCode );
		}
	}

	private static void OnSysError( String errDescription ) {

		if (listener != null) {
			// Appends a fixed suffix before forwarding, so "bad asset" reaches the listener as
			// "bad asset - Please report this error."; a null description turns into "null -
			// Please report this error." through string concatenation.
			listener.OnSysError( errDescription + " - Please report this error." );
		}
	}

	private static void SetSpeed(int speedCode){
		if (listener !=null){
			listener.SetSpeed(speedCode);

		}
	}
	private static void PlayEffectSound(int ID, int value)
	{
		if (listener != null)
		{
			listener.PlayEffectSound(ID, value);
		}
	}
	private static void StopEffectSound(int ID)
	{
		if (listener != null)
		{
			listener.StopEffectSound(ID);
		}
	}
	private static void SetFontColor(int R, int V, int B)
	{
		if (listener != null)
		{
			listener.SetFontColor(R, V, B);
		}
	}
	private static int GetFWidth()
	{
		return (listener != null) ? listener.GetFWidth() : 0;
	}
	private static int GetFHeight()
	{
		return (listener != null) ? listener.GetFHeight() : 0;
	}
	private static int GetFBottom()
	{
		return (listener != null) ? listener.GetFBottom() : 0;
	}
	private static int GetFTop()
	{
		return (listener != null) ? listener.GetFTop() : 0;
	}
	private static void GetText(byte[] text)
	{
		if (listener != null)
		{
			// The array is passed by reference, so anything the listener writes into text changes
			// the same array its caller holds.
			listener.GetText(text);
		}
	}
	private static void SetFontSize(byte[] buffer,int num)
	{
		if (listener != null)
		{
			listener.SetFontSize(buffer,num);
		}
	}
	private static void ExeWebView(String url)
	{
		if (listener != null)
		{
			listener.ExeWebView(url);
		}
	}
	private static void ExeEventView(String url)
	{
		if (listener != null)
		{
			listener.ExeEventView(url);
		}
	}
	private static void MoveMarket()
	{
		if (listener != null)
		{
			listener.MoveMarket();
		}
	}
	private static void AppExit()
	{
		if (listener != null)
		{
			listener.AppExit();
		}
	}
	private static void GetDevicesUUID()
	{
		if (listener != null)
		{
			listener.GetDevicesUUID();
		}
	}
	private static void GetDeviceToken()
	{
		if (listener != null)
		{
			listener.GetDeviceToken();
		}
	}
	private static void SetNickName()
	{
		if (listener != null)
		{
			listener.SetNickName();
		}
	}
	private static void GetNickName()
	{
		if (listener != null)
		{
			listener.GetNickName();
		}
	}
	private static void ClearNickName()
	{
		if (listener != null)
		{
			listener.ClearNickName();
		}
	}
	private static void ExeCustomerCenter()
	{
		if (listener != null)
		{
			listener.ExeCustomerCenter();
		}
	}
		private static void GoogleAchievement()
		{
			if (listener != null)
			{
				listener.GoogleAchievement();
			}
			
		}
		private static void Google_Achievement_Unlock(int ANum)
		{
			if (listener != null)
			{
				listener.Google_Achievement_Unlock(ANum);
			}
		}
		private static int GetGoogleSignIn()
	    {
			// Returns 0 without a listener, the same value GetGoogleSignCheck gives below in that
			// case.
			return (listener != null) ? listener.GetGoogleSignIn() : 0;
	    }
		private static int GetGoogleSignCheck()
	    {
			return (listener != null) ? listener.GetGoogleSignCheck() : 0;
	    }
		private static void GoogleLogout()
		{
			if (listener != null)
			{
				listener.GoogleLogout();
			}
			
		}
		private static void showBanner()
		{
			if (listener != null)
			{
				// If the caller is not on the UI thread, a listener that touches Android views
				// from here must post that work to the UI thread itself, since this forwarder does
				// not.
				listener.showBanner();
			}
			
		}
		private static void hideBanner()
		{
			if (listener != null)
			{
				listener.hideBanner();
			}
			
		}
		private static void StartInterstitialAd()
		{
			if (listener != null)
			{
				listener.StartInterstitialAd();
			}
			
		}	
		private static void TapjoyOfferwall()
		{
			if (listener != null)
			{
				listener.TapjoyOfferwall();
			}
			
		}
		private static void TnkOfferwall()
		{
			if (listener != null)
			{
				listener.TnkOfferwall();
			}
			
		}
		private static void AdpopconOfferwall()
		{
			if (listener != null)
			{
				// Like the other offerwall forwarders, this passes no arguments and returns
				// nothing, so the native side gets no result from the call.
				listener.AdpopconOfferwall();
			}
			
		}	
	//
	//===========================================================
	// LIBRARY LOAD
	//===========================================================
	//
	static {
		// Runs once when natives is first initialized, before any of its native methods can be
		// called; if loading fails, the error escapes class initialization and the class cannot be
		// used afterwards.
		System.loadLibrary("quasalioLib");
	}

	/**
	 * All four are 0 until OnInitGraphics runs, since static ints start at 0; code that divides or
	 * scales by them needs to allow for that.
	 */
	public static int pixelW = 0, pixelH = 0, deviceW, deviceH;

	/**
	 * Unlike the other callbacks it ignores the listener and stores the sizes directly, so it
	 * works even before setListener; each later call overwrites all four values.
	 */
	private static void OnInitGraphics(int pixelW, int pixelH, int original_x, int original_y) {
		// graphics initialized
		Log.d("devlog", "java >> OnInitGraphics" + pixelW + " * " + pixelH);
		// The parameters shadow the static fields of the same name, so the natives. qualifier is
		// what makes these assignments reach the fields; without it the values would only go to
		// the parameters and be lost.
		natives.pixelW = pixelW;
		natives.pixelH = pixelH;

		// The original_x and original_y arguments are kept as deviceW and deviceH, alongside the
		// pixel sizes stored above.
		natives.deviceW = original_x;
		natives.deviceH = original_y;
	}

}
