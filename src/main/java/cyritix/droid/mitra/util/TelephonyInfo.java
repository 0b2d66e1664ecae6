/*
 * Detects phone identifiers and whether the device has two SIM slots, cached in a lazily built
 * singleton. getInstance reads the default device ID when READ_PHONE_STATE is granted. It then
 * tries a list of per-slot method names by reflection, stopping at the first name for which both
 * slot calls succeed. isDualSIM asks the platform for the phone count on API 23 and above, and
 * otherwise relies on whether the reflection probe found a second-slot value.
 */
package cyritix.droid.mitra.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyInfo {

    /**
     * Set on the first getInstance call and returned unchanged on every later call.
     */
    private static TelephonyInfo telephonyInfo;
    /**
     * Holds whatever the matched method returned, converted with toString. Depending on which name
     * matched, that is a device ID, a serial number or a SIM state; it stays null if no value was
     * found.
     */
    private String imsiSIM1;
    private String imsiSIM2;

    public boolean isDualSIM(Context context) {
        // From API 23 the phone count answers directly; older versions depend on imsiSIM2, which
        // is non-null only if a slot-1 reflective call returned something.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getPhoneCount() == 2;
        } else {
            return imsiSIM2 != null;
        }
    }

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        // Later calls ignore their context and return the cached instance, so its values always
        // reflect the first call.
        if (telephonyInfo != null)
            return telephonyInfo;
        telephonyInfo = new TelephonyInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Default IMEI checker
        try {
            // Only runs with READ_PHONE_STATE granted; otherwise imsiSIM1 stays null until the
            // reflection loop below sets it.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyInfo.imsiSIM1 = telephonyManager.getDeviceId();
            }
            telephonyInfo.imsiSIM2 = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Try vendor-specific per-slot methods by reflection until one exists
        boolean isSIM1Ready = false;
        // Names are tried in order; the first name for which both slot 0 and slot 1 calls succeed
        // decides both fields.
        String[] methodNames = {
                "getDeviceId",
                "getDeviceIdDs",
                "getDeviceIdGemini",
                "getSimSerialNumberGemini",
                "getSimStateGemini",
                "getSimState"
                };
        for (String methodName : methodNames) {
            try {
                // If slot 0 succeeds but slot 1 throws, imsiSIM1 keeps this name's slot-0 value
                // while the loop moves on; the next name's attempt then overwrites it.
                telephonyInfo.imsiSIM1 = getDeviceIdBySlot(context, methodName, 0);
                telephonyInfo.imsiSIM2 = getDeviceIdBySlot(context, methodName, 1);
                isSIM1Ready = true;
            } catch (GeminiMethodNotFoundException e) {
                e.printStackTrace();
                isSIM1Ready = false;
            }
            if (isSIM1Ready)
                break;
        }

        return telephonyInfo;
    }

    private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        String imei = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up the runtime class of the system TelephonyManager instance, so methods
            // defined on a device-specific subclass are found too.
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            // Requires a public method taking exactly one int; getMethod also searches inherited
            // public methods.
            Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimID.invoke(telephony, obParameter);
            if (ob_phone != null) {
                imei = ob_phone.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
        return imei;
    }

    private static class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }


}
