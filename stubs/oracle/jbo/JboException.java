// Stand-in for the ADF Business Components runtime (oracle.jbo): only what the project calls.
package oracle.jbo;

public class JboException extends RuntimeException {
    public JboException(String message) {
        super(message);
    }

    public JboException(Throwable cause) {
        super(cause);
    }
}
