// Stand-in for the ADF Business Components runtime (oracle.jbo): only what the project calls.
package oracle.jbo;

public interface Row {
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    String[] getAttributeNames();
}
