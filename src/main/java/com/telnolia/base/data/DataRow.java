/*
 * Holds one row of column values in an Object array, with typed getters and setters that all go
 * through the bounds-checked getValue and setValue. Getters convert or cast the stored object: a
 * null cell reads as 0 for numbers and false for booleans, and a value of the wrong type throws
 * ClassCastException.
 */
package com.telnolia.base.data;

import java.io.Serializable;
import java.util.Date;

public final class DataRow implements Serializable
{
	private Object[] rowData;
	
	/**
	 * The column count must be positive, and every cell starts as null.
	 */
	public DataRow(int columns) {
		if (columns <= 0) {
			throw new IllegalArgumentException(
				"A row must have at least one column");
		}
		
		this.rowData = new Object[columns];
	}
	
	/**
	 * Returns a copy, so changes made to the returned array do not reach the row.
	 */
	public Object[] getValues() {
		Object[] target = new Object[rowData.length];
		System.arraycopy(rowData, 0, target, 0, rowData.length);
		
		return target;
	}
	
	/**
	 * Keeps the caller's array itself, so the column count becomes values.length and later edits
	 * to that array show up in the row.
	 */
	public void setValues(Object[] values) {
		this.rowData = values;
	}
	
	public int getColumnCount() {
		return rowData.length;
	}
	
	public boolean getBoolean(int columnIndex) {
		Object value = getValue(columnIndex);
		
		if (value instanceof Boolean) {
			return ((Boolean)value).booleanValue();
		}
		else if (value instanceof Number) {
			// Any nonzero number counts as true, such as 2 or -1; intValue truncates first, so 0.5
			// becomes 0 and reads false.
			return ((Number)value).intValue() != 0;
		}
		else if (value instanceof String) {
			// Only "true", in any letter case, gives true; "yes" or "1" give false.
			return Boolean.valueOf((String)value).booleanValue();
		}
		
		return false;
	}
	
	public int getInt(int columnIndex) {
		Object value = getValue(columnIndex);
		
		// A non-Number value such as a String throws ClassCastException; a stored double is
		// truncated, so 3.9 gives 3.
		return value == null ? 0 : ((Number)value).intValue();
	}
	
	public double getDouble(int columnIndex) {
		Object value = getValue(columnIndex);
		
		return value == null ? 0.0 : ((Number)value).doubleValue();
	}
	
	public Date getDate(int columnIndex) {
		return (Date)getValue(columnIndex);
	}
	
	public Date getDateTime(int columnIndex) {
		return (Date)getValue(columnIndex);
	}
	
	public byte[] getBytes(int columnIndex) {
		return (byte[])getValue(columnIndex);
	}
	
	public String getString(int columnIndex) {
		return (String)getValue(columnIndex);
	}
	
	public Object getObject(int columnIndex) {
		return getValue(columnIndex);
	}

	public void setBoolean(int columnIndex, boolean value) {
		setValue(columnIndex, new Boolean(value));
	}
	
	public void setInt(int columnIndex, int value) {
		setValue(columnIndex, new Integer(value));
	}
	
	public void setDouble(int columnIndex, double value) {
		setValue(columnIndex, new Double(value));
	}
	
	public void setDate(int columnIndex, Date value) {
		setValue(columnIndex, value);
	}
	
	public void setDateTime(int columnIndex, Date value) {
		setValue(columnIndex, value);
	}
	
	public void setBytes(int columnIndex, byte[] value) {
		setValue(columnIndex, value);
	}
	
	public void setString(int columnIndex, String value) {
		setValue(columnIndex, value);
	}
	
	public void setObject(int columnIndex, Object value) {
		setValue(columnIndex, value);
	}
	
	private Object getValue(int columnIndex) {
		// Valid indexes run from 0 to count-1; with 3 columns, both 3 and -1 throw.
		if (columnIndex < 0 || columnIndex > getColumnCount() - 1) {
			throw new ArrayIndexOutOfBoundsException("Column " + 
				columnIndex + " is invalid for this Row");
		}
		
		return rowData[columnIndex];
	}
	
	private void setValue(int columnIndex, Object value) {
		if (columnIndex < 0 || columnIndex > getColumnCount() - 1) {
			throw new ArrayIndexOutOfBoundsException("Column " + 
				columnIndex + " is invalid for this Row");
		}
		
		rowData[columnIndex] = value;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < getColumnCount(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			
			// A null cell prints as "null", so cells 1, null and x give "1,null,x".
			sb.append(getValue(i));
		}
		
		return sb.toString();
	}
}
