/*
 * Front end for reports: builds ReportDataSource trees, optionally filled from JavaBeans, and runs
 * them through a ReportManager. It passes the engine's locale and the repository directory from
 * ReportUtils. Every run method asks ReportManager.getInstance for a manager and delegates to it.
 * Loading the class fills the table of supported getter return types and deletes the 'generated'
 * folder under the repository once, ignoring any error.
 */
package com.telnolia.base.reporting;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ReportEngine implements Serializable 
{
	
	private Locale locale;

	/**
	 * Used as a set of class names: wrapper types, their primitive forms such as "int", Date,
	 * BigDecimal and String; getters returning anything else are skipped by fillDataSource.
	 */
	private static final HashMap supportedDataTypes = new HashMap();
	
	static {
		supportedDataTypes.put(Boolean.class.getName(), Boolean.class.getName());	
		supportedDataTypes.put(Byte.class.getName(), Byte.class.getName());	
		supportedDataTypes.put(Date.class.getName(), Date.class.getName());	
		supportedDataTypes.put(Double.class.getName(), Double.class.getName());	
		supportedDataTypes.put(Float.class.getName(), Float.class.getName());	
		supportedDataTypes.put(Integer.class.getName(), Integer.class.getName());	
		supportedDataTypes.put(Long.class.getName(), Long.class.getName());	
		supportedDataTypes.put(Short.class.getName(), Short.class.getName());	
		supportedDataTypes.put(BigDecimal.class.getName(), BigDecimal.class.getName());	
		supportedDataTypes.put(String.class.getName(), String.class.getName());
		supportedDataTypes.put(boolean.class.getName(), boolean.class.getName());
		supportedDataTypes.put(byte.class.getName(), byte.class.getName());
		supportedDataTypes.put(double.class.getName(), double.class.getName());
		supportedDataTypes.put(float.class.getName(), float.class.getName());
		supportedDataTypes.put(int.class.getName(), int.class.getName());
		supportedDataTypes.put(long.class.getName(), long.class.getName());
		supportedDataTypes.put(short.class.getName(), short.class.getName());
		
		// Any failure here, including in the repository lookup, is swallowed so class loading
		// still succeeds.
		try {
			ReportEngine.clearReports(new File(ReportUtils.getRepositoryDir() + File.separator + "generated"));
		} 
		catch (Exception e) {}
	}
	
	/**
	 * Retorna uma instancia da classe ReportEngine. Basta passar
	 * a locale para utilizacao nos relatorios
	 * 
	 * 
	 * @param locale 
     * @return
     */
    public static final ReportEngine getInstance(Locale locale) {
        // No instance is cached; each call gets its own engine bound to the given locale.
        return new ReportEngine(locale);
    }
    
    private ReportEngine(Locale locale) {
        this.locale = locale;            
    }

    /**
	 * Cria um data source com o nome passado.
	 * O nome passado deve ser o mesmo do DataSource definido no relatorio
	 * 
	 * 
	 * @param name
	 * @return
	 */
	public ReportDataSource createDataSource(String name) {
		return new ReportDataSource(name);
	}
	
	/**
	 * Cria um datasource para relatorios em SUB relatorios
	 * Os DataSources devem se ligar as colunas dos dataSource pais.
	 * Para esse recurso os dataSource envolvidos, pai e filhos, devem estar sempre associados a um registro
	 * 
	 * @param name
	 * @param parent
	 * @return
	 */
	public ReportDataSource createDataSource(String name, ReportDataSource parent) {
		// The child registers with the parent, so later parent moves rebind it to the rows of the
		// parent's current row.
		return new ReportDataSource(name, parent);
	}

	/**
	 * Cria um DataSource para o report com uma collection de beans
	 * Gera os campos de acordo com o JavaBeans
	 * Considera apenas os metodos do bean que obedecem a nomeclatura get* ou is*
	 * 
	 * @param name Nome do datasource
	 * @param values Lista de Beans
	 * @return Retorna o dataSource
     * @throws ReportException
	 */
	public ReportDataSource createDataSource(String name, Collection values) throws ReportException {
		
		ReportDataSource dataSource = createDataSource(name);
		
		fillDataSource(dataSource, values);	
		
		return dataSource;				
	}
	
	
	/**
	 * Cria um DataSource para o report com uma collection de beans, usando um dataSource pai
	 * Gera os campos de acordo com o JavaBeans
	 * Considera apenas os metodos do bean que obedecem a nomeclatura get* ou is*
	 * 
	 * 
	 * @param name Nome do datasource
	 * @param parent datasource pai. Necessario para ligar com ele 
	 * @param values Lista de Beans
	 * @return Retorna o dataSource
     * @throws ReportException
     */
	public ReportDataSource createDataSource(String name, ReportDataSource parent, Collection values) throws ReportException {
		
		// Rows are filed under the parent's current row number, so the parent must already sit on
		// the row these beans belong to; a parent before its first row files them under 0.
		ReportDataSource dataSource = createDataSource(name, parent);
		
		fillDataSource(dataSource, values);	
		
		return dataSource;				
	}
	
	/**
	 * Roda o relatorio do datasource e retorna um Array de Bytes do PDF gerado
	 * 
	 * @param datasource
	 * @return Array de bytes do report
     * @throws ReportException
     */
	public byte[] runReportToPDFByteArray(ReportDataSource datasource) throws ReportException {
		// getInstance builds a new manager by reflection on every call, so no manager instance is
		// reused between runs.
		ReportManager manager = ReportManager.getInstance();
		return manager.runReportToPDFByteArray(datasource, locale, ReportUtils.getRepositoryDir());
	}
	
	/**
	 * Roda o relatorio do datasource e retorna uma URL do PDF gerado
	 * 
	 * @param datasource
	 * @return URL do report
     * @throws ReportException
     */
	public URL runReportToPDF(ReportDataSource datasource) throws ReportException {
		ReportManager manager = ReportManager.getInstance();
		return manager.runReportToPDF(datasource, locale, ReportUtils.getRepositoryDir());
	}

	/**
	 * Roda o relatorio do datasource e retorna uma URL do HTML gerado
	 * 
	 * @param datasource
	 * @return URL do report
     * @throws ReportException
     */
	public URL runReportToHTML(ReportDataSource datasource) throws ReportException {
		ReportManager manager = ReportManager.getInstance();
		return manager.runReportToHTML(datasource, locale, ReportUtils.getRepositoryDir());
	}
	
	/**
	 * Roda o relatorio do datasource e retorna o HTML gerado
	 * 
	 * @param datasource
	 * @return HTML do report
     * @throws ReportException
     */
	public ReportHTMLOutput runToHTML(ReportDataSource datasource) throws ReportException {
		ReportManager manager = ReportManager.getInstance();
		return manager.runToHTML(datasource, locale, ReportUtils.getRepositoryDir());
	}
	
    public void printReport(ReportDataSource datasource) throws ReportException {
        ReportManager manager = ReportManager.getInstance();
        manager.printReport(datasource, locale, ReportUtils.getRepositoryDir());
    }

    
	/**
	 * Preenche os campos do datasource com as informacoes da lista de objetos passados.
	 * Cada objeto da lista gera uma linha.
	 * 
	 * @param ds
	 * @param values
     */
	private void fillDataSource(ReportDataSource ds, Collection values) throws WrongFieldTypeException, ReportExecutionException {
		// A null or empty collection leaves the data source with no rows.
		if((values == null) || (values.size() == 0)) {
			return;
		}

		Object[] objs = values.toArray();
		for(int i = 0; i < objs.length; i++) {
			// getMethods lists public methods including inherited ones; getClass is among them but
			// is dropped because Class is not a supported type. Example: a bean with getName()
			// returning String and isActive() returning boolean yields fields NAME and ACTIVE in
			// one row.
			Method [] methods = objs[i].getClass().getMethods();
			
			//Flag para indicar se a linha ja comecou a ser gravada. Util para evitar criacao de linhas em branco
			boolean newRow = true;
			for(int j = 0; j < methods.length; j++) {
				if((methods[j].getName().startsWith("get") || methods[j].getName().startsWith("is")) && methods[j].getParameterTypes().length == 0) {
					if(supportedDataTypes.get(methods[j].getReturnType().getName()) == null) //Se o tipo de Retorno nao for suportado, ignora.
						continue;
					
					String field;
					// The prefix is cut and setValue upper-cases the rest, so getName becomes
					// NAME.
					if(methods[j].getName().startsWith("get"))
						field = methods[j].getName().substring(3);
					else
						field = methods[j].getName().substring(2);
					
					// The row is created only on the first supported getter, so a bean with none
					// adds no row.
					if(newRow) {
						ds.createBlankRow();
						newRow = false;
					}
					
					try {
						// A null argument array calls the no-argument getter; any reflection or
						// getter failure is wrapped with the data source's name.
						ds.setValue(field, methods[j].invoke(objs[i], null));
					}
					catch (Exception ex) {
						throw new ReportExecutionException(ds.getName(), ex);
					}
				}	
			}
		}
	}
	
	/**
	 * Limpa a area de cache dos relatorios. 
	 */
	private static void clearReports(File dir) 
	{
		// Deletes depth-first so each directory is empty before its own delete; failed deletes are
		// ignored.
		if (!dir.exists()) {
			return;
	    }
		File[] files = dir.listFiles();
		 
		for(int i = 0; i < files.length; i++) {
			if(files[i].isDirectory()) {
				clearReports(files[i]);
			}
			else {
				files[i].delete();
			}
			
		}
		
		dir.delete();
	}
}
