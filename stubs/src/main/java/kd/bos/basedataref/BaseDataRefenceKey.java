// Stand-in of the host platform: where a reference to base data is held.
package kd.bos.basedataref;

public class BaseDataRefenceKey {
    private final String refEntityKey;
    private final String refCol;
    private final String refTable;

    public BaseDataRefenceKey(String refEntityKey, String refCol, String refTable) {
        this.refEntityKey = refEntityKey;
        this.refCol = refCol;
        this.refTable = refTable;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }

    public String getRefCol() {
        return refCol;
    }

    public String getRefTable() {
        return refTable;
    }
}
