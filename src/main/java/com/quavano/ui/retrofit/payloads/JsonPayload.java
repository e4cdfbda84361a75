/*
 * Base for bank-side payloads. Each instance copies the device, build, app-id, country and
 * account-type values from EtzModel, and the IMEI from Unity, at construction. Gson therefore
 * includes them in every subclass's JSON.
 */
package com.quavano.ui.retrofit.payloads;

import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;

public class JsonPayload {

    protected String osv = EtzModel.OSV;
    protected String d_id = EtzModel.d_id;
    protected String bver = EtzModel.bver;
    protected String appid = EtzModel.appID;
    protected String country = EtzModel.COUNTRY;
    protected String act_type = EtzModel.BANK_ACCOUNT_TYPE;
    protected String imei = Unity.getInstance().getImei();
}
