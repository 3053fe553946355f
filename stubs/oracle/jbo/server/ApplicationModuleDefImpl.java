// Stand-in for the ADF Business Components runtime (oracle.jbo): an application module's definition,
// read from its XML file (model/module/PdcAppAM.xml), which creates the module.
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.JboException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApplicationModuleDefImpl {
    /** Creates the module of definition def, on a new connection to url, with its view usages. */
    public ApplicationModuleImpl createInstance(Element def, String url) {
        try {
            ApplicationModuleImpl am = (ApplicationModuleImpl)create(def.getAttribute("ComponentClass"),
                                                                     ApplicationModuleImpl.class);
            Connection connection = DriverManager.getConnection(url);
            connection.setAutoCommit(false);
            am.transaction = new DBTransaction(connection);
            NodeList usages = def.getElementsByTagName("ViewUsage");
            for (int i = 0; i < usages.getLength(); i++) {
                Element usage = (Element)usages.item(i);
                am.views.put(usage.getAttribute("Name"),
                             ViewObjectImpl.create(usage.getAttribute("ViewObjectName"), am.transaction));
            }
            return am;
        } catch (Exception e) {
            throw new JboException(e);
        }
    }

    /** The root element of the definition file of a qualified name such as model.views.PdcVO. */
    public static Element load(String qualifiedName, String extension) {
        String path = qualifiedName.replace('.', '/') + extension;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ApplicationModuleDefImpl.class.getClassLoader().getResourceAsStream(path))
                .getDocumentElement();
        } catch (Exception e) {
            throw new JboException("Cannot read the definition " + path + ": " + e);
        }
    }

    /** A new instance of the named class, or of fallback when the name is empty. */
    public static Object create(String className, Class<?> fallback) throws Exception {
        return (className.isEmpty() ? fallback : Class.forName(className)).newInstance();
    }
}
