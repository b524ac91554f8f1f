// Stand-in of the host platform: a decimal field of another kind.
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {}
