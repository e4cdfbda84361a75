/*
 * Turns transaction inputs into request strings, and can also post a string to a gateway. Each
 * generate method fills a new RootObjectMobile with fixed markers, caller arguments, values read
 * from stored preferences through mContext and static EtzModel fields, then serialises it with the
 * shared Gson instance; generateMobileWalletPayload instead returns a bare string. Several
 * builders also write a space-separated "?=CMD*appId ..." line into the payload field and copy it
 * into MG. Two builders copy whatever that field already holds, so calls on one instance share
 * that state. postDirectWebRequest is separate: it trims a string, turns it into a URL through
 * Util.gatewayUrl and returns the response text.
 */
package com.quavano.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsalin.mobile.security.AccessEncoder;
import com.velsalin.mobile.security.Base64Encoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.app.Unity;
import com.quavano.ui.misc.popBin;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.RootObjectMobile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds request strings, mostly Gson-serialised RootObjectMobile objects, for each transaction
 * command. Most builders read stored values through mContext, so the instance must be created
 * with the Context constructor. With the no-arg constructor those calls hit a null mContext.
 */
public class PayloadGenerator {
	/**
	 * Holds the last command line written by a builder that sets it. It is never cleared, so it
	 * carries over between calls on the same instance and stays null until one of those builders
	 * runs.
	 */
	String payload = null;
	Context mContext;
	Encryption enc;
	Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	SharedPreferences sPrefs;

	/**
	 * Leaves mContext null. Only methods that never read preferences work on such an instance,
	 * such as generateMobileWalletPayload and generateJsonAccountBalancePayload.
	 */
	public PayloadGenerator() {

	}

	public PayloadGenerator(Context mContext) {
		super();
		this.mContext = mContext;

	}

	/**
	 * Sends a POST with no body to the URL that Util.gatewayUrl builds from the trimmed payload.
	 * It returns the response text with a newline after each line. Any failure is caught and
	 * logged and the method returns null, including a null payLoad failing at trim, so callers
	 * must test for null rather than rely on the declared exception.
	 */
	public String postDirectWebRequest(String payLoad) throws Exception {
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost();
		try {

			String part1 = payLoad.trim();

			String finalURL = Util.gatewayUrl(part1);
			httpPost.setURI(new URI(finalURL));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();

			is = entity.getContent();
			// The buffer holds 8 chars. Decoding is fixed to UTF-8 whatever charset the response
			// declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			// The first line is read outside the loop; on an empty body readLine returns null here
			// and the text "null\n" is appended.
			sb.append(reader.readLine() + "\n");

			String line = "0";

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			// Closed here on success and again in finally, which closes the stream on every path
			// that opened it.
			is.close();
			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Releases the client's connections on every path, so each call builds and discards
			// its own DefaultHttpClient.
			httpclient.getConnectionManager().shutdown();
		}

	}

	// TOPUP PAYLOAD
	public String generateTopupPayload(Activity activity,
			String topupAccountNumber, String topupNetwork,
			String topupBeneficiaryNumber, String topupAmount,
			String topupScrambledPin) {
		// Both activity and mContext must be set: the alias comes from the "acc" value read
		// through activity and the phone number through mContext. With "acc" stored as 0123 the
		// alias is "UNITY-0123".
		RootObjectMobile mst = new RootObjectMobile();
		mst.setAlias("UNITY-"+ Util.retriveStringData(activity, "acc"));
		mst.setCountry("NG");
		mst.setPin(topupScrambledPin);
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setD_id(EtzModel.d_id);
		// act_type is fixed to CA here, whatever account the caller picked.
		mst.setCmd("VL");
		mst.setNetwork(topupNetwork);
		mst.setAct_type("CA");
		mst.setAppid(EtzModel._appId);
		mst.setAcn_no(topupAccountNumber);
		mst.setDest_no(topupBeneficiaryNumber);
		mst.setAmt(topupAmount);
		mst.setOSV(EtzModel.OSV);
		mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
			
		return json;
	}

