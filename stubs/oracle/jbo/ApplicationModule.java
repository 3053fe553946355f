// Stand-in for the ADF Business Components runtime (oracle.jbo): only what the project calls.
package oracle.jbo;

import oracle.jbo.server.ViewObjectImpl;

public interface ApplicationModule {
    ViewObjectImpl findViewObject(String name);

    /** Ends the module: its connection is closed and what it has not committed is rolled back. */
    void remove();
}
