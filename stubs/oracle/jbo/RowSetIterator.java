// Stand-in for the ADF Business Components runtime (oracle.jbo): only what the project calls.
package oracle.jbo;

public interface RowSetIterator {
    boolean hasNext();

    Row next();

    void closeRowSetIterator();
}
