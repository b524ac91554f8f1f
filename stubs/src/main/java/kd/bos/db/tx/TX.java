// Stand-in of the host platform: opens a transaction handle.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
