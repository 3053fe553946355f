/*
 * Tests the PDC application module end to end on an in-memory HSQLDB. PdcPage.open rebuilds the
 * FIN schema, loads the procedure script and the test's own inserts, builds a FacesContext over
 * the page-flow scope and returns the module. Tests list pdc1 through pdcSearch, mark rows through
 * transPostChk before postVoucherToGL, and check the FacesMessages raised. Posting checks read the
 * database on a separate connection after the module is removed, so only what it committed counts.
 */
package model.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import model.module.common.PdcAppAM;
import model.views.PdcSearchVORowImpl;

import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.domain.Date;
import oracle.jbo.server.ViewObjectImpl;

import org.junit.After;
import org.junit.Test;

import view.PdcPage;

/** Each test opens the module as the start does, on rows of its own. */
public class PdcAppAMTest {
    private static final String LISTS = "INSERT INTO FIN.COA VALUES (7001, 'Customer A');"
        + "INSERT INTO FIN.COA VALUES (5001, 'Bank Account');INSERT INTO FIN.BANK VALUES (11, 'Main Bank', 5001);";

    /** A PDC of the page-flow context (cld 0001, sloc 2, ho org 01, org 02), or of cld 0009. */
    private static String pdc(String id, String cld, int bank, int coa, String instrumentDt, String amt, String slNo) {
        // Plain %s arguments are used in turn, while %1$s reuses id. So pdc("D2", "0001", 12,
        // 7002, "2027-01-20", "250.50", "2") gives 'P-D2', 'C-D2', DATE '2026-12-02' (from the
        // id's digit), bank 12, account 7002, serial 2, date 2027-01-20 and amount 250.50. Values
        // are spliced in unquoted, so an amt of "NULL" becomes SQL NULL. The day takes a single
        // digit, so ids must run D1 to D9.
        return String.format("INSERT INTO FIN.PDC VALUES ('%s', '%s', 2, '01', '02', 'P-%1$s', 3, DATE '2026-12-0%s', "
                             + "%d, 5001, %d, 'C-%1$s', %s, DATE '%s', %s, NULL);", id, cld, id.substring(1), bank,
                             coa, slNo, instrumentDt, amt);
    }

    /**
     * D1 to D3 have instrument dates 01-10, 01-20 and 02-05, voucher dates 2026-12-01 to 03, and
     * amounts 100, 250.50 and none. D4 copies D1 but belongs to cld 0009, so no search in this
     * context may return it.
     */
    private static final String ROWS = LISTS + pdc("D1", "0001", 11, 7001, "2027-01-10", "100", "1")
        + pdc("D2", "0001", 12, 7002, "2027-01-20", "250.50", "2") + pdc("D3", "0001", 11, 7002, "2027-02-05", "NULL", "3")
        + pdc("D4", "0009", 11, 7001, "2027-01-10", "900", "4");

    private PdcAppAM am;

    private ViewObjectImpl open(String rows) throws Exception {
        // These values match those pdc() writes, so D1 to D3 fall inside the context.
        Map<String, Object> scope = new HashMap<>();
        scope.put("GLBL_APP_CLD_ID", "0001");
        scope.put("GLBL_APP_SERV_LOC", "2");
        scope.put("GLBL_APP_USR", "9");
        scope.put("GLBL_HO_ORG_ID", "01");
        scope.put("GLBL_APP_USR_ORG", "02");
        am = PdcPage.open(scope, rows);
        return am.findViewObject("pdc1");
    }

    private void searchAll() {
        // With every criterion null, only the context limits the list, giving D1, D2 and D3 on
        // ROWS.
        am.pdcSearch(null, null, null, null, null, null, null, null, null, null);
    }

    private static List<Object> column(RowSet rows, String name) {
        List<Object> values = new ArrayList<>();
        // Each call leaves a new iterator registered on the view, so a test that checks
        // getRowSetIterators must not call this on that view first.
        for (RowSetIterator it = rows.createRowSetIterator(null); it.hasNext(); ) {
            values.add(it.next().getAttribute(name));
        }
        return values;
    }

    @After
    public void remove() {
        am.remove();
    }

