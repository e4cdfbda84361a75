package com.velsalin.masterpass.qreader.network;

/**
 * The MasterPass reply. It extends the bank reply so JsonResponseAdapterFactory also handles it.
 */
public class JsonResponse extends com.quavano.ui.retrofit.respnse.JsonResponse {
}
