/*
 * Collects device, network and app facts for the rest of the app: maker and model, screen size,
 * connection state, tracking identifiers, a root check and a Base64 digest of the app's signing
 * certificate. Settings keys, system service names, algorithm names and preference keys all come
 * from StringDecoder.c calls rather than literals. A hashing chain (hashString to digest to toHex)
 * turns input into lowercase hex; getCachedDeviceSuffix uses it on the secure setting and keeps
 * one character in PrefsStore so later calls skip the hash. isHexSuffix accepts values of the
 * shape that method produces.
 */
package app.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.appsflyer.DeviceInfo;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.config.PrefsStore;
import strings.StringDecoder;

public class NetworkUtils {
    /**
     * Lowercase table indexed by a 4-bit value; toHex and isHexSuffix both depend on its order and
     * case.
     */
    protected static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    public static String readSecureSetting(Context context) {
        try {
            String value = Settings.Secure.getString(context.getContentResolver(), StringDecoder.c(new byte[]{}, ""));
            // An empty or null setting and any lookup failure both map to the same fallback
            // string, so callers never receive null from this method.
            return TextUtils.isEmpty(value) ? StringDecoder.c(new byte[]{}, "") : value;
        } catch (Exception e) {
            return StringDecoder.c(new byte[]{}, "");
        }
    }

