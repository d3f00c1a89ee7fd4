/*
 * Applies a StrictMode thread policy to the thread that constructs the object; the no-argument
 * constructor requests PERMIT_ALL, which lifts every StrictMode check there.
 */
package nu.welriza.moonstrike.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

/**
 * 2.3 を考慮した ThreadPolicy.
 * 2.3, 3.0 であっても実行するようになるけど.
 */
public class ThreadPolicy {
    public static final int PERMIT_ALL = 1;

    public ThreadPolicy() {
        this(PERMIT_ALL);
    }

    public ThreadPolicy(int policy) {
        setPolicy(policy);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setPolicy(int policy) {
        // Below Gingerbread StrictMode is never touched and nothing happens; any policy value
        // other than PERMIT_ALL also leaves the thread unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            switch (policy) {
                case PERMIT_ALL:
                    StrictMode.ThreadPolicy strictPolicy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll()
                            .build();
                    StrictMode.setThreadPolicy(strictPolicy);
            }
        }
    }
}