	/**
	 * Uses the same command VL as the prepaid top-up, but the network goes into ntw_prv instead of
	 * network and no dest_no is set. MG takes the payload field, which this method does not write,
	 * so it holds the line left by the last builder on this instance, or null.
	 */
	public String generatePostpaidTopupPayload(Activity activity,
			String topupAccountNumber, String topupNetwork,
			String topupBeneficiaryNumber, String topupAmount,
			String topupScrambledPin) {
		 RootObjectMobile mst = new RootObjectMobile();
		 mst.setPin(topupScrambledPin);
		 mst.setAlias("UNITY-" + Util.retriveStringData(activity, "acc"));
		 mst.setCountry("NG");
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setAcn_no(topupAccountNumber);
		 mst.setCmd("VL");
		 mst.setAppid(EtzModel._appId);
		 mst.setNtw_prv(topupNetwork);
		 mst.setAmt(topupAmount);
		 mst.setAct_type("CA");
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}

	// END TOPUP PAYLOAD

	// ADD ACCOUNTS PAYLOAD
	public String generateAddAccountPayload(String addAccountNumber,
			String encryptedAccountNumber, String addAccountScrambledPin) {
		// Worked example: appId A1, account 123, encrypted value X and pin P give "?=ACCAD*A1
		// HTG-123 X 000000 P". The encrypted account number travels only in this line, not in a
		// field of its own.
		payload = "?=ACCAD*" + EtzModel._appId + " HTG-" + addAccountNumber + " "
				+ encryptedAccountNumber + " " + "000000" + " "
				+ addAccountScrambledPin;
		
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(addAccountScrambledPin);		
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setD_id(EtzModel.d_id);
		mst.setCmd("ACCAD");
		mst.setAcn_no(addAccountNumber);
		mst.setAppid(EtzModel._appId);
		mst.setMG(payload);
		mst.setOSV(EtzModel.OSV);
		mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}
	
	// END ADD ACCOUNTS PAYLOAD

	// DELETE ACCOUNTS PAYLOAD
	public String generateDeleteAccountPayload(String deleteAccountNumber,
			String deleteAccountScrambledPin) {
		// Tokens are split by spaces, so an argument that contains a space adds an extra token to
		// the line.
		payload = "?=ACCDC*" + EtzModel._appId + " " + deleteAccountNumber + " "
				+ deleteAccountScrambledPin;
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(deleteAccountScrambledPin);		
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setAcn_no(deleteAccountNumber);
		mst.setD_id(EtzModel.d_id);
		mst.setCmd("ACCDC");
		mst.setAppid(EtzModel._appId);
		mst.setMG(payload);
		mst.setOSV(EtzModel.OSV);
		mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}

	// END DELETE ACCOUNTS PAYLOAD

