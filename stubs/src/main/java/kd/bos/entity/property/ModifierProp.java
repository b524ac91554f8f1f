// Stand-in of the host platform: the modifier field.
package kd.bos.entity.property;

public class ModifierProp extends UserProp {}
