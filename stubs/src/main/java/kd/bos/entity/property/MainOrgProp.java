// Stand-in of the host platform: the main organisation field.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {}
