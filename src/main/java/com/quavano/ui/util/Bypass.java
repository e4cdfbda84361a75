/*
 * Holds one constant: a login response as JSON text with mobile, status, statusMessage and balance
 * fields, with an escaped JSON array inside the message.
 */
package com.quavano.ui.util;

/**
 * Contains a sample login response JSON message
 */
public class Bypass {

    public static final String LOGIN =
            "{\"mobile\":\"2340000000000\",\"status\":\"0\",\"statusMessage\":"+
                    "\"1~[{\\\"card_name\\\":\\\"HTG-0000000000\\\"},{\\\"Status\\\":"+
                    "\\\"0\\\"}]^^^\\nRef: 02TR81015D74027.thank you for using SampleApp\""+
                    ",\"balance\":\"1\"}";

}
