package com.velsalin.masterpass.qreader.network;

/**
 * String bodies as plain text; see the quavano StringConverterFactory.
 */
public class StringConverterFactory extends com.quavano.ui.retrofit.StringConverterFactory {
}
