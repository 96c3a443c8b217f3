/* Stand-in for the host platform's base-39 coder. */
package kd.bos.id;

public class Base39Coder {

    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+/=";

    /** The long written in base 39 (as unsigned). */
    public static String toString(long value) {
        StringBuilder sb = new StringBuilder();
        long v = value;
        do {
            sb.append(DIGITS.charAt((int) Long.remainderUnsigned(v, 39)));
            v = Long.divideUnsigned(v, 39);
        } while (v != 0);
        return sb.reverse().toString();
    }
}
