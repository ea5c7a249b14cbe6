/*
 * Plays one-shot, pattern and amplitude vibrations through one cached Vibrator, choosing
 * VibrationEffect on API 26 and later and the older vibrate overloads below that. Every entry
 * point that plays a vibration ends in vibrateOneShot or one of the two waveform methods, which
 * return silently when the device has no vibrator and swallow all exceptions. Pattern arrays
 * alternate off and on durations in milliseconds, starting with a delay, and repeat is the index
 * to loop from, or -1 to play once.
 */
package app.info;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class VibrationHelper {

    /**
     * Filled from the application context on first use, so no activity is held and the first
     * caller's context decides the instance for the process.
     */
    private static Vibrator cachedVibrator;

    private static Vibrator getVibrator(Context context) {
        if (cachedVibrator == null) {
            cachedVibrator = (Vibrator) context.getApplicationContext()
                    .getSystemService(StringDecoder.c(new byte[]{}, ""));
        }
        return cachedVibrator;
    }

    public static void vibrate(Context context, long durationMs) {
        // -1 asks for the platform default strength.
        vibrateOneShot(context, durationMs, -1);
    }

    public static void vibrateOneShot(Context context, long durationMs, int amplitude) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int effectAmplitude = amplitude;
                if (effectAmplitude == -1) {
                    effectAmplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                }
                // Amplitude must be 1 to 255 or the default; an out-of-range value throws inside
                // createOneShot and is swallowed, so nothing vibrates. Below API 26 the amplitude
                // is ignored.
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, effectAmplitude));
            } else {
                vibrator.vibrate(durationMs);
            }
        } catch (Exception ignore) {}
    }

    public static void vibratePattern(Context context, long[] pattern) {
        // Plays the pattern once; {0, 100, 50, 200} vibrates 100 ms, pauses 50 ms, then vibrates
        // 200 ms.
        vibrateWaveform(context, pattern, -1);
    }

    public static void vibrateFromJson(Context context, String jsonText, int repeat) {
        try {
            JSONObject root = new JSONObject(jsonText);
            // The pattern is read from an array under one fixed key; malformed text, a missing key
            // or a non-numeric entry raises JSONException, which is printed, and nothing vibrates.
            JSONArray jsonWave = root.getJSONArray(StringDecoder.c(new byte[]{18, 7, 65, 23, 87, 65, 12}, ""));

            long[] pattern = new long[jsonWave.length()];
            for (int i = 0; i < jsonWave.length(); i++) {
                pattern[i] = jsonWave.getLong(i);
            }

            vibrateWaveform(context, pattern, repeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void vibratePatternInts(Context context, int[] pattern, int repeat) {
        // Null or empty input returns before the vibrator is touched.
        if (pattern == null || pattern.length <= 0) {
            return;
        }
        long[] longPattern = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            longPattern[i] = pattern[i];
        }
        vibrateWaveform(context, longPattern, repeat);
    }

    public static void vibrateWaveform(Context context, long[] pattern, int repeat) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
            } else {
                vibrator.vibrate(pattern, repeat);
            }
        } catch (Exception ignore) {}
    }

    public static void vibrateWaveformAmplitudes(Context context, long[] pattern, int[] amplitudes, int repeat) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Amplitudes pair with pattern entries by index; arrays of different lengths make
                // createWaveform throw, which is swallowed.
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat));
            } else {
                // Before API 26 the amplitudes are dropped and only the timings play.
                vibrator.vibrate(pattern, repeat);
            }
        } catch (Exception ignore) {}
    }

    public static void cancelVibration(Context context) {
        try {
            // If no vibrator service exists the null dereference is swallowed, so cancelling is
            // always silent.
            getVibrator(context).cancel();
        } catch (Exception ignore) {}
    }
}
