package com.tornerel.tax.deviceinfo;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.tornerel.tax.StringCrypto;
import com.tornerel.tax.core.deviceinfo.detect.DeviceStateChecker;
import com.tornerel.tax.core.deviceinfo.detect.EmulatorChecker;
import com.tornerel.tax.core.deviceinfo.detect.RootChecker;
import com.tornerel.tax.core.deviceinfo.detect.SecurityChecker;
import com.tornerel.tax.core.deviceinfo.detect.UsbStateChecker;
import com.tornerel.tax.util.PreferenceReader;

import crypto.StringCipher;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DeviceInfo {
    public static final String primaryDigestAlgorithm;
    public static final String secondaryDigestAlgorithm;
    public static final String tertiaryDigestAlgorithm;
    public static final String quaternaryDigestAlgorithm;
    public static String supportedAbis;
    public static String networkOperator;
    public static Boolean cachedSensorFlag;
    public static long installTime;
    public static String cachedValue;
    public static Boolean cachedAppOpsFlag;
    public static Boolean cachedDeviceFlag;
    public static Boolean cachedUsbFlag;
    public static HashMap<String, ArrayList<String>> signatureCache;

    static {
        StringCipher cipher = StringCrypto.cipher;
        primaryDigestAlgorithm = cipher.decrypt(new byte[]{}, new byte[]{});
        secondaryDigestAlgorithm = cipher.decrypt(new byte[]{}, new byte[]{});
        tertiaryDigestAlgorithm = cipher.decrypt(new byte[]{}, new byte[]{});
        quaternaryDigestAlgorithm = cipher.decrypt(new byte[]{}, new byte[]{});
        signatureCache = new HashMap<>();
    }

    public static String getSupportedAbis() {
        if (supportedAbis == null) {
            String[] abis = Build.SUPPORTED_ABIS;
            StringBuilder sb = new StringBuilder();
            for (String abi : abis) {
                sb.append(abi).append(',');
            }
            supportedAbis = sb.toString();
        }
        return supportedAbis;
    }

    public static long getInstallTime(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            if (installTime > 0) {
                return installTime;
            }
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 256);
            if (packageInfo == null) {
                return 0;
            }
            return installTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasTunnelInterface() {
        ArrayList<String> activeInterfaces = new ArrayList<>();
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (networkInterface.isUp()) {
                    activeInterfaces.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringCipher cipher = StringCrypto.cipher;
        return activeInterfaces.contains(cipher.decrypt(new byte[]{}, new byte[]{}))
                || activeInterfaces.contains(cipher.decrypt(new byte[]{}, new byte[]{}));
    }

    public static boolean isCachedUsbFlag() {
        if (cachedUsbFlag == null) {
            cachedUsbFlag = UsbStateChecker.check();
        }
        return cachedUsbFlag;
    }

    public static String getNetworkOperatorInfo(Context context) {
        if (networkOperator == null) {
            StringCipher cipher = StringCrypto.cipher;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(cipher.decrypt(new byte[]{}, new byte[]{}));
            networkOperator = telephonyManager.getNetworkOperator() + telephonyManager.getNetworkOperatorName();
        }
        return networkOperator;
    }

    public static int getActiveSimCount(Context context) {
        if (ContextCompat.checkSelfPermission(context, StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED) {
            return SubscriptionManager.from(context).getActiveSubscriptionInfoCount();
        }
        return -2;
    }

    public static boolean hasSensors(Context context) {
        if (cachedSensorFlag == null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}));
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_LIGHT);
            cachedSensorFlag = sensorList != null && sensorList.size() > 0;
        }
        return cachedSensorFlag;
    }

    public static boolean isDebuggingEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{-124, -13}), 0) > 0
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                || RootChecker.hasRootTraces() || Debug.isDebuggerConnected() || RootChecker.isRooted();
    }

    public static boolean checkDeviceFlag(Context context) {
        if (cachedDeviceFlag == null) {
            cachedDeviceFlag = DeviceStateChecker.check(context);
        }
        return cachedDeviceFlag;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean hasPermissionFlag(Context context) {
        if (!isAppOpAllowed(context)) {
            if (cachedAppOpsFlag == null) {
                cachedAppOpsFlag = false;
            }
            if (!cachedAppOpsFlag) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSuspiciousEnvironment(Context context) {
        boolean result;
        // The result is computed once and cached on the checker under its class lock.
        synchronized (SecurityChecker.class) {
            if (SecurityChecker.cachedResult == null) {
                SecurityChecker.cachedResult = SecurityChecker.checkPrimary(context)
                        || SecurityChecker.checkSecondary(context) || SecurityChecker.checkDevice();
            }
            result = SecurityChecker.cachedResult;
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isAppOpAllowed(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}));

        try {
            if (appOpsManager.checkOp(StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}), Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
        } catch (Exception | Error ignored) {
        }
        return false;
    }

    public static boolean isPropertyOverridden(Context context) {
        String val1 = System.getProperty(StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}));
        String val2 = System.getProperty(StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}));
        int val3 = Integer.parseInt(
                val2 == null ? StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}) : val2
        );
        return !TextUtils.isEmpty(val1) && val3 != -1;
    }

    public static String getSignatureHash(Context context) {
        String digAlg = tertiaryDigestAlgorithm;
        Signature[] arrayOfSignature = null;
        ArrayList<String> hashes = null;
        if (digAlg != null) {
            String appName = context.getPackageName();
            if (appName != null) {
                if (signatureCache.get(digAlg) != null) {
                    hashes = signatureCache.get(digAlg);
                } else {
                    hashes = new ArrayList<>();
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES);
                        arrayOfSignature = packageInfo.signatures;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        for (Signature signature : arrayOfSignature) {
                            String hash = StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{-67, 102});
                            if (secondaryDigestAlgorithm.equals(digAlg)) {
                                hash = hashSignature(signature, secondaryDigestAlgorithm);
                            } else if (tertiaryDigestAlgorithm.equals(digAlg)) {
                                hash = hashSignature(signature, tertiaryDigestAlgorithm);
                            } else if (quaternaryDigestAlgorithm.equals(digAlg)) {
                                hash = hashSignature(signature, quaternaryDigestAlgorithm);
                            }
                            hashes.add(hash);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    signatureCache.put(digAlg, hashes);
                }
            }
        }
        return (hashes == null || hashes.size() == 0) ? "" : hashes.get(0);
    }

    public static boolean isSecondaryEnvironmentCheck() {
        return EmulatorChecker.isEmulator();
    }

    public static String getBluetoothName(Context context) {
        if (ContextCompat.checkSelfPermission(context, StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{})) == 0) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.getName();
            }
        }
        return StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{});
    }

    public static JSONArray getStoredValuesArray(Context context) {
        String val = PreferenceReader.getInstance().getString(context, StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}));
        JSONArray valArray = new JSONArray();
        if (!TextUtils.isEmpty(val)) {
            String[] tmpArray = val.split(StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{}));
            if (tmpArray != null) {
                for (int i = 0; i < tmpArray.length; i++) {
                    valArray.put(tmpArray[i]);
                }
            }
            return valArray;
        } else {
            return null;
        }
    }

    // Upper-case hex digest of the certificate, one separator after each byte and the last one cut off.
    public static String hashSignature(Signature signature, String type) {
        byte[] cert = signature.toByteArray();
        String result = StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{});
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            if (messageDigest != null) {
                byte[] resultByteArray = messageDigest.digest(cert);
                StringBuilder resultStringBuilder = new StringBuilder();
                for (byte byteElem : resultByteArray) {
                    int b = byteElem;
                    resultStringBuilder.append(
                            Integer.toHexString(
                                    b & 0xFF | 0x100
                            ).substring(
                                    1, 3
                            ).toUpperCase());
                    resultStringBuilder.append(StringCrypto.cipher.decrypt(new byte[]{7}, new byte[]{}));
                }
                return resultStringBuilder.substring(0, resultStringBuilder.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
