package com.quavano.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velsalin.mobile.security.AccessEncoder;
import com.google.gson.Gson;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.RootObjectMobile;

/**
 * Generates payload body from payload type
 *
 */
public class SmsPayloadGenerator {
	
    Gson gson;
	/**
	 * Empty payload string payload
	 */
	String payload=null;
	SharedPreferences sPrefs;
	SharedPreferences.Editor sEdit;
	Context mContext;
	/**
	 * Empty Constructor
	 */
	public SmsPayloadGenerator(){
                
	}
	/**
	 * Constructor takes context as argument
	 * @param context
	 */
	public SmsPayloadGenerator(Context context){
	mContext=context;
		sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);			
		sEdit = sPrefs.edit();
	}
	/**
	 * Method to generate topup prepaid payload and return to Activity 
	 * @param topupAccountNumber
	 * @param topupNetwork
	 * @param topupBeneficiaryNumber
	 * @param topupAmount
	 * @param topupScrambledPin
	 * @return
	 */
	public String generateTopupPayload(String topupAccountNumber, String topupNetwork, String topupBeneficiaryNumber, String topupAmount,String topupScrambledPin){
		
		// The trailing "1 0" marks prepaid; generatePostpaidTopupPayload differs only in sending
		// "1 1".
		payload="?=VL "+topupAccountNumber+" CA "+topupNetwork+" "+topupBeneficiaryNumber+" "+topupAmount+" 1 0"+" "+topupScrambledPin;
		return payload;
	}
	/**
	 * Method to generate topup postpaid payload and return to Activity 
	 * @param topupAccountNumber
	 * @param topupNetwork
	 * @param topupBeneficiaryNumber
	 * @param topupAmount
	 * @param topupScrambledPin
	 * @return
	 */
	public String generatePostpaidTopupPayload(String topupAccountNumber, String topupNetwork, String topupBeneficiaryNumber, String topupAmount,String topupScrambledPin){
		
		payload="?=VL "+topupAccountNumber+" CA "+topupNetwork+" "+topupBeneficiaryNumber+" "+topupAmount+" 1 1"+" "+topupScrambledPin;
		return payload;
	}
	
	/**
	 * Method to generate add new account payload and return to Activity 
	 * @param addAccountNumber
	 * @param encryptedAccountNumber
	 * @param addAccountScrambledPin
	 * @return
	 */
	public String generateAddAccountPayload(String addAccountNumber,String encryptedAccountNumber, String addAccountScrambledPin){
		
		// The account number is prefixed with "HTG-" and a fixed "000000" sits before the PIN.
		payload="?=ACCAD HTG-"+addAccountNumber+" "+encryptedAccountNumber+" 000000 "+addAccountScrambledPin;
		return payload;
	}
	
	/**
	 * Method to generate delete account payload and return to Activity 
	 * @param deleteAccountNumber
	 * @param deleteAccountScrambledPin
	 * @return
	 */
	public String generateDeleteAccountPayload(String deleteAccountNumber, String deleteAccountScrambledPin){
		
		payload="?=ACCDC "+deleteAccountNumber+" "+deleteAccountScrambledPin;
		return payload;
	}
	
	
	
	public String generateAtmCardlexPayload(String cardlexSelectedAccount, String cardlexAccountType, String cardlexBeneficiaryNumber,
			String cardlexAmount,String encryptedAccessCode, String cardlexScrambledPin ){
		payload="?=CC "+cardlexSelectedAccount+" "+cardlexAccountType+" "+cardlexBeneficiaryNumber+" "+cardlexAmount+" "+encryptedAccessCode+" "+cardlexScrambledPin;
		return payload;
	}

	public String generateOtherBillsPayload(
			String othersAccountNumber, String othersAccountType, String billerCompany,
			String othersAmount,String othersServiceId, String othersScrambledPin) {	
		payload="?=BILL "+othersAccountNumber+" "+othersAccountType+" "+billerCompany+" "+othersAmount+" "+othersServiceId+" "+othersScrambledPin;
		return payload;
		
	}

	public String generatePayMerchantPayload(String payMerchantAccountNumber, String payMerchantAccountType, String merchant,
			String merchantAmount, String merchantScrambledPin) {
        // Unlike the other BILL payloads this one has no service-id field, so it has five fields
        // after the command word.
        payload="?=BILL "+payMerchantAccountNumber+" "+payMerchantAccountType+" "+merchant+" "+merchantAmount+" "+merchantScrambledPin;
        return payload;	
        }
	
	
	/**
	 * Method to generate power topup payload and return to Activity 
	 * @param meterType
	 * @param powerAccountNumber
	 * @param powerAccountType
	 * @param powerZoneId
	 * @param powerAmount
	 * @param powerMeterNumber
	 * @param powerScrambledPin
	 * @return
	 */
	public String generatePayElectricityPayload(String meterType, String powerAccountNumber, String powerAccountType,
			String powerZoneId, String powerAmount, String powerMeterNumber, String powerScrambledPin) {
		//convert the meter type to a switch value
		int x;

		// Any value other than exactly "prepaid", including a different case, takes the postpaid
		// branch, and a null meterType throws NullPointerException.
		if (meterType.equals("prepaid")){x=1;}
		else{x=2;}
		RootObjectMobile rootObj = new RootObjectMobile();
		switch(x)
		{
		case 1:
			payload="?=BILL "+powerAccountNumber+" "+powerAccountType+" "+powerZoneId+" "+powerAmount+" "+powerMeterNumber+" "+powerScrambledPin;
			break;
		case 2:
			// The postpaid branch sends the fixed biller "PHCN" in place of powerZoneId.
			payload="?=BILL "+powerAccountNumber+" "+powerAccountType+" "+"PHCN"+" "+powerAmount+" "+powerMeterNumber+" "+powerScrambledPin;
			break;
		default:
			break;	
		}
		return payload;
	}
	
	/**
	 * Method to generate cable TV payment payload and return to Activity 
	 * @param cableAccountNumber
	 * @param cableAccountType
	 * @param cableProvider
	 * @param cableAmount
	 * @param cableSmartCardNumber
	 * @param cableScrambledPin
	 * @return
	 */	
	public String generatePayCableTvPayload(
			String cableAccountNumber, String cableAccountType, String cableProvider,
			String cableAmount, String cableSmartCardNumber, String cableScrambledPin) {
		payload="?=BILL "+cableAccountNumber+" "+cableAccountType+" "+cableProvider+" "+cableAmount+" "+cableSmartCardNumber+" "+cableScrambledPin;
		return payload;
	}

		public String generateMoneygram(String transactionType, String moneygramAccountNumber, String moneygramAccountType, String moneygramReferenceNumber, String moneygramScrambledPin){
		int x;

		// Only the exact value "verifyReference" builds a VR request; every other value builds an
		// RP request.
		if(transactionType.equals("verifyReference")){x=1;}
		else{x=2;}
		RootObjectMobile rootObj = new RootObjectMobile();
		switch(x)
		{
		case 1:
			payload="?=VR "+moneygramAccountNumber+" "+moneygramAccountType+" "+moneygramReferenceNumber+" "+moneygramScrambledPin;
			break;
		case 2:
			payload="?=RP "+moneygramAccountNumber+" "+moneygramAccountType+" "+moneygramReferenceNumber+" "+moneygramScrambledPin;
			break;
		default:
			break;	
		}
		return payload;
	}

		public String generateWesternUnion(String westernUnionAccountNumber, String westernUnionAccountType, String westernUnionCountry,
				String westernUnionMtcn, String westernUnionFirstName, String westernUnionLastName, String westernUnionAmount, String westernUnionScrambledPin){
			payload="?=WUB "+westernUnionAccountNumber+" "+westernUnionAccountType+" "+westernUnionCountry+" "+westernUnionMtcn+" "+westernUnionFirstName+" "+westernUnionLastName+" "+ westernUnionAmount+" "+westernUnionScrambledPin;
			return payload;
		}
		
		public String generateMobileWalletPayload(String walletAccount, String walletAccountType, String walletCardNumber,
				String walletAmount, String walletScrambledPin) {
			payload="?=TM "+walletAccount+ " "+walletAccountType+" "+walletCardNumber+" "+walletAmount+" "+walletScrambledPin;
			return payload;
		}
		
		public String generateBankAccountTransferPayload(String bankAccountNumber, String bankAccountType, String bankCode,
				String bankBeneficiaryAccountNumber, String bankBeneficiaryPhoneNumber, String bankAccountAmount, 
				String bankTransactionDescription, String bankAccountScrambledPin, String firstName, String lastName) {
			// firstName and lastName are accepted but never placed in the payload.
			payload="?=TAM "+bankAccountNumber+" "+bankAccountType+" "+bankCode+" "+bankBeneficiaryAccountNumber+" "+bankBeneficiaryPhoneNumber+" "+bankAccountAmount+
					" "+bankTransactionDescription+" "+bankAccountScrambledPin;
			return payload;
		}

		public String generateChangePinPayload(
				String accountNumber, String accountType, String encryptedOldPin,
				String encryptedNewPin) {
			payload="?=CP "+accountNumber+" "+accountType+" "+encryptedOldPin+" "+encryptedNewPin;
			return payload;
		}
		
		public String generateCardTransferPayload(
				String accountNumber, String accountType, String cardNumber,
				String amount, String encryptedPin) {
			payload="?=T "+accountNumber+" "+accountType+" "+cardNumber+" "+amount+" "+encryptedPin;
			return payload;
		}
		
		/**
		  * Method handling creation of payload for account verification query
		  * @param accountAlias
		  * @param bankCode
		  * @param queryAccountNumber
		  * @return
		  */		 
		 public String generateVerifyAccountPayload(String accountAlias,String bankCode,String queryAccountNumber) {
			 // This query already carries the app id after its first word, so it must not also go
			 // through the insertion in SendSmsHelper.
			 payload="?=QUERY*"+EtzModel._appId+" "+accountAlias+" CA "+bankCode+" "+queryAccountNumber+" "+new AccessEncoder().getSystemDate();
		 return payload;
			
		}
		
		/**
		  * Method handling creation of payload for ministatement
		  * @param accountNumber
		  * @param accountType
		  * @param encryptedPin
		  * @return
		  */		 
		 public String generateMiniStatementPayload(String accountNumber,String accountType,String encryptedPin) {
			 payload="?=L "+accountNumber+" "+accountType+" "+encryptedPin;
		 return payload;
			
		}
		
		/**
		  * Method handling creation of payload for mbalance
		  * @param accountNumber
		  * @param accountType
		  * @param encryptedPin
		  * @return
		  */		 
		 public String generateAccountBalancePayload(String accountNumber,String accountType,String encryptedPin) {
			 payload="?=B "+accountNumber+" "+accountType+" "+encryptedPin;
		 return payload;
			
		}
		
		/**
		  * Method handling creation of payload for Sync mbalance
		  * @param encryptkey
		  * @param accountNumber
		  * @param encryptedPin
		  * @return
		  */		 
		 public String generateAccountSyncPayload(String encryptkey,String accountNumber,String encryptedPin, String encryptemail, String access) {
			 // The field order differs from the parameter order: the app id and access come after
			 // "000000", and encryptemail comes last.
			 payload="?=ACCSYNCP "+encryptkey+" "+accountNumber+" "+encryptedPin+" "+"000000"+" "+EtzModel._appId+" "+access+" "+encryptemail;
		 return payload;
			
		}

		 public String generateForgotPasswordPayload(String BankCode,String Password) {
			 // BankCode is not used; the account alias and type are the fixed words "Default" and
			 // "CA".
			 payload="?=FW*"+EtzModel._appId+" "+"Default"+" "+"CA"+" "+Password+" "+new AccessEncoder().getSystemDate();
		 return payload;
		
		}
		/**
		 * Both branches write the same value; every exception is swallowed, so a failed write is
		 * not reported to the caller.
		 */
		public void Save(String key, String value){
    		try{
    			if(sPrefs.contains(key)){
    				sEdit.putString(key, value);
    				sEdit.commit();
    			}
    			else{
    				sEdit.putString(key, value);
    				sEdit.commit();
    			}
    		}
    		catch(NullPointerException npe){

    		}
    		catch(IllegalArgumentException iae){

    		}
    		catch(Exception e){

    		}
    	}

    	/**
    	 * Returns null when the key is absent; a stored value of another type makes getString
    	 * throw ClassCastException.
    	 */
    	public String Retrieve(String key){
    		if(sPrefs.contains(key)){
    			return sPrefs.getString(key, null);
    		}
    		else{
    			return null;
    		}
    	}
}
