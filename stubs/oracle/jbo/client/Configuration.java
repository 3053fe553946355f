// Stand-in for the ADF Business Components runtime (oracle.jbo): creates an application module from
// its definition and a named configuration of <package>/common/bc4j.xcfg.
package oracle.jbo.client;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.jbo.server.ApplicationModuleDefImpl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the module from the named bc4j.xcfg configuration using only the JDBCURL of its first
 * Database element, unlike ADF, which also accepts data-source configurations.
 */
public class Configuration {
    public static ApplicationModule createRootApplicationModule(String qualifiedAMDefName, String configName) {
        String pkg = qualifiedAMDefName.substring(0, qualifiedAMDefName.lastIndexOf('.'));
        NodeList configs = ApplicationModuleDefImpl.load(pkg + ".common.bc4j", ".xcfg")
            .getElementsByTagName("AppModuleConfig");
        for (int i = 0; i < configs.getLength(); i++) {
            Element config = (Element)configs.item(i);
            if (config.getAttribute("name").equals(configName)) {
                String url = ((Element)config.getElementsByTagName("Database").item(0)).getAttribute("JDBCURL");
                Element def = ApplicationModuleDefImpl.load(qualifiedAMDefName, ".xml");
                try {
                    ApplicationModuleDefImpl defImpl =
                        (ApplicationModuleDefImpl)ApplicationModuleDefImpl.create(def.getAttribute("DefClass"),
                                                                                 ApplicationModuleDefImpl.class);
                    return defImpl.createInstance(def, url);
                } catch (Exception e) {
                    throw new JboException(e);
                }
            }
        }
        throw new JboException("No configuration " + configName + " for " + qualifiedAMDefName);
    }
}
