// Stand-in for the attribution SDK's error report (not rebuilt): records each error it is given.
package com.appsflyer;

import java.util.ArrayList;
import java.util.List;

public class ErrorReporter {

    public static final List<String> reported = new ArrayList<>();

    public static void reportError(String error) {
        reported.add(error);
    }
}
