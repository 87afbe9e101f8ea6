// Stand-in for the logger that HeyZapProvider imports as b.a.a_2 (an outside library's obfuscated
// class): a(format, args...) formats the message and logs it.
package b.a;

import android.util.Log;

public class a_2 {
    public static void a(String format, Object... args) {
        Log.d("a_2", String.format(format, args));
    }
}
