package com.quavano.ui.util;

import com.velsalin.mobile.security.AccessEncoder;
import com.velsalin.mobile.security.Base64Encoder;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;

public class Encryption
{
	//Hour part of the OTP
	String hourPart;
	//Date part of the OTP
	String datePart;
	//Month value computed for the OTP
	String monthPart;
	//Minute part of the OTP
	String minutePart;

	//User Synchronization string
	private String userSyncKey = "";

    public static String getEncryptedPassword(String clearTextPassword) {
        return DigestUtils.shaHex(clearTextPassword);
    }

    //Method: GetUserSyncKey
	//Parameters: String PIN , Phone Number
	//Return Type: String
	//Desc: Return User Synchronization Key
	public String GetUserSyncKey(String pin , String phoneNumber)
	{
		try
		{
			userSyncKey =  pin.substring(0,1) +  phoneNumber.substring(4,8) + pin.substring(1, 2) + phoneNumber.substring(0, 2) +
                           pin.substring(2, 3) + phoneNumber.substring(0, 4) + pin.substring(1, 2) + phoneNumber.substring(4, 6);
		}
		catch(Exception ex) {
            throw new IllegalArgumentException("Invalid PIN or phone number", ex);
        }

		return userSyncKey;
	}

	//Method: scramblePin
	//Parameters: String PIN, Encryption Key (the user's phone number)
	//Return Type: String
	//Desc: Derives an access code from the PIN and the phone number and returns it Base64-encoded
	public String scramblePin(String initpin, String keyy)
	{
	String keygen=new AccessEncoder().getESACode(keyy,initpin);
    String pinn=encrytData(keygen,keyy);
	return pinn;
	}
	
	
	//The key is not used; the data is only Base64-encoded
	public String encrytData(String keygen,String keyy)
	{
	return Base64Encoder.encode(keygen);
	}
    
   	
	//Method: GetOtp
	//Parameters: User Logged on Synchronization Key
	//Return Type: String
	//Desc: Returns One Time Password
public String GetOtp(String key)
{
	String returnVal = "";
	try{
		Calendar calendar = new GregorianCalendar();
		Date trialTime = new Date();
		calendar.setTime(trialTime);

		Random random =new SecureRandom();
		String seed=String.valueOf(random.nextInt());
		int seedLength=seed.length();
		int keyIndex=random.nextInt();
		String keyText = String.valueOf(keyIndex);
		keyIndex=Integer.parseInt(keyText.substring(keyText.length()-1));
		if((seedLength - 5) < keyIndex)
			keyIndex = seedLength - 5;
		String subSeed = seed.substring(keyIndex,keyIndex+4);
		// If month is below 10, we prefix it with M
		int dateValue=calendar.get(Calendar.MONTH);
		if(dateValue<10)
			monthPart="M"+dateValue;
		else
			monthPart=""+dateValue;

		// If minute is below 10, we prefix it with 0
		dateValue=calendar.get(Calendar.MINUTE);
		if(dateValue<10)
			minutePart="0"+dateValue;
		else
			minutePart=""+dateValue;

		// Date as ddMMyyyy; if below 10, we prefix it with 0
		DateFormat df = new SimpleDateFormat("ddMMyyyy");
		String dateVal= df.format(trialTime);
		dateValue=Integer.parseInt(dateVal);
		if(dateVal.startsWith("0"))
			datePart="0"+dateValue;
		else
			datePart=""+dateValue;

		// If hour is below 10, we prefix it with 0
		dateValue=calendar.get(Calendar.HOUR);
		if(dateValue<10)
			hourPart="0"+dateValue;
		else
			hourPart=""+dateValue;


		returnVal=key.substring(3,4) + "" +
                    key.substring(0,2) + "" +
                    minutePart + "" +
                    subSeed + "" +
                    datePart + "" +
                    key.substring(2,4) + "" +
                    hourPart + "" +
                    key.substring(1,2);

	}
	catch (Exception e)
	{
		throw new IllegalStateException("OTP could not be generated", e);
	}
	return returnVal;
}

}
