/*
 * Carries the same device fields as JsonPayload except `appid`. Unity.getInstance() must be
 * available whenever an instance is created.
 */
package com.quavano.ui.retrofit.payloads;

import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;

public class JsonPocketMoniPayload {
    protected String osv = EtzModel.OSV;
    protected String d_id = EtzModel.d_id;
    protected String bver = EtzModel.bver;
    protected String country = EtzModel.COUNTRY;
    protected String act_type = EtzModel.BANK_ACCOUNT_TYPE;
    protected String imei = Unity.getInstance().getImei();
}
