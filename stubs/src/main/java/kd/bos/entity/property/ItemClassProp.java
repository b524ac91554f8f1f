// Stand-in of the host platform: a base data field of another kind.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {}
