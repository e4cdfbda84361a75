package com.velsalin.masterpass.qreader.security;

public final class CRC {

    /*  Computes 16-bit CRC-CCITT of a byte[], using the polynomial 0x1021
    /  and the initial value 0xFFFF.
    */
    public static int ccitt(byte[] bytes) {
        final int POLY = 0x1021;
        int crc = 0xFFFF;
        int k;
        boolean bit;
        boolean crcBit;

        for (final byte b : bytes) {
            for (k = 0; k < 8; k++) {
                bit = ((b >> (7 - k) & 1) == 1);
                crcBit = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (crcBit ^ bit) {
                    crc ^= POLY;
                }
            }
        }
        crc &= 0xffff;
        return crc;
    }
}