    /** Read on a connection of its own, after the module is removed, so only committed data is seen. */
    private static List<String> committed(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:pdc;sql.syntax_ora=true");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    private static List<FacesMessage> messages() {
        return FacesContext.getCurrentInstance().getMessageList();
    }

    private void tick(ViewObjectImpl pdc, String... ids) {
        for (RowSetIterator it = pdc.createRowSetIterator(null); it.hasNext(); ) {
            Row row = it.next();
            if (Arrays.asList(ids).contains(row.getAttribute("DocTxnId"))) {
                row.setAttribute("transPostChk", "Y");
            }
        }
    }

    @Test
    public void openingTheScreenBindsMinusOneAsCldAndRequeriesBothViews() throws Exception {
        ViewObjectImpl pdc = open(ROWS);
        // The list is filled and a form row is inserted first, so the zero counts show setBindVar
        // emptying both views rather than both starting empty.
        searchAll();
        ViewObjectImpl search = am.findViewObject("PdcSearch1");
        search.insertRow(search.createRow());
        am.setBindVar();
        assertEquals(0, pdc.getRowCount());
        assertEquals(0, search.getRowCount());
    }

    @Test
    public void searchListsTheUnpostedPdcsOfTheContext() throws Exception {
        // D2 already carries a GL voucher number, so it drops out as posted; D4 lies outside the
        // context.
        ViewObjectImpl pdc = open(ROWS + "UPDATE FIN.PDC SET GL_VOU_NO = 'GL0' WHERE DOC_TXN_ID = 'D2';");
        searchAll();
        assertEquals(Arrays.asList("D1", "D3"), column(pdc, "DocTxnId"));
    }

