// Stand-in for outside code that can't be had: the value interface value/StringValue implements.
package value;

public interface Value {
    String getValue();
}
