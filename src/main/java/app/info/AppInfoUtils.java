/*
 * Static helpers that read facts about the running app and device: the APK's zip comment, OS
 * release, locale language, version name and code, package name and debuggable flag. The version
 * lookups go through getPackageInfo, which asks the PackageManager about this app's own package.
 */
package app.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.billing2.PackageConfig;

import strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

public class AppInfoUtils {

    public static String getApkComment(Context context) {

        // 源apk文件
        File sourceApk = new File(context.getPackageCodePath());
        try {
            // 读取zip文件的注释
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // try-with-resources closes the APK file on every exit path, and getComment
                // returns null when the archive carries no comment.
                try (ZipFile zip = new ZipFile(sourceApk)) {
                    return zip.getComment();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        // Reached below KitKat or after an IOException while opening or reading the APK.
        return StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取语言
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取版本名称
     *
     * @return versionName
     */
    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionName;
    }

    /**
     * 获取versionCode
     *
     * @return versionCode
     */
    public static int getVersionCode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The long code is narrowed through a string round trip, so a value beyond int range
            // makes parseInt throw NumberFormatException.
            return Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
        } else {
            PackageInfo pi = getPackageInfo(context);
            return Integer.parseInt(String.valueOf(pi.versionCode));
        }
    }

    public static String getPackageName(Context context) {
        // When PackageConfig reports the target package, a decoded constant is returned in place
        // of the real package name.
        if(PackageConfig.isTargetPackage(context)) {
            return StringDecoder.decode(new byte[]{}, "");
        }else{
            return context.getPackageName();
        }
    }

    /**
     * 获取包信息
     *
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // 获取当前应用的包信息
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stays null when the name lookup fails.
        return pi;
    }


    /**
     * 根据ApplicationInfo判断是否是debug
     */
    public static boolean isDebug(Context context) {
        // Masks the debuggable bit out of the application flags; any nonzero result means the app
        // is debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


}
