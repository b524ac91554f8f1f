// Stand-in of the host platform: one row of a data set.
package kd.bos.algo;

public interface Row {
    Object get(String field);
}
