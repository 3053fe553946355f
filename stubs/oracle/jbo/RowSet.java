// Stand-in for the ADF Business Components runtime (oracle.jbo): only what the project calls.
package oracle.jbo;

public interface RowSet {
    /** A new iterator over the rows, which leaves the row set's own position where it is. */
    RowSetIterator createRowSetIterator(String name);
}
