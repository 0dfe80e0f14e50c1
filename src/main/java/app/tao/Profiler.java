/*
 * Times named steps from a clock that starts when the object is built. start marks a step, stop
 * appends that step's elapsed milliseconds, finish appends the total since construction, and
 * report logs all of it.
 */
package app.tao;

import android.util.Log;

/**
 * Logs how long each started step took, and the total at finish.
 */
public class Profiler {

    public static final String TAG = Profiler.class.getName();

    public long begin = System.currentTimeMillis();
    public long stepStart;
    public String step;
    public StringBuilder steps = new StringBuilder();

    public void start(String name) {
        step = name;
        stepStart = System.currentTimeMillis();
    }

    /**
     * Measures from the last start call and reuses its name, so each stop needs a start before it.
     */
    public void stop() {
        steps.append(step).append(" : ").append(System.currentTimeMillis() - stepStart).append(" ms\n");
    }

    public void finish(String name) {
        steps.append(name).append(" total : ").append(System.currentTimeMillis() - begin).append(" ms\n");
    }

    public void report() {
        Log.d(TAG, steps.toString());
    }
}
