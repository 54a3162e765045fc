package com.mc.mibandfree;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BleUtils {
    /**
     * Helper method to convert dp to pixels
     *
     * @param context The context
     * @param dp      The dp to convert
     * @return The dp as pixels rounded to nearest whole number
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * Reflected CRC-8 with polynomial 0x8C, starting at 0; an empty array gives 0.
     */
    public static int computeCrc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 255;
            for (int bit = 0; bit < 8; bit++) {
                // Shift right one bit; when the bit shifted out was 1, XOR with 0x8C.
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 140 : crc >> 1;
            }
        }
        return crc;
    }

    /**
     * Reads a 4-byte int from byte array at the given position
     *
     * @param data The array to read from
     * @param pos  The (starting) position to read from
     * @return The int at the given position
     */
    public static int readInt(byte[] data, int pos) {
        return readIntAt(data, pos, 4);
    }

    /**
     * Reads int at given position and length
     *
     * @param data      The array to read from
     * @param pos       The (starting) position to read from
     * @param precision The number of bytes to read, e.g. 4 for int or 2 for short
     * @return The int at the given position
     */
    public static int readIntAt(byte[] data, int pos, int precision) {
        int result = 0;

        for (int i = 0; i < precision; i++) {
            // Little-endian: bytes 04 03 02 01 give 0x01020304. pos plus precision must not exceed
            // the array length.
            result |= (data[pos + i] & 0xFF) << (8 * i);
        }

        return result;
    }

    /**
     * Returns time elapsed between two times in given unit.
     *
     * @return elapsed time.
     */
    public static long elapsedTime(Date dateBefore, Date dateAfter, TimeUnit timeUnit) {
        // A negative result means dateBefore is later; convert truncates toward zero, so 119
        // minutes gives 1 hour.
        long diffInMillis = dateAfter.getTime() - dateBefore.getTime();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns whether device is unlocked.
     */
    public static boolean isDeviceUnlocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Also returns false when a keyguard is showing even without a lock set.
        return !km.inKeyguardRestrictedInputMode();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Scales each 0-255 channel into 0-6 by integer division, e.g. 0xFF gives 6 and 0x29 gives 0.
     * Alpha is dropped.
     */
    public static byte[] colorToBytes(int color) {
        return new byte[]{(byte) (((color >> 16) & 255) / 42), (byte) (((color >> 8) & 255) / 42), (byte) ((color & 255) / 42)};
    }

    /**
     * Get application version code
     *
     * @param context The context
     * @return The version code
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package info cannot be read.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        return versionCode;
    }
}
