/*
 * Offers logging calls at verbose, debug, info and error levels, each taking a tag and a message.
 * All eight bodies are empty, so a call has no effect and nothing is written anywhere.
 */
package seltator.hayr.utilities;

public class ALog {

    public static void v(final String TAG, final String MESSAGE) {
    }

    public static void d(final String TAG, final String MESSAGE) {
    }

    public static void i(final String TAG, final String MESSAGE) {
    }

    public static void e(final String TAG, final String MESSAGE) {
    }

    /**
     * These overloads add an Exception argument, which is ignored like the tag and message.
     */
    public static void v(final String TAG, final String MESSAGE, final Exception e) {
    }

    public static void d(final String TAG, final String MESSAGE, final Exception e) {
    }

    public static void i(final String TAG, final String MESSAGE, final Exception e) {
    }

    public static void e(final String TAG, final String MESSAGE, final Exception e) {
    }
}
