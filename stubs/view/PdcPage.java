// The start: stands in for the ADF Faces page and the ADF Controller's page-flow scope. It prepares
// the replacement database, sets up the FacesContext, creates the application module from its
// definition and does what the screen does, printing each result.
//   args: <rows.sql> GLBL_APP_CLD_ID=.. GLBL_APP_SERV_LOC=.. GLBL_APP_USR=.. GLBL_HO_ORG_ID=..
//         GLBL_APP_USR_ORG=.. [<search criterion>=<value> ...] [post=<DocTxnId>,...]
package view;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;

import javax.el.ELManager;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import model.module.PdcAppAMImpl;
import model.module.common.PdcAppAM;
import model.views.PdcSearchVORowImpl;

import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.client.Configuration;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.ViewObjectImpl;

import org.apache.myfaces.test.mock.MockApplication22;
import org.apache.myfaces.test.mock.MockFacesContext22;

public class PdcPage {
    /** A FacesContext whose pageFlowScope and bundle the module reads; then the module, on a
     *  database holding the schema, the procedure and rowsSql. */
    public static PdcAppAM open(Map<String, Object> pageFlowScope, String rowsSql) throws Exception {
        ELManager el = new ELManager();
        MockFacesContext22 fc = new MockFacesContext22();
        MockApplication22 app = new MockApplication22();
        app.setExpressionFactory(ELManager.getExpressionFactory());
        fc.setApplication(app);
        fc.setELContext(el.getELContext());
        // Here pageFlowScope is a plain map bound as an EL bean for the whole run, unlike ADF,
        // where the controller keeps a separate page-flow scope for each task flow instance.
        el.defineBean("pageFlowScope", pageFlowScope);
        el.defineBean("bundle", ResourceBundle.getBundle("model.PdcBundle"));
        PdcAppAM am = (PdcAppAM)Configuration.createRootApplicationModule("model.module.PdcAppAM", "PdcAppAMLocal");
        DBTransaction txn = ((PdcAppAMImpl)am).getDBTransaction();
        try (Statement st = txn.createStatement(0)) {
            // Each run drops the FIN schema and rebuilds it from schema.sql, the procedure script
            // and the rows file, so no results depend on an earlier run.
            st.execute("DROP SCHEMA FIN IF EXISTS CASCADE");
            st.execute(resource("/model/schema.sql"));
            st.execute(resource("/db/proc_translate_to_gl_pdc.sql"));
            st.execute(rowsSql);
        }
        txn.commit();
        return am;
    }

    private static String resource(String name) {
        return new Scanner(PdcPage.class.getResourceAsStream(name), "UTF-8").useDelimiter("\\A").next();
    }

    public static void main(String[] args) throws Exception {
        Map<String, Object> scope = new HashMap<>();
        Map<String, String> criteria = new LinkedHashMap<>();
        List<String> post = new ArrayList<>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            String[] kv = arg.split("=", 2);
            if (kv[0].startsWith("GLBL_")) {
                scope.put(kv[0], kv[1]);
            } else if (kv[0].equals("post")) {
                post.addAll(Arrays.asList(kv[1].split(",")));
            } else {
                criteria.put(kv[0], kv[1]);
            }
        }
        PdcAppAM am = open(scope, new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        ViewObjectImpl pdc = am.findViewObject("pdc1");
        am.setBindVar();
        System.out.println("setBindVar: pdc1 has " + pdc.getRowCount() + " rows");

        ViewObjectImpl search = am.findViewObject("PdcSearch1");
        PdcSearchVORowImpl form = (PdcSearchVORowImpl)search.createRow();
        search.insertRow(form);
        for (Map.Entry<String, String> c : criteria.entrySet()) {
            Class<?> type = form.getClass().getMethod("get" + c.getKey()).getReturnType();
            form.setAttribute(c.getKey(), type.getConstructor(String.class).newInstance(c.getValue()));
        }
        for (String name : new String[] { "Cld_Id", "Sloc_id", "Ho_Org_Id", "Org_Id" }) {
            System.out.println("PdcSearch1." + name + " = " + form.getAttribute(name));
        }
        print("PdcSearch1.BankLovVO1", (RowSet)form.getAttribute("BankLovVO1"));
        print("PdcSearch1.LovCoaVO1", (RowSet)form.getAttribute("LovCoaVO1"));
        ViewObjectImpl banks = ((PdcAppAMImpl)am).getBankLov1();
        banks.executeQuery();
        print("BankLov1", banks);

        am.pdcSearch(form.gettransBankId(), form.gettransCoaId(), form.gettransDispId(), form.gettransInsNo(),
                     form.getTransInsStDt(), form.getTransInsEndDt(), form.gettransAmtRangeFrom(),
                     form.gettransAmtRangeTo(), form.getVoucherDtFrm(), form.getVoucherDtTo());
        print("pdc1 after pdcSearch", pdc);
        System.out.println("insSumAmt = " + am.insSumAmt());

        RowSetIterator ticks = pdc.createRowSetIterator(null);
        while (ticks.hasNext()) {
            Row row = ticks.next();
            // Setting transPostChk to "Y" on the rows named in post= stands in for the user
            // ticking those rows on the page.
            if (post.contains(row.getAttribute("DocTxnId"))) {
                row.setAttribute("transPostChk", "Y");
            }
        }
        ticks.closeRowSetIterator();
        am.postVoucherToGL();
        for (FacesMessage m : FacesContext.getCurrentInstance().getMessageList()) {
            System.out.println("message " + m.getSeverity() + ": " + m.getSummary());
        }
        print("pdc1 after postVoucherToGL", pdc);
        am.remove();
    }

    static void print(String title, RowSet rows) {
        System.out.println(title + ":");
        RowSetIterator it = rows.createRowSetIterator(null);
        while (it.hasNext()) {
            Row row = it.next();
            StringBuilder line = new StringBuilder(" ");
            for (String name : row.getAttributeNames()) {
                line.append(' ').append(name).append('=').append(row.getAttribute(name));
            }
            System.out.println(line);
        }
        it.closeRowSetIterator();
    }
}
