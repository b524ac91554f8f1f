// Stand-in of the host platform: a text field of another kind.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {}
