// Stand-in of the host platform: ids from the store's one sequence.
package kd.bos.orm;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return Store.nextId();
    }
}
