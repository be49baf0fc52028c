/*
 * Computes a 16-bit CRC with polynomial 0x1021 and initial value 0xFFFF, taking bits most
 * significant first and applying no final XOR.
 */
package com.sysania.fridaylock.utils;

class Crc16 {

    static short computeCrc16(byte[] bytes) {
        int crc = 0xFFFF;          // initial value
        int polynomial = 0x1021;   // 0001 0000 0010 0001  (0, 5, 12)

        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        // Values above 0x7FFF come back negative after the short cast.
        return (short)(crc &= 0xffff);
    }
}
