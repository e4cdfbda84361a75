package com.quavano.ui.retrofit.respnse;

/**
 * Reply of sendSupport: {"retn":0} when the message was sent.
 */
public class Res {

    public int retn;
}
