// Stand-in for the LayaAir engine's call-back to the script (not rebuilt): records each call-back.
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ExportJavaFunction {

    /** Each call-back as {callback object, method, value}. */
    public static final List<Object[]> callbacks = new ArrayList<>();

    /**
     * The call is only recorded, whereas the engine passes the value to the script method.
     */
    public static void CallBackToJS(Object callBackObj, String method, boolean value) {
        callbacks.add(new Object[]{callBackObj, method, value});
    }

    public static void CallBackToJS(Object callBackObj, String method, String value) {
        callbacks.add(new Object[]{callBackObj, method, value});
    }

    public static void CallBackToJS(Object callBackObj, String method, long value) {
        callbacks.add(new Object[]{callBackObj, method, value});
    }
}