	// CARDLEX PAYLOAD
	public String generateAtmCardlexPayload(Activity activity,
			String cardlexSelectedAccount, String cardlexAccountType,
			String cardlexBeneficiaryNumber, String cardlexAmount,
			String encryptedAccessCode, String cardlexScrambledPin) {
		 // The selected account fills both alias and acn_no, and the encrypted access code goes
		 // into access_code. The description is fixed text.
		 RootObjectMobile mst = new RootObjectMobile();
		 mst.setAlias(cardlexSelectedAccount);
		 mst.setCountry("NG");
		 mst.setPin(cardlexScrambledPin);
		 mst.setPhone_no(Util.retriveStringData(mContext,
				 "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setBen_num(cardlexBeneficiaryNumber);
		 mst.setAccess_code(encryptedAccessCode);
		 mst.setAcn_no(cardlexSelectedAccount);
		 mst.setCmd("CC");
		 mst.setAppid(EtzModel._appId);
		 mst.setDesc("Airtel Transaction");
		 mst.setAmt(cardlexAmount);
		 mst.setAct_type(cardlexAccountType);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		 return json;
	}

	// END CARDLEX PAYLOAD

	// OTHERS PAYLOAD
	public String generateOtherBillsPayload(String othersAccountNumber,
			String othersAccountType, String billerCompany,
			String othersAmount, String othersServiceId,
			String othersScrambledPin) {
		// cust_id takes the service id and merch_alias the biller company. The account number is
		// used as both acn_no and alias.
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(othersScrambledPin);		
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setD_id(EtzModel.d_id);
		mst.setCmd("BILL");
		mst.setCust_id(othersServiceId);
		mst.setAct_type(othersAccountType);
		mst.setAppid(EtzModel._appId);
		mst.setAcn_no(othersAccountNumber);
		mst.setAmt(othersAmount);
		mst.setAlias(othersAccountNumber);
		mst.setCountry("NG");
		mst.setMerch_alias(billerCompany);
		mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}

	// END OTHERS PAYLOAD

	// PAY MERCHANT PAYLOAD
	public String generatePayMerchantPayload(String merchAlias,
			String payMerchantAccountNumber, String payMerchantAccountType,
			String merchant, String merchantAmount, String merchantScrambledPin) {
		// Same BILL command as the other bills builder: the merchant argument goes into cust_id
		// and merchAlias into merch_alias.
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(merchantScrambledPin);		
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setD_id(EtzModel.d_id);
		mst.setCmd("BILL");
		mst.setAct_type(payMerchantAccountType);
		mst.setAppid(EtzModel._appId);
		mst.setAcn_no(payMerchantAccountNumber);
		mst.setMerch_alias(merchAlias);
		mst.setCust_id(merchant);
		mst.setAmt(merchantAmount);
		mst.setAlias(payMerchantAccountNumber);
		mst.setCountry("NG");
		mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);

		return gson.toJson(mst);
	}

	// END PAY MERCHANT PAYLOAD

	// PAY ELECTRICITY BILLS
	public String generatePayElectricityPayload(String billerAlias,
			String meterType, String powerAccountNumber,
			String powerAccountType, String powerZoneId, String powerAmount,
			String powerMeterNumber, String powerScrambledPin) {
		int x;
		// equals is case-sensitive, so "Prepaid", or any value other than exactly "prepaid",
		// selects case 2. A null meterType throws NullPointerException before anything is built.
		if (meterType.equals("prepaid")) {
			x = 1;
		} else {
			x = 2;
		}
		 RootObjectMobile mst = new RootObjectMobile();
		 String json = null;
		switch (x) {
		case 1:// prepaid case
			 mst.setPin(powerScrambledPin);			
			 mst.setPhone_no(Util.retriveStringData(
						mContext, "phonenumber"));
			 mst.setD_id(EtzModel.d_id);
			 mst.setCmd("BILL");
			 mst.setMerch_alias(billerAlias);
			 mst.setCust_id(powerMeterNumber);
			 mst.setAct_type(powerAccountType);
			 mst.setAppid(EtzModel._appId);
			 mst.setAcn_no(powerAccountNumber);
			 mst.setAmt(powerAmount);
			 // The alias is built from the stored "acc" value, not from powerAccountNumber.
			 mst.setAlias("UNITY-" + Util.retriveStringData(mContext, "acc"));
			 mst.setCountry("NG");
			 mst.setOSV(EtzModel.OSV);
			 mst.setBver(EtzModel.bver);
		    json = gson.toJson(mst);
			break;

		case 2: // postpaid case
			 mst.setPin(powerScrambledPin);			
			 mst.setPhone_no(Util.retriveStringData(
						mContext, "phonenumber"));
			 mst.setD_id(EtzModel.d_id);
			 mst.setCmd("BILL");
			 mst.setMerch_alias(billerAlias);
			 mst.setCust_id(powerMeterNumber);
			 mst.setAct_type(powerAccountType);
			 mst.setAppid(EtzModel._appId);
			 mst.setAcn_no(powerAccountNumber);
			 mst.setAmt(powerAmount);
			 mst.setAlias("UNITY-" + Util.retriveStringData(mContext, "acc"));
			 mst.setCountry("NG");
			 mst.setOSV(EtzModel.OSV);
			 mst.setBver(EtzModel.bver);
			 json = gson.toJson(mst);
			break;
		}
		return json;
	}

	// END PAY ELECTRICITY BILLS

	// PAY CABLE TV BILLS
	public String generatePayCableTvPayload(String cableAccountNumber,
			String cableAccountType, String cableProvider, String cableAmount,
			String cableSmartCardNumber, String cableScrambledPin) {
		// Example: account 123, type CA, provider P, amount 500, card 9 and pin X give
		// "?=BILL*<appId> 123 CA P 500 9 X". The provider appears only in this line, since no
		// field is set from it.
		payload = "?=BILL*" + EtzModel._appId + " " + cableAccountNumber + " "
				+ cableAccountType + " " + cableProvider + " " + cableAmount
				+ " " + cableSmartCardNumber + " " + cableScrambledPin;
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(cableScrambledPin);			
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setCmd("BILL");
		 mst.setAct_type(cableAccountType);
		 mst.setAppid(EtzModel._appId);
		 mst.setAcn_no(cableAccountNumber);
		 mst.setAmt(cableAmount);
		 mst.setCardnumber(cableSmartCardNumber);
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		 return json;
	}

	// END PAY CABLE TV BILLS

	// MONEYGRAM PAYLOAD
	public String generateMoneygram(String transactionType,
			String moneygramAccountNumber, String moneygramAccountType,
			String moneygramReferenceNumber, String moneygramScrambledPin) {
		int x;
		// Only the exact string "verifyReference" builds a VR request. Any other non-null value
		// builds RP, and a null transactionType throws here.
		if (transactionType.equals("verifyReference")) {
			x = 1;
		} else {
			x = 2;
		}
		 RootObjectMobile mst = new RootObjectMobile();
		 String json = null;
		switch (x) {
		case 1:// verify reference
			payload = "?=VR*" + EtzModel._appId + " " + moneygramAccountNumber + " "
					+ moneygramAccountType + " " + moneygramReferenceNumber
					+ " " + moneygramScrambledPin;
			 mst.setPin(moneygramScrambledPin);			
			 mst.setPhone_no(Util.retriveStringData(
						mContext, "phonenumber"));
			 mst.setD_id(EtzModel.d_id);
			 mst.setCmd("VR");
			 mst.setAct_type(moneygramAccountType);
			 mst.setAppid(EtzModel._appId);
			 mst.setAcn_no(moneygramAccountNumber);
			 mst.setRef_no(moneygramReferenceNumber);
			 mst.setMG(payload);
			 mst.setOSV(EtzModel.OSV);
			 mst.setBver(EtzModel.bver);
			 json = gson.toJson(mst);
			break;

		case 2:
			// This line has the same arguments in the same order as the VR case; only the marker
			// differs, both here and in cmd.
			payload = "?=RP*" + EtzModel._appId + " " + moneygramAccountNumber + " "
					+ moneygramAccountType + " " + moneygramReferenceNumber
					+ " " + moneygramScrambledPin;
			 mst.setPin(moneygramScrambledPin);			
			 mst.setPhone_no(Util.retriveStringData(
						mContext, "phonenumber"));
			 mst.setD_id(EtzModel.d_id);
			 mst.setAcn_no(moneygramAccountNumber);
			 mst.setCmd("RP");
			 mst.setAppid(EtzModel._appId);
			 mst.setRef_no(moneygramReferenceNumber);
			 mst.setAct_type(moneygramAccountType);
			 mst.setMG(payload);
			 mst.setOSV(EtzModel.OSV);
			 mst.setBver(EtzModel.bver);
			 json = gson.toJson(mst);
			break;
		}
		return json;
	}

	// END MONEYGRAM PAYLOAD

	// WESTERN UNION PAYLOAD
	public String generateWesternUnion(String westernUnionAccountNumber,
			String westernUnionAccountType, String westernUnionCountry,
			String westernUnionMtcn, String westernUnionFirstName,
			String westernUnionLastName, String westernUnionAmount,
			String westernUnionScrambledPin) {
		// The line holds eight tokens after the command, from account to pin. A first or last name
		// containing a space shifts every later token by one.
		payload = "?=WUB*" + EtzModel._appId + " " + westernUnionAccountNumber + " "
				+ westernUnionAccountType + " " + westernUnionCountry + " "
				+ westernUnionMtcn + " " + westernUnionFirstName + " "
				+ westernUnionLastName + " " + westernUnionAmount + " "
				+ westernUnionScrambledPin;
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(westernUnionScrambledPin);			
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setCmd("WUB");
		 mst.setAct_type(westernUnionAccountType);
		 mst.setAppid(EtzModel._appId);
		 // The country argument goes into countryCode, and country stays unset, unlike the
		 // builders that set country to NG.
		 mst.setCountryCode(westernUnionCountry);
		 mst.setAcn_no(westernUnionAccountNumber);
		 mst.setFirst_nm(westernUnionFirstName);
		 mst.setLst_nm(westernUnionLastName);
		 mst.setAmt(westernUnionAmount);
		 // The MTCN is carried in ref_no.
		 mst.setRef_no(westernUnionMtcn);
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		return json;
	}

	// END WESTERN UNION PAYLOAD

	// MOBILE WALLET PAYLOAD
	public String generateMobileWalletPayload(String walletAccount,
			String walletAccountType, String walletCardNumber,
			String walletAmount, String walletScrambledPin) {
		// Returns this line itself rather than JSON, with no appId, no device fields and a space
		// instead of '*' after TM. Example: "?=TM 123 CA 9 500 X". It also overwrites the shared
		// payload field.
		payload = "?=TM " + walletAccount + " " + walletAccountType + " "
				+ walletCardNumber + " " + walletAmount + " "
				+ walletScrambledPin;
		return payload;
	}

	// END MOBILE WALLET PAYLOAD

	// BANK PAYLOAD
	public String generateBankAccountTransferPayload(
			String bankAccountNumber, String bankAccountType,
			String bankCode, String bankBeneficiaryAccountNumber,
			String bankBeneficiaryPhoneNumber, String bankAccountAmount,
			String bankTransactionDescription, String bankAccountScrambledPin) {
		// Beneficiary account, phone and bank code go into ben_acc, ben_num and bk_code. The alias
		// comes from the stored "acc" value, not from bankAccountNumber.
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(bankAccountScrambledPin);			
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setCmd("TAM");
		 mst.setAlias("UNITY-" + Util.retriveStringData(mContext, "acc"));
		 mst.setCountry("NG");
		 mst.setAct_type(bankAccountType);
		 mst.setAppid(EtzModel._appId);
		 mst.setAcn_no(bankAccountNumber);
		 mst.setBen_acc(bankBeneficiaryAccountNumber);
		 mst.setBen_num(bankBeneficiaryPhoneNumber);
		 mst.setAmt(bankAccountAmount);
		 mst.setDesc(bankTransactionDescription);
		 mst.setBk_code(bankCode);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		 
		return json;
	}

	// END BANK PAYLOAD

	// CHANGE PIN PAYLOAD
	public String generateChangePinPayload(Activity activity,
			String accountNumber, String accountType, String encryptedOldPin,
			String encryptedNewPin) {
		// No pin field is set: the old and new encrypted PINs travel in opin and npin. The account
		// number fills both alias and acn_no.
		RootObjectMobile mst = new RootObjectMobile();
		mst.setAlias(accountNumber);
		mst.setCountry("NG");
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setD_id(EtzModel.d_id);
		mst.setCmd("CP");
		mst.setAcn_no(accountNumber);
		mst.setAppid(EtzModel._appId);
		mst.setAct_type(accountType);
		mst.setOpin(encryptedOldPin);
		mst.setNpin(encryptedNewPin);
		mst.setOSV(EtzModel.OSV);
		mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}
	// END CHANGE PIN PAYLOAD

	// CARD TRANSFER PAYLOAD
	public String generateCardTransferPayload(String accountNumber,
			String accountType, String cardNumber, String amount,
			String encryptedPin) {
		// The card number is carried both in this line and in the card_no field.
		payload = "?=T*" + EtzModel._appId + " " + accountNumber + " " + accountType
				+ " " + cardNumber + " " + amount + " " + encryptedPin;
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(encryptedPin);			
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setCmd("T");
		 mst.setAct_type(accountType);
		 mst.setAppid(EtzModel._appId);
		 mst.setAcn_no(accountNumber);
		 mst.setAmt(amount);
		 mst.setCard_no(cardNumber);
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		return json;
	}

	// END CARD TRANSFER PAYLOAD

	// VERIFY ACCOUNT PAYLOAD
	public String generateVerifyAccountPayload(String accountAlias,
			String bankCode, String queryAccountNumber) {
		// acn_no takes accountAlias, while alias and ben_acc are both built from
		// queryAccountNumber; with query 456 the alias is "UNITY-456".
		RootObjectMobile mst = new RootObjectMobile();  
		mst.setAlias("UNITY-"+queryAccountNumber);
		mst.setCountry("NG");
		mst.setPhone_no(Util.retriveStringData(
				mContext, "phonenumber"));
		mst.setD_id(EtzModel.d_id);
		mst.setCmd("QUERY");
		mst.setAcn_no(accountAlias);
		mst.setAppid(EtzModel._appId);
		mst.setBen_acc(queryAccountNumber);
		mst.setBk_code(bankCode);
		// payload is not set in this method, so MG copies whatever the last builder on this
		// instance stored, or null if none has.
		mst.setMG(payload);
		mst.setOSV(EtzModel.OSV);
		mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}

	// END VERIFY ACCOUNT PAYLOAD

	// MINI STATEMENT PAYLOAD
	public String generateMiniStatementPayload(String accountNumber,
			String accountType, String encryptedPin) {
		// The account type appears only in this line; no act_type field is set in the JSON.
		payload = "?=L*" + EtzModel._appId + " " + accountNumber + " " + accountType
				+ " " + encryptedPin;

		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(encryptedPin);			
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setAcn_no(accountNumber);
		 mst.setCmd("L");
		 mst.setAppid(EtzModel._appId);
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		return json;
	}

	// END MINI STATEMENT PAYLOAD

	// CHECK ACCOUNT BALANCE PAYLOAD
	public String generateAccountBalancePayload(String accountNumber,
			String accountType, String encryptedPin) {
		// No MG line is built. The alias is "UNITY-" followed by the stored "acc" value.
		RootObjectMobile mst = new RootObjectMobile();
		mst.setPin(encryptedPin);			
		mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		mst.setAlias("UNITY-" + Util.retriveStringData(mContext, "acc"));
		mst.setCountry("NG");
		mst.setAct_type(accountType);
		mst.setD_id(EtzModel.d_id);
		mst.setAcn_no(accountNumber);
		mst.setCmd("B");
		mst.setAppid(EtzModel._appId);
		mst.setOSV(EtzModel.OSV);
		mst.setBver(EtzModel.bver);
		String json = gson.toJson(mst);
		return json;
	}

	// END CHECK ACCOUNT BALANCE PAYLOAD

	// SYNC ACCOUNT PAYLOAD
	public String generateAccountSyncPayload(Activity act, String encryptkey,
			String password, String pin, String accountNumber,
			String encryptedPin, String encryptemail, String access) {
		
		RootObjectMobile mst = new RootObjectMobile();  
		String phone= Util.retriveStringData(
				mContext, "phonenumber");
		String retVal = null;
		Encryption enc = new Encryption();
		 
		 // The key is derived from the plain pin and the stored phone number. encryptedPin, not
		 // pin, is what goes into the pin field.
		 retVal=enc.GetUserSyncKey(pin,phone );
		
		final popBin pop = new popBin();
		// The OTP is computed from this Date, taken at build time, together with the key above.
		Date st = new Date();
		String kOTP = pop.getOTP2(retVal,st);
		 // the OTP is encrypted before it is sent
		 String encryptedOtp = enc.encrytData(kOTP, phone);
		
		mst.setPin(encryptedPin);			
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setD_id(EtzModel.d_id);
		 mst.setAlias("UNITY-"+accountNumber);
		 mst.setCountry("NG");
		 mst.setCmd("ACCSYNCP");
		 mst.setOtp(encryptedOtp);
		 mst.setEmail(encryptemail);
		 mst.setAct_type("CA");
		 mst.setAppid(EtzModel._appId);
		 mst.setAcn_no(accountNumber);
		 // The password goes through Encryption.getEncryptedPassword before it is set.
		 // encryptemail is set exactly as passed.
		 mst.setPassword(Encryption.getEncryptedPassword(password));
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		
		
		return json;

	}

	// END SYNC ACCOUNT PAYLOAD

	// FORGOT PASSWORD PAYLOAD
	public String generateForgotPasswordPayload(String BankCode, String Password) {

		// Encodes the literal "pass", not the Password argument, so this last token is the same on
		// every call.
		String b64EncodedPass = Base64Encoder.encode("pass");

		// Token order: command, the fixed tokens Default and CA, Password, the system date from
		// AccessEncoder, then the encoded token.
		payload = "?=FW*" + EtzModel._appId + " Default CA " + Password + " "
				+ new AccessEncoder().getSystemDate() + " " + b64EncodedPass;
		
		RootObjectMobile mst = new RootObjectMobile();  
		mst.setBk_code(BankCode);
		 mst.setD_id(EtzModel.d_id);
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setAppid(EtzModel._appId);
		 // The account number is read from the "acc0" key, where the other builders use "acc".
		 mst.setAcn_no(Util.retriveStringData(
					mContext, "acc0"));
		 mst.setCmd("FW");
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		
		return json;
	}

	public String generateForgotPasswordPayloadNoBankCode(String Password) {
		// Builds the same line as generateForgotPasswordPayload without the trailing encoded
		// token, and sets no bk_code field.
		payload = "?=FW*" + EtzModel._appId + " Default CA " + Password + " "
				+ new AccessEncoder().getSystemDate();
		
		RootObjectMobile mst = new RootObjectMobile();  
		 mst.setD_id(EtzModel.d_id);
		 mst.setPhone_no(Util.retriveStringData(
					mContext, "phonenumber"));
		 mst.setAppid(EtzModel._appId);
		 mst.setAcn_no(Util.retriveStringData(
					mContext, "acc0"));
		 mst.setCmd("FW");
		 mst.setMG(payload);
		 mst.setOSV(EtzModel.OSV);
		 mst.setBver(EtzModel.bver);
		 String json = gson.toJson(mst);
		
		return json;
	}

	/**
	 * Returns the stored string for key, or null when the key is absent. Neither constructor
	 * assigns sPrefs, so it has to be set before this is called.
	 */
	public String Retrieve(String key) {
		if (sPrefs.contains(key))
			return sPrefs.getString(key, null);
		else
			return null;
	}

	// END FORGOT PASSWORD PAYLOAD

	// JSON ACCOUNT BALANCE PAYLOAD
	public String generateJsonAccountBalancePayload(String account,
			String phone) {		
		// The phone number comes from the caller and the IMEI from the Unity singleton, so this
		// builder never reads mContext. It carries no pin.
		RootObjectMobile mst = new RootObjectMobile();
		mst.setAcn_no(account);
		 mst.setCmd("BNP");
		 mst.setImei(Unity.getInstance().getImei());
		 mst.setAct_type("CA");
		 mst.setCountry("NG");
		 mst.setBver(EtzModel.bver);
		 mst.setPhone_no(phone);
		 mst.setD_id(EtzModel.d_id);
		 mst.setOSV(EtzModel.OSV);
		 mst.setAppid(EtzModel._appId);
		 String json = gson.toJson(mst);
		return json;
	}

	// END ACCOUNT BALANCE PAYLOAD

}
