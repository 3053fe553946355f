// Stand-in for the ADF Business Components runtime (oracle.jbo): a row of a view object. Access by
// name goes through get/setAttrInvokeAccessor, so that a generated row class's methods are used.
package oracle.jbo.server;

import oracle.jbo.JboException;
import oracle.jbo.Row;

public class ViewRowImpl implements Row {
    AttributeDefImpl[] attributes;
    Object[] values;

    private AttributeDefImpl find(String name) {
        for (AttributeDefImpl attribute : attributes) {
            if (attribute.name.equals(name)) {
                return attribute;
            }
        }
        // An unknown name throws a plain JboException in this stub, where ADF throws its subclass
        // NoDefException.
        throw new JboException("No attribute " + name);
    }

    public Object getAttribute(String name) {
        AttributeDefImpl attribute = find(name);
        try {
            return getAttrInvokeAccessor(attribute.index, attribute);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JboException(e);
        }
    }

    public void setAttribute(String name, Object value) {
        AttributeDefImpl attribute = find(name);
        try {
            setAttrInvokeAccessor(attribute.index, value, attribute);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JboException(e);
        }
    }

    public String[] getAttributeNames() {
        String[] names = new String[attributes.length];
        for (AttributeDefImpl attribute : attributes) {
            names[attribute.index] = attribute.name;
        }
        return names;
    }

    protected Object getAttributeInternal(int index) {
        return values[index];
    }

    protected void setAttributeInternal(int index, Object value) {
        values[index] = value;
    }

    protected Object getAttrInvokeAccessor(int index, AttributeDefImpl attrDef) throws Exception {
        return getAttributeInternal(index);
    }

    protected void setAttrInvokeAccessor(int index, Object value, AttributeDefImpl attrDef) throws Exception {
        setAttributeInternal(index, value);
    }
}
