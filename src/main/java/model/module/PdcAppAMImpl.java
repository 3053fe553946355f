/*
 * Application module that queries the pdc1 view using ids read from page-flow scope, totals the
 * rows' instrument amounts and posts rows whose transPostChk is Y to a database procedure. Three
 * session values are resolved through JSF EL when the instance is built, and the two org ids are
 * resolved again on each call, so a FacesContext must be current whenever these methods run.
 * setBindVar and pdcSearch set pdc1's bind variables and re-run the query. postVoucherToGL reads
 * pdc1's flagged rows and calls callStoredProcedure for each one, committing each call. It then
 * reports the returned numbers as a FacesMessage and re-queries pdc1.
 */
package model.module;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.domain.Date;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.ViewObjectImpl;

import model.module.common.PdcAppAM;

public class PdcAppAMImpl extends ApplicationModuleImpl implements PdcAppAM
{
    /**
     * Field initializers run during construction, so these three reads need a current FacesContext
     * and stay fixed for the life of the instance; a non-numeric value makes parseInt throw
     * NumberFormatException, and the instance is never created.
     */
    String cld_id=resolvEl("#{pageFlowScope.GLBL_APP_CLD_ID}");
    Integer sloc_id=Integer.parseInt(resolvEl("#{pageFlowScope.GLBL_APP_SERV_LOC}"));
    Integer usr_id=Integer.parseInt(resolvEl("#{pageFlowScope.GLBL_APP_USR}"));
    public PdcAppAMImpl() {
    }
    public ViewObjectImpl getpdc1() {
        return (ViewObjectImpl)findViewObject("pdc1");
    }
    /**
     * Binds -1 for BindCldId where pdcSearch binds cld_id, and sets only the four scope
     * parameters, leaving the ten filter parameters untouched; it then re-runs both pdc1 and
     * PdcSearch1.
     */
    public void setBindVar()
    {
        ViewObjectImpl pdcvo = getpdc1();
        pdcvo.setNamedWhereClauseParam("BindCldId", -1);
        pdcvo.setNamedWhereClauseParam("BindSlocId", sloc_id);
        pdcvo.setNamedWhereClauseParam("BindHoOrgId", resolvEl("#{pageFlowScope.GLBL_HO_ORG_ID}"));
        pdcvo.setNamedWhereClauseParam("BindOrgId", resolvEl("#{pageFlowScope.GLBL_APP_USR_ORG}"));
        pdcvo.executeQuery();
        getPdcSearch1().executeQuery();
    }
    /**
     * Evaluates an EL expression against the current request's ELContext and returns its string
     * form; an expression that evaluates to null throws NullPointerException at toString.
     */
    public String resolvEl(String data) {
            FacesContext fc = FacesContext.getCurrentInstance();
            Application app = fc.getApplication();
            ExpressionFactory elFactory = app.getExpressionFactory();
            ELContext elContext = fc.getELContext();
            ValueExpression valueExp =
                elFactory.createValueExpression(elContext, data, Object.class);
            return valueExp.getValue(elContext).toString();
    }
    
    
    /**
     * Binds the same scope values as setBindVar but with the stored cld_id, plus the ten caller
     * filters in argument order, then re-runs only pdc1, so PdcSearch1 keeps its earlier results.
     */
    public void pdcSearch(Integer bank_id, Integer coa_id, String disp_id, String InsNo, Date Strt_dt, Date End_dt, Integer amt_frm, Integer amt_to, Date Voudt_frm, Date Voudt_to)
    {
        ViewObjectImpl pdcvo = getpdc1();
        pdcvo.setNamedWhereClauseParam("BindCldId", cld_id);
        pdcvo.setNamedWhereClauseParam("BindSlocId", sloc_id);
        pdcvo.setNamedWhereClauseParam("BindHoOrgId", resolvEl("#{pageFlowScope.GLBL_HO_ORG_ID}"));
        pdcvo.setNamedWhereClauseParam("BindOrgId", resolvEl("#{pageFlowScope.GLBL_APP_USR_ORG}"));
        pdcvo.setNamedWhereClauseParam("BindBankId", bank_id);
        pdcvo.setNamedWhereClauseParam("BindCoaId", coa_id);
        pdcvo.setNamedWhereClauseParam("BindDispID", disp_id);
        pdcvo.setNamedWhereClauseParam("BindInsNo",InsNo );
        pdcvo.setNamedWhereClauseParam("BindStartDt",Strt_dt );
        pdcvo.setNamedWhereClauseParam("BindEndDt", End_dt);
        pdcvo.setNamedWhereClauseParam("BindFrmAmt", amt_frm);
        pdcvo.setNamedWhereClauseParam("BindToAmt", amt_to);
        pdcvo.setNamedWhereClauseParam("BindVouFrmDt", Voudt_frm);
        pdcvo.setNamedWhereClauseParam("BindVouToDt", Voudt_to);
        pdcvo.executeQuery();
        
    }
    public ViewObjectImpl getPdcSearch1() {
        return (ViewObjectImpl)findViewObject("PdcSearch1");
    }
    public ViewObjectImpl getBankLov1() {
        return (ViewObjectImpl)findViewObject("BankLov1");
    }
    /**
     * A separate iterator walks pdc1 without moving its current row, and is closed after. Null
     * amounts are skipped and an empty view gives zero; for example, 100, null and 250 sum to 350.
     */
    public oracle.jbo.domain.Number insSumAmt()
    {
        oracle.jbo.domain.Number tot =new oracle.jbo.domain.Number(0);
        ViewObjectImpl vo= getpdc1();
        RowSetIterator itr=vo.createRowSetIterator(null);
                while (itr.hasNext()) {
                    Row rw = itr.next();
                    if (rw.getAttribute("InstrumentAmt")!=null)
                    {
                         tot = tot.add((oracle.jbo.domain.Number)rw.getAttribute("InstrumentAmt"));
                    }
                }
                itr.closeRowSetIterator();
                    return tot;
    }
    
    
    public void postVoucherToGL()
    {
        String gl_vou_no = null;
        
        ArrayList gl_vou_nos=new ArrayList();
        System.out.println ("ready to post voucher to gl application");
         ViewObjectImpl pdcvo = getpdc1();
        // getFilteredRows matches rows already in pdc1's row set whose transPostChk equals Y,
        // without issuing a new query; if none match, the error branch runs.
        Row[] rows =pdcvo.getFilteredRows("transPostChk", "Y");
        System.out.println("toatl number of rows after filter is = " + rows.length);
        if (rows.length > 0)
        {
            for(Integer i=0;i<rows.length ;i++)
            {
                // The calls to toString and parseInt mean that a row with a null DocTxnId,
                // TvouCoaBnkId, TvouInstrmntNo, TvouChqSlNo or TvouTypeId throws before the
                // procedure is called.
                String voucher_id=(rows[i].getAttribute("DocTxnId")).toString();
                Integer bank_coa_id=Integer.parseInt((rows[i].getAttribute("TvouCoaBnkId")).toString());
                String instru_no=(rows[i].getAttribute("TvouInstrmntNo")).toString();
                Integer instru_sl_no=Integer.parseInt((rows[i].getAttribute("TvouChqSlNo")).toString());
                oracle.jbo.domain.Number instru_amt=(oracle.jbo.domain.Number)rows[i].getAttribute("InstrumentAmt");
                Integer voutyp_id=Integer.parseInt((rows[i].getAttribute("TvouTypeId")).toString());
               
                System.out.println("--------->" + cld_id );
                System.out.println("--------->" + sloc_id );
                System.out.println("--------->" + resolvEl("#{pageFlowScope.GLBL_HO_ORG_ID}") );
                System.out.println("--------->" + resolvEl("#{pageFlowScope.GLBL_APP_USR_ORG}") );
                System.out.println("--------->" + voucher_id );
                System.out.println("--------->" + voutyp_id );
                System.out.println("--------->" + bank_coa_id );
                System.out.println("--------->" + instru_no );
                System.out.println("--------->" + instru_sl_no );
                System.out.println("--------->" + instru_amt );
                System.out.println("--------->" + usr_id);
                System.out.println("---------------------------------------------------------------");
                
                 
               
           
               
              // The twelve inputs are bound in this positional order, with the constant 1 in fifth
              // place; the returned string is the procedure's thirteenth, OUT value.
              gl_vou_no =  callStoredProcedure("FIN.proc_translate_to_gl_pdc(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[] { cld_id,sloc_id ,resolvEl("#{pageFlowScope.GLBL_HO_ORG_ID}") ,resolvEl("#{pageFlowScope.GLBL_APP_USR_ORG}") , 1,  
                                        voucher_id, voutyp_id,bank_coa_id,instru_no,instru_sl_no,instru_amt,usr_id});
                                            // Committing inside the loop makes each posted row
                                            // permanent on its own: if the third of five rows
                                            // fails, the first two stay posted, the JboException
                                            // propagates, and neither the message nor the re-query
                                            // below runs.
                                            getDBTransaction().commit();
               
              
              
               gl_vou_nos.add(gl_vou_no); 
                System.out.println("procedure called succesfullly !!!!!!!!");
              
            }
            StringBuilder message = new StringBuilder("<html><body>");
            message.append("<p><b>successfully translate to GL .</b></p>");
            // The list is appended through ArrayList.toString, so two results A1 and A2 appear as
            // [A1, A2].
            message.append("<b>Voucher Number: " + gl_vou_nos + "</b>");
            message.append("</body></html>");

            FacesMessage fm = new FacesMessage(message.toString());
            fm.setSeverity(FacesMessage.SEVERITY_INFO);
            FacesContext fc = FacesContext.getCurrentInstance();
            fc.addMessage(null, fm);
      }
        else
        {
            // resolvElDCMsg returns the raw bundle value, which is turned into text here.
            FacesMessage message = new FacesMessage(resolvElDCMsg("#{bundle['MSG.1318']}").toString());
            message.setSeverity(FacesMessage.SEVERITY_ERROR);
            FacesContext fc = FacesContext.getCurrentInstance();
            fc.addMessage(null, message);
        }
        // Re-querying refreshes pdc1 from the database after either branch completes.
        getpdc1().executeQuery();
    }
     /**
      * Wraps stmt in an anonymous PL/SQL block and binds exactly twelve inputs by position, so
      * bindVars needs at least twelve elements and stmt must hold thirteen placeholders, the last
      * being the VARCHAR OUT value that is returned.
      */
     protected String callStoredProcedure(
    String stmt, Object[] bindVars) {
    CallableStatement st = null;

    try {
      st =
       getDBTransaction().createCallableStatement("begin " + stmt + "; end ;", 0);
      st.setObject(1, bindVars[0]);
      st.setObject(2, bindVars[1]);
      st.setObject(3, bindVars[2]);
      st.setObject(4, bindVars[3]);
      st.setObject(5, bindVars[4]);
      st.setObject(6, bindVars[5]);
      st.setObject(7, bindVars[6]);
      st.setObject(8, bindVars[7]);
      st.setObject(9, bindVars[8]);
      st.setObject(10, bindVars[9]);
      st.setObject(11, bindVars[10]);
      st.setObject(12, bindVars[11]);
      st.registerOutParameter(13, java.sql.Types.VARCHAR);
      st.executeUpdate();
      // A null OUT value makes toString throw NullPointerException, which the SQLException handler
      // below does not catch.
      return st.getObject(13).toString();
    } catch (SQLException e) {
      String msg = e.getMessage();
      String trimmedmsg = "";

      int idx = msg.indexOf("\n");
      if (idx > 0)
        trimmedmsg = msg.substring(0, idx);
      else
        trimmedmsg = msg;

      // Any SQLException is rethrown wrapped whole in a JboException, keeping the original as its
      // cause.
      throw new JboException(e);
    } finally {
      // Closing in finally releases the statement on both paths; a failure to close is only
      // printed, so it cannot replace the result or the exception already in flight.
      if (st != null) {
        try {
          st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
      }
    }

  }
    /**
     * Uses the same EL evaluation as resolvEl but returns the value unconverted, so a null result
     * comes back as null instead of throwing.
     */
    public Object resolvElDCMsg(String data) {
            FacesContext fc = FacesContext.getCurrentInstance();
            Application app = fc.getApplication();
            ExpressionFactory elFactory = app.getExpressionFactory();
            ELContext elContext = fc.getELContext();
            ValueExpression valueExp = elFactory.createValueExpression(elContext, data, Object.class);
            return valueExp.getValue(elContext);
        }
}