    @Test
    public void eachCriterionFiltersOnlyWhenSet() throws Exception {
        ViewObjectImpl pdc = open(ROWS);
        // Date bounds include the given day, and a null value fails any bound on it. From jan15
        // gives D2 (01-20) and D3 (02-05); up to jan15 gives D1. Amounts from 200 give only D2,
        // because D3 has none. Voucher dates from dec02 give D2 (12-02) and D3 (12-03); up to
        // dec02 gives D1 and D2.
        Date jan15 = new Date("2027-01-15"), dec02 = new Date("2026-12-02");
        am.pdcSearch(11, null, null, null, null, null, null, null, null, null);
        assertEquals(Arrays.asList("D1", "D3"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, 7002, null, null, null, null, null, null, null, null);
        assertEquals(Arrays.asList("D2", "D3"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, "P-D2", null, null, null, null, null, null, null);
        assertEquals(Arrays.asList("D2"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, "C-D3", null, null, null, null, null, null);
        assertEquals(Arrays.asList("D3"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, null, jan15, null, null, null, null, null);
        assertEquals(Arrays.asList("D2", "D3"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, null, null, jan15, null, null, null, null);
        assertEquals(Arrays.asList("D1"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, null, null, null, 200, null, null, null);
        assertEquals(Arrays.asList("D2"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, null, null, null, null, 300, null, null);
        assertEquals(Arrays.asList("D1", "D2"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, null, null, null, null, null, dec02, null);
        assertEquals(Arrays.asList("D2", "D3"), column(pdc, "DocTxnId"));
        am.pdcSearch(null, null, null, null, null, null, null, null, null, dec02);
        assertEquals(Arrays.asList("D1", "D2"), column(pdc, "DocTxnId"));
    }

    @Test
    public void totalSumsTheListedAmountsSkippingNullsAndIsZeroWhenEmpty() throws Exception {
        ViewObjectImpl pdc = open(ROWS);
        // Before any search pdc1 is empty, so the total is 0. After it, 100 + 250.50, with D3's
        // null skipped, gives 350.50.
        assertEquals("0", am.insSumAmt().toString());
        searchAll();
        assertEquals("350.50", am.insSumAmt().toString());
        // No column() call touched pdc1 here, so any iterator still open would be one insSumAmt
        // failed to close.
        assertEquals(0, pdc.getRowSetIterators().length);
    }

    @Test
    public void postingSendsEachTickedRowToGlOnce() throws Exception {
        ViewObjectImpl pdc = open(ROWS);
        searchAll();
        tick(pdc, "D1", "D3");
        am.postVoucherToGL();
        // Removing the module first means the reads below see only what postVoucherToGL committed
        // itself.
        am.remove();
        List<String> vouchers = committed("SELECT GL_VOU_NO FROM FIN.GL_VOU ORDER BY GL_VOU_NO");
        // Each ticked PDC gets its own voucher, and the same numbers are written back onto those
        // PDC rows.
        assertEquals(committed("SELECT GL_VOU_NO FROM FIN.PDC WHERE DOC_TXN_ID IN ('D1', 'D3') ORDER BY 1"), vouchers);
        assertEquals(2, vouchers.size());
        assertEquals(FacesMessage.SEVERITY_INFO, messages().get(0).getSeverity());
        assertTrue(messages().get(0).getSummary().contains("Voucher Number: " + vouchers));
        assertEquals(Arrays.asList("D2"), column(pdc, "DocTxnId"));
    }

    @Test
    public void postingWithNoRowTickedShowsTheBundleErrorAndPostsNothing() throws Exception {
        ViewObjectImpl pdc = open(ROWS);
        searchAll();
        am.postVoucherToGL();
        am.remove();
        assertEquals(FacesMessage.SEVERITY_ERROR, messages().get(0).getSeverity());
        assertEquals("Tick at least one post-dated cheque to post to GL.", messages().get(0).getSummary());
        assertEquals(Arrays.asList(), committed("SELECT GL_VOU_NO FROM FIN.GL_VOU"));
        assertEquals(3, pdc.getRowCount());
    }

    @Test
    public void aTickedRowWithANullValueThrowsAndEarlierPostsStayCommitted() throws Exception {
        // With D2's TvouChqSlNo null, posting throws on D2. Rows are posted in list order, so D1
        // is already committed and D3 is never reached.
        ViewObjectImpl pdc = open(ROWS + "UPDATE FIN.PDC SET TVOU_CHQ_SL_NO = NULL WHERE DOC_TXN_ID = 'D2';");
        searchAll();
        tick(pdc, "D1", "D2", "D3");
        try {
            am.postVoucherToGL();
            fail("a null TvouChqSlNo must throw");
        } catch (NullPointerException expected) {
        }
        am.remove();
        assertEquals(Arrays.asList("D1"), committed("SELECT DOC_TXN_ID FROM FIN.PDC WHERE GL_VOU_NO IS NOT NULL"));
        assertEquals(1, committed("SELECT GL_VOU_NO FROM FIN.GL_VOU").size());
    }

    @Test
    public void searchFormComputesTheContextAndListsBanksAndAccounts() throws Exception {
        open(ROWS);
        ViewObjectImpl search = am.findViewObject("PdcSearch1");
        PdcSearchVORowImpl form = (PdcSearchVORowImpl)search.createRow();
        search.insertRow(form);
        form.setAttribute("transBankId", 11);
        assertEquals(11, form.gettransBankId().intValue());
        // The context comes from the page-flow scope: sloc turns from the text "2" into the number
        // 2, while the ids stay text.
        assertEquals(Arrays.asList("0001", 2, "01", "02"),
                     Arrays.asList(form.getAttribute("Cld_Id"), form.getAttribute("Sloc_id"),
                                   form.getAttribute("Ho_Org_Id"), form.getAttribute("Org_Id")));
        assertEquals(Arrays.asList("Main Bank"), column((RowSet)form.getAttribute("BankLovVO1"), "BankNm"));
        assertEquals(Arrays.asList("Bank Account", "Customer A"), column(form.getLovCoaVO1(), "CoaNm"));
    }

    @Test
    public void bankListHoldsTheBanks() throws Exception {
        open(LISTS + "INSERT INTO FIN.BANK VALUES (12, 'Second Bank', 5002);");
        ViewObjectImpl banks = ((PdcAppAMImpl)am).getBankLov1();
        // The view holds no rows until queried, so it is run here and lists banks 11 and 12.
        banks.executeQuery();
        assertEquals(Arrays.asList(11, 12), column(banks, "BankId"));
    }
}
