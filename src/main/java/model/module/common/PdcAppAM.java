/*
 * Contract extending ApplicationModule that exposes the binding, search, amount total and GL
 * posting operations PdcAppAMImpl implements for callers.
 */
package model.module.common;

import oracle.jbo.ApplicationModule;
import oracle.jbo.domain.Date;

public interface PdcAppAM extends ApplicationModule 
{
    void setBindVar();
    void pdcSearch(Integer bank_id, Integer coa_id, String disp_id, String InsNo, Date Strt_dt, Date End_dt, Integer amt_frm, Integer amt_to, Date Voudt_frm, Date Voudt_to);
    oracle.jbo.domain.Number insSumAmt();
    void postVoucherToGL();
}
