/* Stand-in for the host platform's transactions. */
package kd.bos.db.tx;

public class TX {

    /** A handle that can put the store back to what it holds now. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
