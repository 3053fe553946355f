// Stand-in for the ADF Business Components runtime (oracle.jbo): a date that JDBC takes as a
// java.sql.Date.
package oracle.jbo.domain;

public class Date extends java.sql.Date {
    /** Takes "yyyy-mm-dd", with or without a time after it, which is dropped. */
    public Date(String value) {
        super(java.sql.Date.valueOf(value.substring(0, 10)).getTime());
    }
}
