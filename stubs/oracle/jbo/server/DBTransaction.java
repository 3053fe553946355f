// Stand-in for the ADF Business Components runtime (oracle.jbo): the module's JDBC connection.
package oracle.jbo.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jbo.JboException;

public class DBTransaction {
    private static final Pattern BLOCK = Pattern.compile("(?is)\\s*begin\\s+(.*?)\\s*;\\s*end\\s*;\\s*");
    final Connection connection;

    DBTransaction(Connection connection) {
        this.connection = connection;
    }

    /** The replacement database runs no PL/SQL, so a block "begin X; end ;" is run as {call X}. */
    public CallableStatement createCallableStatement(String stmt, int noRowsPrefetch) {
        Matcher block = BLOCK.matcher(stmt);
        try {
            return connection.prepareCall(block.matches() ? "{call " + block.group(1) + "}" : stmt);
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }

    public Statement createStatement(int noRowsPrefetch) {
        try {
            return connection.createStatement();
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }
}
