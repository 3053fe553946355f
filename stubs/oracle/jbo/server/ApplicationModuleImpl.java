// Stand-in for the ADF Business Components runtime (oracle.jbo): an application module, holding its
// view instances and its transaction.
package oracle.jbo.server;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;

public class ApplicationModuleImpl implements ApplicationModule {
    final Map<String, ViewObjectImpl> views = new HashMap<>();
    DBTransaction transaction;

    public ViewObjectImpl findViewObject(String name) {
        return views.get(name);
    }

    public DBTransaction getDBTransaction() {
        return transaction;
    }

    public void remove() {
        try {
            transaction.connection.close();
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }
}
