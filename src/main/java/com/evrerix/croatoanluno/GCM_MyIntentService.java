/*
 * Receives C2DM intents that runIntentInService forwards here, after it stores the caller's
 * context in the static _context. Registration intents hand the registration id to Quasalio.nati.
 * Receive intents post a status-bar notification and, unless the keyguard restricts input, also
 * show a custom toast. The notification id is a counter kept as one int in option.dat under a
 * ca_live folder; it is loaded, advanced and saved around each message. showMessage must run
 * before onToast because it sets the _msg field that the toast shows.
 */
package com.evrerix.croatoanluno;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GCM_MyIntentService extends IntentService {
	/**
	 * Set only by runIntentInService; handleMessage and onToast use it, so a RECEIVE intent must
	 * arrive through that method first.
	 */
	static Context _context;
	String _msg;
	String _ticker;
	String _title;

	/**
	 * Only a scratch copy: LoadNotiNumber overwrites it from the file on each message, so the file
	 * holds the real counter.
	 */
	int NotifiNumber = 0;
	
	// GCM sender (project) ID
	static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	
	/**
	 * IntentService uses the given name for its worker thread, so PROJECT_ID ends up as that
	 * thread's name.
	 */
	public GCM_MyIntentService() {
		super(PROJECT_ID);
	}
	
	public GCM_MyIntentService(String name) {
		super(name);
	}
	static void runIntentInService(Context context, Intent intent) {
		_context = context;
		// Redirects the received intent to this service while keeping its action and extras, which
		// onHandleIntent then dispatches on.
		intent.setClassName(context, GCM_MyIntentService.class.getName());
		context.startService(intent);
	}
	/**
	 * Runs on the IntentService worker thread, one intent at a time; any action other than the two
	 * below is ignored.
	 */
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION"))
            {
            handleRegistration(intent);
            }
        else
            if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
            {
            	handleMessage(_context, intent);
            }
	}
	
	private void handleRegistration(Intent intent)
    {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        // A non-null id is forwarded to native code as the device token.
        if (registrationId != null)
        {
            Quasalio.nati.SetDeviceToken(registrationId);
        }
        if (error != null)
        {
            if ("SERVICE_NOT_AVAILABLE".equals(error))
            {
            }
            else
            {
            }
        }
    }
	public void handleMessage(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			showMessage(context, intent);
			
			// The notification is always posted, but the toast appears only when the device is not
			// in keyguard-restricted input mode.
			KeyguardManager kgMgr = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			if (!kgMgr.inKeyguardRestrictedInputMode())
			{
				GET_GCM();
			}
		}
	}
	public void GET_GCM() {
		// The thread only posts message 0; the toast itself is built in handler, not on this
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the thread
	 * constructing the service, so onToast runs there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			onToast();
		}
	};
	public void onToast() {
		// Both sides at least 500 px selects 600-px-wide rows, otherwise 380; e.g. 480x800 gives
		// 380 because the width is under 500.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int NowscreenWidth = display.getWidth();
		int NowscreenHeight = display.getHeight();
		
		Toast myToast = new Toast(_context);
        LinearLayout messageRow = new LinearLayout(_context);
        LinearLayout titleBar = new LinearLayout(_context);
        LinearLayout toastLayout = new LinearLayout(_context);
        messageRow.setBackgroundColor(0xFF0FA7EE);
        titleBar.setBackgroundColor(0xFF1F344B);
        messageRow.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setOrientation(LinearLayout.VERTICAL);
        toastLayout.setOrientation(LinearLayout.VERTICAL);
        
        TextView msgView = new TextView(_context);
        TextView nameView = new TextView(_context);
        ImageView img = new ImageView(_context);
        TextView spacerView = new TextView(_context);
    	spacerView.setText("   ");
    	spacerView.setTextSize(20);
		if(NowscreenWidth >= 500 && NowscreenHeight >= 500){
			messageRow.setLayoutParams(new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
	        titleBar.setLayoutParams(new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			messageRow.setLayoutParams(new LinearLayout.LayoutParams(380, LinearLayout.LayoutParams.WRAP_CONTENT));
	        titleBar.setLayoutParams(new LinearLayout.LayoutParams(380, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
        messageRow.setPadding(10,20, 10, 20);
        
        img.setImageResource(R.drawable.icon);
        // Joins lines, e.g. "a\nb" becomes "ab", so the message shows without line breaks.
        _msg = _msg.replace("\n", "");
        
        msgView.setText(_msg);
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(16);
        
        
        nameView.setText("\ud06c\ub85c\uc544\ud1a4");
        nameView.setTextColor(0xFFFFC40B);
        nameView.setTextSize(18);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleBar.addView(nameView);
       
        // Row order is icon, spacer, message. toastLayout stacks the title row above it.
        messageRow.addView(img,0);
        messageRow.addView(spacerView, 1);
        messageRow.addView(msgView,2);
       
        messageRow.setGravity(Gravity.CENTER_VERTICAL);
        toastLayout.addView(titleBar,0);
        toastLayout.addView(messageRow,1);
        // The outer layout is 380 px wide whatever the row width chosen above.
        toastLayout.setLayoutParams(new LinearLayout.LayoutParams(380, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        myToast.setView(toastLayout);
        myToast.setGravity(Gravity.CENTER,0,0);
        myToast.setDuration(Toast.LENGTH_LONG);
        myToast.show();
	}
	private PendingIntent pIntent(Context context)
	{
	    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
	    // PendingIntent. REORDER_TO_FRONT brings an existing Quasalio activity forward.
	    return PendingIntent.getActivity(
	    		context,
	    		0, 
	    		new Intent(context, Quasalio.class).setFlags
	    		(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	}
	private void showMessage(Context context, Intent intent)
	{
	    // _msg starts from the "msg" extra. It is replaced by aps.alert when "message" is there and
	    // parses as JSON, and keeps the extra otherwise.
	    _title = intent.getStringExtra("title");
	    _msg = intent.getStringExtra("msg");
		_ticker = intent.getStringExtra("ticker");
	    // For {"aps":{"alert":"Hi"}} _msg becomes "Hi"; missing keys or bad JSON throw
	    // JSONException, which is caught.
	    String strMsg = intent.getExtras().getString("message");
	    if (strMsg != null) try {
	    	_msg = new JSONObject(strMsg).getJSONObject("aps").getString("alert");
		} catch (JSONException e) {
		}
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	    
	    Notification notification = new Notification();
	    notification.icon = R.drawable.icon;
	    notification.tickerText = _ticker;
	    notification.when = System.currentTimeMillis();
	    // Android reads this as off 500 ms, on 100, off 500, on 100.
	    notification.vibrate = new long[]{500, 100, 500, 100};
	    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    // Read, increment, wrap, write: a stored 498 gives id 499, a stored 499 reaches 500 and
	    // resets to 0, so ids cycle through 0 to 499 and a repeated id replaces the older
	    // notification.
	    LoadNotiNumber();
	    NotifiNumber++;
	    if(NotifiNumber >= 500){
	    	NotifiNumber = 0;
	    }
	    
	    SaveNotiNumber();
	    // The title is the fixed escaped string in brackets, the text is _msg, and tapping opens
	    // the shared PendingIntent from pIntent.
	    notification.setLatestEventInfo(context, "["+"\ud06c\ub85c\uc544\ud1a4"+"]", _msg, pIntent(context));
	    notificationManager.notify(NotifiNumber, notification);
	}
	/**
	 * Uses external storage when mounted, else the app's files dir, creates ca_live if needed, and
	 * overwrites option.dat with one 4-byte int; any exception is swallowed, so a failed save goes
	 * unnoticed.
	 */
	void SaveNotiNumber()
	{
		String storagePath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		    storagePath = Environment.getExternalStorageDirectory().getPath();
		}
		else
		{
		    storagePath = getFilesDir().getPath();
		}
		String myPath = storagePath + "/ca_live/";
		File file = new File(myPath);
		if (!file.exists()){ 
			file.mkdirs();
		}
		File saveFile = new File(myPath + "option.dat");
		try
		{
	        FileOutputStream _fos = new FileOutputStream(saveFile);
	        DataOutputStream _dout = new DataOutputStream(_fos);
	        _dout.writeInt(NotifiNumber);
	        _dout.close();
	        _fos.close();
		}catch(Exception e){}
	}
	/**
	 * Picks the folder the same way as SaveNotiNumber, so a change in mount state can read a
	 * different file than the last save wrote. A missing folder gives 0; a missing or short file
	 * leaves the in-memory value as it was.
	 */
	void LoadNotiNumber()
	{
		String storagePath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		    storagePath = Environment.getExternalStorageDirectory().getPath();
		}
		else
		{
		    storagePath = getFilesDir().getPath();
		}
		String myPath = storagePath + "/ca_live/";
		File file = new File(myPath);
		if (!file.exists()){
			NotifiNumber=0;
		}else{
			File saveFile = new File(myPath + "option.dat");
			try
			{
		        FileInputStream _fin = new FileInputStream(saveFile);
		        DataInputStream _din = new DataInputStream(_fin);
		        NotifiNumber = _din.readInt();
		        _din.close();
			}catch(Exception e){}
		}
	}
}
