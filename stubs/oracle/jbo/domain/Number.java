// Stand-in for the ADF Business Components runtime (oracle.jbo): a number that JDBC takes as a
// BigDecimal.
package oracle.jbo.domain;

import java.math.BigDecimal;

public class Number extends BigDecimal {
    public Number(int value) {
        super(value);
    }

    public Number(String value) {
        super(value);
    }

    public Number add(Number other) {
        return new Number(super.add(other).toString());
    }
}
