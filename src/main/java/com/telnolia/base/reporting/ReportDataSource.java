/*
 * Holds a report's rows, each a map from upper-cased field name to value, and links data sources
 * into a parent-child tree. A child keeps one row list per parent row, keyed by the parent's row
 * number. Whenever the parent creates a row, moves with next or rewinds with reset, every child
 * switches to the list for that row and rewinds, cascading down. Callers fill with createBlankRow
 * followed by setValue, and read with next followed by getValue.
 */
package com.telnolia.base.reporting;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ReportDataSource implements Serializable
{

	private String name;
	private HashMap parameters = new HashMap();

	private HashMap currentRow = new HashMap();
	private HashMap fieldList = new HashMap();
	private LinkedList rowList = new LinkedList();
	private ReportDataSource parentDataSource;
	/**
	 * Maps a parent row number (0 for a root) to the LinkedList of this source's rows under it;
	 * rowList points at one of these lists or at a fresh empty one.
	 */
	private HashMap rowListByParent = new HashMap();
	/**
	 * 1-based index of the current row in rowList; 0 means before the first row.
	 */
	private int rownum = 0;
	
	private HashMap subDataSourceList = new HashMap();
	
	protected ReportDataSource(String name) {
		this.name = name;
		
		// Cannot fail, since fieldList is still empty; both names are reserved in every source.
		try {
			createField("PARENTROWNUM", "Current parent row", Integer.class);
			createField("ROWNUM", "Current row", Integer.class);
		} catch (DuplicatedFieldException e) {
			
		}		
	}
	
	protected ReportDataSource(String name, ReportDataSource parent) {
		this(name);

		parentDataSource = parent;
		// Children are keyed by name, so a second child with the same name replaces the first in
		// the parent's list.
		parent.addSubDataSource(this);
	}

	protected void addSubDataSource(ReportDataSource ds) {
		subDataSourceList.put(ds.getName(), ds);	
	}

	public void createBlankRow() {
		// Example: the parent creates its row 3, which makes this child switch to a new empty
		// list; the child's first blank row then files that list under 3, and its rows get ROWNUM
		// 1, 2 and PARENTROWNUM 3.
		if(rowList.size() == 0)
			rowListByParent.put(new Integer(parentDataSource != null ? parentDataSource.getRownum() : 0), rowList);	
		currentRow = new HashMap();
		currentRow.put("ROWNUM", new Integer(++rownum));
		currentRow.put("PARENTROWNUM", new Integer(parentDataSource != null ? parentDataSource.getRownum() : 0));
		
		rowList.add(currentRow);
		
		notifySubDataSources();
	}

	public void createField(String name, String description, Class type) throws DuplicatedFieldException {
		String uname = name.toUpperCase();
		// Names are case-insensitive: "Name" and "NAME" collide.
		if(fieldList.get(uname) != null)
			throw new DuplicatedFieldException(uname, this.name);
		
		ReportField field = new ReportField(uname, description, type);
		fieldList.put(uname, field);
	}

	public String getName() { return name; }

	public Map getParameters() { return parameters; } 
	public Object getParameter(Object key) { return parameters.get(key); }
	public void setParameter(Object key, Object value) { parameters.put(key, value); }
	
	public int getRowCount() { return rowList != null ? rowList.size() : 0; } 
	
	protected int getRownum() { return rownum; }

	public Collection getSubDataSources() { return subDataSourceList.values(); }
	
	public boolean hasParent() {
	   if ( parentDataSource!=null ) 
	      return true;
	   else 
	      return false;
	}   

	public Object getValue(String field) throws UndefinedFieldException
	{
		String uname = field.toUpperCase();
		if(fieldList.get(uname) == null)
			throw new UndefinedFieldException(uname, name);
		
		return currentRow.get(uname);
	}
	
	public void setValue(String field, Object value) throws  WrongFieldTypeException
	{
		String uname = field.toUpperCase();
		// An unknown field is created on the fly, typed by the value's class, or with a null type
		// when the value is null.
		if(fieldList.get(uname) == null) {
			try {
                if(value != null) {
				    createField(uname, uname, value.getClass());
                }
                else {
                    createField(uname, uname, null);
                }
			} catch (DuplicatedFieldException e) {
				//Never raised. The if above prevents this
			}
		}
		
		currentRow.put(uname, value);
	}
	
	public boolean next()
	{
		// rownum equals the list size on the last row, so the call after it returns false and
		// keeps the position.
		if (rownum==rowList.size()) return false;		
		rownum++;
		currentRow = (HashMap)rowList.get(rownum-1);
		notifySubDataSources();
		return true;
	}
	
	
	private void notifySubDataSources() {
		if(subDataSourceList == null || subDataSourceList.size() <= 0) return;
		
		for(int i= 0; i < subDataSourceList.size(); i++) {
			((ReportDataSource)subDataSourceList.values().toArray()[i]).parentMoved();	
		}
	}

	protected void parentMoved() {
		// A parent still before its first row (rownum 0) is treated as being on row 1, so children
		// show the first parent row's rows.
		if(parentDataSource.getRownum() == 0)
			rowList = (LinkedList)rowListByParent.get(new Integer(1));
		else
			rowList = (LinkedList)rowListByParent.get(new Integer(parentDataSource.getRownum()));
		
		// A parent row without child rows gets an empty list, so next on the child returns false
		// at once.
		if(rowList == null)
			rowList = new LinkedList();
		
		rownum = 0;
		notifySubDataSources();
	}
	
	public void reset() {
		// currentRow is not cleared, so getValue still returns the last visited row's values until
		// next is called.
		rownum = 0;
		notifySubDataSources();
	}
	
	public String toString() {
		return name + ". RowCount " + getRowCount();
	}


	
}