    public static String getManufacturer(){
        return AppUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    public static String getModel(){
        return AppUtils.normalizeSpaces(Build.MODEL);
    }

    public static String getDeviceId(Context context) {
        // Returns whatever AppUtils.getNetworkName gives for this context, without further
        // processing.
        return AppUtils.getNetworkName(context);
    }

    /**
     * Returns -1 when the service or an active network is missing, otherwise a ConnectivityManager
     * type constant such as TYPE_MOBILE (0) or TYPE_WIFI (1).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.c(new byte[]{}, ""));
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        return info.getType();
    }

    // Checks the build tags, a list of files and the output of a command.
    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Any one positive check ends the method with true; later checks run only when earlier
        // ones find nothing.
        if (tags != null && tags.contains(StringDecoder.c(new byte[]{}, ""))) {
            return true;
        }

        final String[] paths = {
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, ""),
                StringDecoder.c(new byte[]{}, "")
        };

        try {
            for (String path : paths) {
                // Failures while probing paths are logged and the command check still runs.
                if (new File(path).exists()) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] cmdNames = {StringDecoder.c(new byte[]{}, ""), StringDecoder.c(new byte[]{}, "")};

        ArrayList<String> result = execCommand(cmdNames);

        // A command that cannot be started yields null and counts as not rooted; a command that
        // runs and prints even one line counts as rooted.
        return result != null && result.size() > 0;
    }

    private static ArrayList<String> execCommand(String[] command) {
        ArrayList<String> result = new ArrayList<String>();
        Process process = null;
        try {
            // If exec throws (for example the binary is absent), null is returned and no process
            // exists to destroy.
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }

        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));

        BufferedReader successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String s;
        try {
            // Reads only standard output until end of stream, blocking until the process closes
            // it; standard error is never read.
            while ((s = successResult.readLine()) != null) {
                result.add(s);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // The process is destroyed after reading whether or not a read error occurred.
        process.destroy();
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.c(new byte[]{}, ""));
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        // An active network must exist and be available before the per-network scan is done at
        // all.
        if (!info.isAvailable()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo nInfo = cm.getNetworkInfo(network);
                // On Lollipop and later a VPN network never counts, so a device whose only
                // connected network is a VPN reports false.
                if (nInfo != null && nInfo.getType() != ConnectivityManager.TYPE_VPN && nInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            NetworkInfo[] networks = cm.getAllNetworkInfo();
            if (networks == null) {
                return false;
            }
            for (NetworkInfo networkInfo : networks) {
                if (networkInfo.isConnected()){
                    return true;
                }
            }
        }

        return false;
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.c(new byte[]{}, ""));
        // getRealMetrics gives the full display size without subtracting system bars, so the
        // result is the physical pixel size, such as 1080 by 2400, joined by a separator string.
        wm.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return String.valueOf(width) + StringDecoder.c(new byte[]{}, "") + String.valueOf(height);
    }

    public static String readAppSecureSetting() {
        try {
            // Same fallback rules as readSecureSetting, but the context comes from DeviceInfo
            // instead of the caller.
            String value = Settings.Secure.getString(DeviceInfo.getContext().getContentResolver(), StringDecoder.c(new byte[]{}, ""));
            return TextUtils.isEmpty(value) ? StringDecoder.c(new byte[]{}, "") : value;
        } catch (Exception e) {
            return StringDecoder.c(new byte[]{}, "");
        }
    }

    public static String getStoredId(){
        return  PrefsStore.getString(DeviceInfo.getContext(), StringDecoder.c(new byte[]{}, ""), "");
    }

    /**
     * Returns a two-entry map of the Adjust id and the secure setting, or null if building it
     * throws; the Adjust value is stored as returned, even if null.
     */
    public static Map<String, String> getTrackingIds() {
        try {
            String adjustId = Adjust.getAdid();
            String secureSetting = readAppSecureSetting();
            Map<String, String> ids = new HashMap<>();
            ids.put(StringDecoder.c(new byte[]{}, ""), adjustId);
            ids.put(StringDecoder.c(new byte[]{}, ""), secureSetting);
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(DeviceInfo.getContext());
    }

    public static String getAppSignatureHash() {
        // Debug builds, a null context and any unexpected exception return an empty string; if the
        // digest algorithm is unavailable the method returns null instead.
        if (AppInfoUtils.isDebug(DeviceInfo.getContext())) {
            return "";
        }
        String publicKey = null;
        android.content.pm.PackageInfo packageInfo = null;
        try {
            Context context = DeviceInfo.getContext();
            if (null == context) {
                return "";
            }
            android.content.pm.PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            try {
                packageInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A failed package lookup leaves packageInfo null, and the resulting exception here is
            // caught below, giving an empty string.
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed; further signatures are ignored.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance(StringDecoder.c(new byte[]{}, ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            try {
                MessageDigest md = MessageDigest.getInstance(StringDecoder.c(new byte[]{}, ""));
                byte[] certDigest = md.digest(c.getEncoded());
                // The digest of the full encoded certificate is Base64 encoded with NO_WRAP, so
                // the result is one line with no newline.
                publicKey = android.util.Base64.encodeToString(certDigest, android.util.Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return publicKey;
        } catch (Exception e) {
            return "";
        }
    }

    public static String hashString(String data) {
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        return hashBytesToHex(data.getBytes());
    }

    public static String hashBytesToHex(byte[] bytes) {
        return toHex(digest(bytes));
    }

    private static byte[] digestString(String data) {
        return digest(data.getBytes());
    }

    private static byte[] digest(byte[] src) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.c(new byte[]{}, ""));
            digest.update(src);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // When the algorithm is unavailable the input bytes come back unhashed, so toHex then
        // renders the raw input.
        return src;
    }

    private static String toHex(byte[] data) {
        final char[] digits = HEX_DIGITS;
        // Each byte becomes two characters, so output length is exactly twice the input length.
        final char[] out = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            // The mask after the unsigned shift keeps the high nibble even for negative bytes:
            // 0xAF (-81) gives index 10 here and 15 on the next line, producing "af".
            out[i++] = digits[(b >>> 4) & 0x0F];
            out[i++] = digits[b & 0x0F];
        }
        return new String(out);
    }

    // Stored value, or the last hex character of the hashed secure setting, cached on first use.
    public static String getCachedDeviceSuffix() {
        String suffix = PrefsStore.getString(DeviceInfo.getContext(), StringDecoder.c(new byte[]{}, ""), "");
        if (TextUtils.isEmpty(suffix)) {
            String hash = hashString(readAppSecureSetting());
            // An empty hash returns "" and stores nothing, so the next call tries again.
            if (TextUtils.isEmpty(hash)) {
                return "";
            }
            // The last hex digit is kept; a hash ending in "3e" stores "e". toHex already emits
            // lowercase, so toLowerCase changes nothing for digested input.
            suffix = hash.substring(hash.length() - 1).toLowerCase();
            PrefsStore.setString(DeviceInfo.getContext(), StringDecoder.c(new byte[]{}, ""), suffix);
        }
        return suffix;
    }

    /**
     * Empty or null passes; otherwise one or two characters from the lowercase table: "e" and "a3"
     * pass, "abc" fails on length and "E" fails because uppercase is not in the table.
     */
    public static boolean isHexSuffix(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        if (s.length() > 2) {
            return false;
        }
        String hex = String.valueOf(HEX_DIGITS);
        for (int i = 0; i < s.length(); i++) {
            if (!hex.contains(String.valueOf(s.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

}
