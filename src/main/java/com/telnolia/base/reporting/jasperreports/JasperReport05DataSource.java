/*
 * Adapts a ReportDataSource to the JRDataSource interface so JasperReports can fill from it: next
 * advances the wrapped source and getFieldValue looks each field up by its name. An undefined
 * field becomes a JRException, so the fill fails through the library's own error path.
 */
package com.telnolia.base.reporting.jasperreports;

import com.telnolia.base.reporting.ReportDataSource;
import com.telnolia.base.reporting.UndefinedFieldException;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JasperReport05DataSource implements JRDataSource {

    private ReportDataSource datasource;
    
    public JasperReport05DataSource(ReportDataSource datasource) {
        this.datasource = datasource;
    }

    public boolean next() throws JRException {
        return datasource.next();
    }

    public Object getFieldValue(JRField field) throws JRException {
        try {
            return datasource.getValue(field.getName());
        } catch (UndefinedFieldException ex) {
            throw new JRException(ex);
        }
    }
    
}
