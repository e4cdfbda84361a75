/*
 * Wallet counterpart of JsonPayload. It carries the same device fields, but `appid` is taken from
 * EtzModel.WalletID, so wallet requests identify themselves differently.
 */
package com.quavano.ui.retrofit.payloads;

import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;

public class JsonWalletPayload {

    protected String osv = EtzModel.OSV;
    protected String d_id = EtzModel.d_id;
    protected String bver = EtzModel.bver;
    protected String appid = EtzModel.WalletID;
    protected String country = EtzModel.COUNTRY;
    protected String act_type = EtzModel.BANK_ACCOUNT_TYPE;
    protected String imei = Unity.getInstance().getImei();
}
