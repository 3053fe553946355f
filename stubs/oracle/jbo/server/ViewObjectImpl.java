// Stand-in for the ADF Business Components runtime (oracle.jbo): a view object, run from its
// definition in ADF's XML format (model/views/*.xml) over the module's connection.
package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewObjectImpl implements RowSet {
    private static final Pattern BIND = Pattern.compile(":(\\w+)");
    private String query;
    private final Map<String, Object> params = new HashMap<>();
    private AttributeDefImpl[] attributes;
    private Class<?> rowClass;
    private DBTransaction transaction;
    private final List<Row> rows = new ArrayList<>();
    private final List<RowSetIterator> iterators = new ArrayList<>();

    /** A view object of the definition viewDef (e.g. model.views.PdcVO), of its ComponentClass. */
    static ViewObjectImpl create(String viewDef, DBTransaction transaction) throws Exception {
        Element def = ApplicationModuleDefImpl.load(viewDef, ".xml");
        ViewObjectImpl vo = (ViewObjectImpl)ApplicationModuleDefImpl.create(def.getAttribute("ComponentClass"),
                                                                           ViewObjectImpl.class);
        vo.transaction = transaction;
        String rowClass = def.getAttribute("RowClass");
        vo.rowClass = rowClass.isEmpty() ? ViewRowImpl.class : Class.forName(rowClass);
        NodeList query = def.getElementsByTagName("SQLQuery");
        vo.query = query.getLength() == 0 ? null : query.item(0).getTextContent();
        NodeList variables = def.getElementsByTagName("Variable");
        for (int i = 0; i < variables.getLength(); i++) {
            vo.params.put(((Element)variables.item(i)).getAttribute("Name"), null);
        }
        NodeList attrs = def.getElementsByTagName("ViewAttribute");
        NodeList accessors = def.getElementsByTagName("ViewAccessor");
        vo.attributes = new AttributeDefImpl[attrs.getLength() + accessors.getLength()];
        for (int i = 0; i < vo.attributes.length; i++) {
            boolean accessor = i >= attrs.getLength();
            Element e = (Element)(accessor ? accessors.item(i - attrs.getLength()) : attrs.item(i));
            AttributeDefImpl a = vo.attributes[i] = new AttributeDefImpl();
            a.name = e.getAttribute("Name");
            a.index = i;
            if (accessor) {
                a.accessorView = e.getAttribute("ViewObjectName");
            } else {
                a.javaType = Class.forName(e.getAttribute("Type"));
                a.column = e.hasAttribute("AliasName") ? e.getAttribute("AliasName") : null;
            }
        }
        return vo;
    }

    /** Throws JboException when the definition declares no variable of that name. */
    public void setNamedWhereClauseParam(String name, Object value) {
        if (!params.containsKey(name)) {
            throw new JboException("No bind variable " + name + " in the view definition");
        }
        params.put(name, value);
    }

    /** Runs the query with each :Name bound to its variable's value; a view with no query has no rows. */
    public void executeQuery() {
        rows.clear();
        if (query == null) {
            return;
        }
        List<Object> binds = new ArrayList<>();
        Matcher bind = BIND.matcher(query);
        StringBuffer sql = new StringBuffer();
        while (bind.find()) {
            binds.add(params.get(bind.group(1)));
            bind.appendReplacement(sql, "?");
        }
        bind.appendTail(sql);
        try (PreparedStatement st = transaction.connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < binds.size(); i++) {
                st.setObject(i + 1, binds.get(i));
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                ViewRowImpl row = (ViewRowImpl)createRow();
                for (AttributeDefImpl a : attributes) {
                    Object value = a.column == null ? null : rs.getObject(a.column);
                    if (value != null) {
                        row.values[a.index] = a.javaType.getConstructor(String.class).newInstance(value.toString());
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new JboException(e);
        }
    }

    /** A new row of the RowClass; an accessor attribute holds the queried rows of its view. */
    public Row createRow() {
        try {
            ViewRowImpl row = (ViewRowImpl)rowClass.newInstance();
            row.attributes = attributes;
            row.values = new Object[attributes.length];
            for (AttributeDefImpl a : attributes) {
                if (a.accessorView != null) {
                    ViewObjectImpl rowSet = create(a.accessorView, transaction);
                    rowSet.executeQuery();
                    row.values[a.index] = rowSet;
                }
            }
            return row;
        } catch (Exception e) {
            throw new JboException(e);
        }
    }

    /**
     * This stub always appends the row at the end, whereas ADF inserts it at the row set's current
     * row position.
     */
    public void insertRow(Row row) {
        rows.add(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Each iterator stays open on the view object until it is closed. */
    public RowSetIterator createRowSetIterator(String name) {
        // The name is ignored in this stub; in ADF it names the iterator so that
        // findRowSetIterator can look it up again.
        final Iterator<Row> it = new ArrayList<>(rows).iterator();
        RowSetIterator itr = new RowSetIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                return it.next();
            }

            public void closeRowSetIterator() {
                iterators.remove(this);
            }
        };
        iterators.add(itr);
        return itr;
    }

    public RowSetIterator[] getRowSetIterators() {
        return iterators.toArray(new RowSetIterator[0]);
    }

    /** The rows whose attribute equals value. */
    public Row[] getFilteredRows(String attrName, Object value) {
        List<Row> found = new ArrayList<>();
        for (Row row : rows) {
            if (Objects.equals(row.getAttribute(attrName), value)) {
                found.add(row);
            }
        }
        return found.toArray(new Row[0]);
    }
}
