// Stand-in for the ADF Business Components runtime (oracle.jbo): one attribute of a view definition.
package oracle.jbo.server;

public class AttributeDefImpl {
    String name;
    int index;
    /** The class of its values; each has a constructor that takes the value's text. */
    Class<?> javaType;
    /** The query's column, or null for a transient attribute. */
    String column;
    /** The view definition of an accessor attribute, else null. */
    String accessorView;
}
