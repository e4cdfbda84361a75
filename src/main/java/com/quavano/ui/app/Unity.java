/*
 * Application subclass holding app-wide state: a static self reference, an idle countdown, a
 * parsed bill and shared airline request objects. onCreate starts a three-minute timer that,
 * unless touch restarts it, marks timerFinished and sends a local "idle timeout" broadcast. It
 * also offers helpers for inbox storage, a bundled JSON asset, a device identifier and location
 * strings.
 */
package com.quavano.ui.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavano.ui.airline.AirlineRequestParams;
import com.quavano.ui.airline.XMLRequestResponse;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Inbox;
import com.quavano.ui.model.Bill;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Unity extends Application {

	/**
	 * Requires at least one digit, one letter and one of @#$%^&+=, no whitespace, and 5 to 20
	 * characters in all: "abc1@" matches, while "abcde1" fails for lacking a symbol.
	 */
	public static final String PASSWORD_PATTERN =  "(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[@#$%^&+=])(?=\\S+$).{5,20}";
	public Bill billResponse;
	private static final String TAG = Unity.class.getName();
    private static final long IDLE_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(3);
    private static final long IDLE_TIMEOUT_TICK_MILLIS = TimeUnit.SECONDS.toMillis(1);
    
    private Location location;
	private LocationManager locationManager;
	String longitude="";
    String lat="";
	private String provider;


	
	CountDownTimer timer;
    boolean timerFinished;
    public String payLoad;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		instance = this;
	    // start returns the timer itself, so the field holds the running IdleTimeout.
	    timer = new IdleTimeout(IDLE_TIMEOUT_MILLIS, IDLE_TIMEOUT_TICK_MILLIS).start();
        
        airlineRequestParams = new AirlineRequestParams();
        // The no-argument constructor leaves this helper without an application reference.
        xmlRequestResponse = new XMLRequestResponse();

	}
    public static Unity getInstance() {
        return instance;
    }
    public boolean isTimerFinished() {
        return timerFinished;
    }

    public void setTimerFinished(boolean timerFinished) {
        this.timerFinished = timerFinished;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Restarts the countdown from the full three minutes; timerFinished is not cleared here, only
     * through setTimerFinished.
     */
    public void touch() {
        timer.start();
    }
    static Unity instance;
	
	
	
	public void insertGCMinboxData(Context context, String title, String msg){
		// Null or blank messages are skipped, and a stored entry's date uses day-month-year with a
		// 12-hour clock and an AM/PM marker.
		if((msg!=null)&&(msg.trim().length()!=0)){
        DBHand db = new DBHand(context);
        db.refreshInbox();
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
        String date = df.format(Calendar.getInstance().getTime());
        db.addInbox(new Inbox(title, msg, date,0));
        db.close();
		}
	}
	public String getObject(){
        String text = "";
		try {
		    InputStream is = getResources().getAssets().open("pmbillers.json");
		    if(is!=null){
			    // The buffer is sized from available() and decoded with the platform default
			    // charset, and any exception, including a missing asset, yields "".
			    int siz = is.available();

			    byte[] buffer = new byte[siz];

			    is.read(buffer);

			    is.close();
			    text = new String(buffer);
		    }
		    return text;
		} catch (Exception ex) {
			return text;
		}

	}
	
	public void processBillingResponse(String billresponse){
		Gson gson;
		// Parsing happens only while no bill is held, so later responses are ignored once one has
		// parsed, and a parse error is logged and leaves the field null.
		if(billResponse==null){
			try{
			gson=new Gson();
			billResponse=gson.fromJson(billresponse, Bill.class);
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}
	}
	@SuppressLint("HardwareIds")
	public String getImei(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try{
			imei=tm.getDeviceId();
		}catch(Exception e){}

		// Falls back from the telephony id to ANDROID_ID and finally to a random UUID, which
		// differs on each call that reaches it.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = UUID.randomUUID().toString();
		}
		return imei;
	}

	/**
	 * location is never assigned in this class, so the call throws and the last value of longitude,
	 * starting at "", is returned.
	 */
	public String getLongitude(){
		try{
			longitude=String.valueOf(location.getLongitude());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return longitude;
	}
	public String getLatitude(){
		try{
			lat=String.valueOf(location.getLatitude());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return lat;
	}
    class IdleTimeout extends CountDownTimer {

        IdleTimeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Set before the broadcast, so receivers see isTimerFinished return true.
            timerFinished = true;
            Intent local = new Intent("idle timeout");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(local);
        }

    }
    public AirlineRequestParams airlineRequestParams;
    public XMLRequestResponse xmlRequestResponse;
}
