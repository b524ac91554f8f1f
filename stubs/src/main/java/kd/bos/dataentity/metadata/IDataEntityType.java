// Stand-in of the host platform: the type of a data object.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
