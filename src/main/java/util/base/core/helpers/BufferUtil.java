/*
 * Static helpers: a StringBuilder seeded with a string, a native-order float view of a byte
 * buffer, and a debug log line of a label joined to a value.
 */
package util.base.core.helpers;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {

    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder(s);
    }

    /**
     * GL reads the buffer in native byte order.
     */
    public static FloatBuffer asFloatBuffer(ByteBuffer bb) {
        // order() switches bb itself to native order as well, not only the returned view.
        return bb.order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static void log(String label, String value, String tag) {
        Log.d(tag, label + value);
    }
}
