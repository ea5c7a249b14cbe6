/*
 * Exercises device-side helpers under Robolectric. LaunchMask adds a mask view to a container and
 * removes it after the bridge's init, script vibration calls must not throw, and AppInfoUtils
 * reads package data and an APK's zip comment. NetworkUtils and JsonDefaults parse strings and
 * JSON with fallbacks. LaunchMask is reached through its shared instance, and each test supplies
 * its own activity or context.
 */
package app.info;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ads.callback.GameSdkBridge;
import com.android.game.MainActivity;
import com.android.game.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodecDeviceInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scriptStartFadesOutAndRemovesTheMask() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        LaunchMask.getInstance().attachTo(activity, content);
        // The mask is added as the container's last child.
        View mask = content.getChildAt(content.getChildCount() - 1);
        assertEquals(R.drawable.launcher_mask, shadowOf(mask.getBackground()).getCreatedFromResId());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) mask.getLayoutParams()).gravity);

        GameSdkBridge.init("");
        // One second of looper time covers the fade started by init: the alpha reaches 0 and the
        // view is detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(mask.getParent());
        assertEquals(0f, mask.getAlpha(), 0f);
    }

    @Test
    public void maskTakesTheLayoutOfItsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout relative = new RelativeLayout(activity);
        LaunchMask.getInstance().attachTo(activity, relative);
        RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams) relative.getChildAt(0).getLayoutParams();
        // In a RelativeLayout the mask is pinned to the parent's bottom with a wrap_content
        // height.
        assertEquals(RelativeLayout.TRUE, bottom.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bottom.height);

        LinearLayout linear = new LinearLayout(activity);
        LaunchMask.getInstance().attachTo(activity, linear);
        // A LinearLayout also gets the mask, as its only child.
        assertEquals(1, linear.getChildCount());
    }

    @Test
    public void scriptVibrationCallsDoNotFailWithoutAVibrator() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing is asserted about effects, so the test passes as long as none of these calls,
        // including the malformed waveform, throws, even after the looper runs.
        GameSdkBridge.vibrateOneShot(100, 80);
        GameSdkBridge.vibrateWaveform("{\"x\":[0,100,50]}", -1);
        GameSdkBridge.vibrateWaveform("not json", 0);
        GameSdkBridge.vibrateCancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appInfoComesFromThePackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable PackageInfo is the one the package manager hands out, so the edits below are
        // what AppInfoUtils sees.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.5";
        info.setLongVersionCode(7);
        assertEquals("2.5", AppInfoUtils.getVersionName(app));
        assertEquals(7, AppInfoUtils.getVersionCode(app));
        assertEquals("com.android.game", AppInfoUtils.getPackageName(app));
        // Both names come from the same PackageInfo, so they are the same String instance.
        assertSame(info.packageName, AppInfoUtils.getPackageInfo(app).packageName);
        assertFalse(AppInfoUtils.isDebug(app));
        // The flag is set on the application's own ApplicationInfo, which is what isDebug checks.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(AppInfoUtils.isDebug(app));

        final File apk = tmp.newFile("app.apk");
        // An APK is a zip file, and the comment written here is stored at the end of the archive,
        // where getApkComment reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("channel=7");
        }
        // Only getPackageCodePath is overridden, so the comment is read from the temporary file
        // instead of the installed package.
        Context context = new ContextWrapper(app) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        };
        assertEquals("channel=7", AppInfoUtils.getApkComment(context));
    }

    @Test
    public void hexSuffixAndJsonDefaults() throws Exception {
        assertTrue(NetworkUtils.isHexSuffix(""));
        assertTrue(NetworkUtils.isHexSuffix("a9"));
        // Empty and "a9" pass while "abc", though made only of hex digits, fails, so more than the
        // character set decides the result.
        assertFalse(NetworkUtils.isHexSuffix("abc"));
        assertFalse(NetworkUtils.isHexSuffix("g"));

        JSONObject json = new JSONObject("{\"n\":5,\"s\":\"t\",\"o\":{}}");
        assertEquals(5, JsonDefaults.getInt(json, "n", -1));
        // "s" holds a string, so getInt falls back to -1 instead of throwing.
        assertEquals(-1, JsonDefaults.getInt(json, "s", -1));
        assertEquals(9L, JsonDefaults.getLong(json, "missing", 9L));
        assertEquals("t", JsonDefaults.getString(json, "s", null));
        JSONArray fallback = new JSONArray();
        // "o" is an object, not an array, so the very fallback instance is returned.
        assertSame(fallback, JsonDefaults.getJSONArray(json, "o", fallback));
    }
}
