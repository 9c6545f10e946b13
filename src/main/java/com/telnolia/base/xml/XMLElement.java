package com.telnolia.base.xml;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Representa um nó XML. Os filhos do nó podem ser outros elementos ou valores
 * de texto.
 */
public class XMLElement implements Serializable, Cloneable
{
	public static final String NG_VERSION = "$PRODUCTVERSION$2.00$COMPONENTVERSION$0031$";

	private static final Log log = LogFactory.getLog(XMLElement.class);

	/**
	 * Formato único de data final.
	 */
	private static SimpleDateFormat dateFmt;

	public final static int DATETIME = 1, DATE = 2, TIME = 3;

	private final static String DATE_MASK = "yyyy-MM-dd";

	private final static String Y2_MASK = "yy-MM-dd";

	private final static String TIME_MASK = "HH:mm:ss";

	private final static String DATETIME_MASK = DATE_MASK + " " + TIME_MASK;

	//The label for this element.
	private String name;

	// The attributes of this XML element.
	private XMLAttributeList attrs;

	// The parent of this XML element.
	private XMLElement parent;

	/**
	 * Children mix String values and XMLElement nodes in document order. The typed getters read
	 * only the first child, and only when it is a String.
	 */
	private List childs = new ArrayList();

	private static DecimalFormat df = null;

	public XMLElement(String name)
	{
		this.name = name;
	}

	public XMLElement(String name, XMLAttributeList attrs)
	{
		this.name = name;
		this.attrs = attrs;
	}

	public XMLElement(String name, String value)
	{
		this.name = name;
		this.childs.add(XMLUtil.toValidXML(value));
	}

	public XMLElement(String name, XMLAttributeList attrs, String value)
	{
		this.name = name;
		this.attrs = attrs;
		this.childs.add(XMLUtil.toValidXML(value));
	}

	/**
	 * Contrutor para facilitar o acesso ao montar um XMLElement em uma
	 * XMLAttributeList vazia ou não.
	 * 
	 * @param name
	 * @param attrs
	 * @param value
	 */
	public XMLElement(String name, String attrs, String value)
	{
		this.name = name;
		this.attrs = new XMLAttributeList(attrs);
		this.childs.add(XMLUtil.toValidXML(value));
	}

	public void add(XMLElement e)
	{
		// Setting the parent is what getParent and ".." paths rely on.
		e.setParent(this);
		this.childs.add(e);
	}

	public void add(String name)
	{
		XMLElement e = new XMLElement(name);
		e.setParent(this);
		this.childs.add(e);
	}

	public void add(String name, XMLAttributeList attrs)
	{
		XMLElement e = new XMLElement(name, attrs);
		e.setParent(this);
		this.childs.add(e);
	}

	public void add(String name, String value)
	{
		XMLElement e = new XMLElement(name, value);
		e.setParent(this);
		this.childs.add(e);
	}

	public void add(String name, XMLAttributeList attrs, String value)
	{
		XMLElement e = new XMLElement(name, attrs, value);
		e.setParent(this);
		this.childs.add(e);
	}

	public void add(String name, String attrs, String value)
	{
		XMLElement e = new XMLElement(name, attrs, value);
		e.setParent(this);
		this.childs.add(e);
	}

	/**
	 * Adiciona um XMLElement cujo conteúdo é outro XMLElement.
	 * 
	 */
	public XMLElement addElement(XMLElement e)
	{
		e.setParent(this);
		this.childs.add(e);
		return e;
	}

	public XMLElement addElement(String name)
	{
		XMLElement e = new XMLElement(name);
		e.setParent(this);
		this.childs.add(e);
		return e;
	}

	public XMLElement addElement(String name, XMLAttributeList attrs)
	{
		XMLElement e = new XMLElement(name, attrs);
		e.setParent(this);
		this.childs.add(e);
		return e;
	}

	public XMLElement addElement(String name, String value)
	{
		XMLElement e = new XMLElement(name, value);
		e.setParent(this);
		this.childs.add(e);
		return e;
	}

	public XMLElement addElement(String name, XMLAttributeList attrs, String value)
	{
		XMLElement e = new XMLElement(name, attrs, value);
		e.setParent(this);
		this.childs.add(e);
		return e;
	}

	public XMLElement addElement(String name, String attrs, String value)
	{
		XMLElement e = new XMLElement(name, attrs, value);
		e.setParent(this);
		this.childs.add(e);
		return e;
	}

	/**
	 * The list is created on demand. getAttributeList and removeAttribute create it, getAttribute
	 * does not.
	 */
	private void initAttList()
	{
		if (this.attrs == null)
		{
			this.attrs = new XMLAttributeList();
		}
	}

	public XMLAttribute addAttribute(String name, String value)
	{
		initAttList();
		return this.attrs.add(name, value);
	}

	public XMLAttribute addAttribute(String name, String type, String value)
	{
		initAttList();
		return this.attrs.add(name, type, value);
	}

	public void addValue(String value)
	{
		childs.add(XMLUtil.toValidXML(value));
	}

	public XMLElement get(String name)
	{
		// Only direct children are searched, and the first match wins. Returns null when none
		// matches.
		for (int i = 0; i < this.childs.size(); i++)
		{
			Object obj = this.childs.get(i);
			if (obj instanceof XMLElement)
			{
				XMLElement e = (XMLElement) obj;
				if (e.getName().equals(name))
				{
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Retorna a lista de atributos
	 *  
	 */
	public XMLAttributeList getAttributeList()
	{
		initAttList();
		return this.attrs;
	}

	/**
	 * Retorna o conteúdo deste nó como um valor booleano.
	 */
	public boolean getBoolean()
	{
		// Boolean.valueOf is true only for "true", ignoring case. Anything else, or no leading
		// value, is false.
		if (!childs.isEmpty() && childs.get(0) instanceof String)
		{
			String value = (String) childs.get(0);
			return Boolean.valueOf(value);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Retorna a quantidade de nós inferiores incluindo Elements e Values.
	 *  
	 */
	public int getChildsCount()
	{
		return this.childs.size();
	}

	public Enumeration getChilds()
	{
		return Collections.enumeration(this.childs);
	}
	
	private synchronized void initDateFormat()
	{
		if (dateFmt == null)
		{
			dateFmt = new SimpleDateFormat();
		}
	}

	/**
	 * Retorna o conteúdo deste nó como uma data.
	 */
	public Date getDate()
	{
		initDateFormat();
		try
		{
			if (this.childs.isEmpty() || !(this.childs.get(0) instanceof String))
			{
				return null;
			}
			// The formatter is shared by every element and its pattern changes per call. Keep
			// applyPattern and parse/format inside one lock, or another thread can swap the
			// pattern in between.
			synchronized (dateFmt)
			{
				String value = (String) this.childs.get(0);
				// The mask is picked by length alone: 19 chars "yyyy-MM-dd HH:mm:ss", 10 chars
				// "yyyy-MM-dd", 8 chars time or two-digit year. Any other length returns null
				// without logging.
				if (value.length() == 19) // Data long
				{
					dateFmt.applyPattern(DATETIME_MASK);
					return dateFmt.parse(value);
				}
				else if (value.length() == 10) // Date
				{
					dateFmt.applyPattern(DATE_MASK);
					Date tmp = dateFmt.parse(value);
					// Rejeita datas anteriores ao limite mínimo, como anos
					// informados com menos de 4 dígitos.
					if (tmp.getTime() >= -2200942800000l)
					{
						return tmp;
					}
					else
					{
						throw new ParseException("Invalid date", 0);
					}
				}
				else if (value.length() == 8) // Time ou data com ano de 2 dígitos
				{
					// With no colon, 8 chars are read as a two-digit-year date, e.g. "24-05-01".
					// With a colon they are a time, e.g. "13:45:00".
					if (value.indexOf(':') < 0)
					{
						dateFmt.applyPattern(Y2_MASK);
						return dateFmt.parse(value);
					}
					else
					{
						dateFmt.applyPattern(TIME_MASK);
						return dateFmt.parse(value);
					}
				}
				else
				{
					return null;
				}
			}
		}
		catch (ParseException e)
		{
			// A parse failure is logged and yields null, the same as an absent value.
			log.error("Unable to parse date value: " + this.childs.get(0), e);
			return null;
		}
	}

	/**
	 * Retorna o conteúdo deste nó como um número real (double).
	 */
	public double getDouble()
	{
		try
		{
			if (this.childs.isEmpty() || !(this.childs.get(0) instanceof String))
			{
				return 0.0d;
			}

			String value = (String) this.childs.get(0);
			// A NumberFormatException reaches the caller. Empty or non-String content gives 0.0.
			return Double.valueOf(value).doubleValue();
		}
		catch (NumberFormatException nfe)
		{
			// Propaga "exceção runtime"
			throw nfe;
		}
		catch (Exception e)
		{
			log.error("Unable to parse double value", e);
			return 0.0d;
		}
	}

	public XMLElement getElementAt(int index)
	{
		int count = 0;
		for (int i = 0; i < this.childs.size(); i++)
		{
			Object obj = this.childs.get(i);
			if (obj instanceof XMLElement)
			{
				// The index counts element children only, skipping values. For [text, A, text, B],
				// index 1 gives B.
				if (count++ == index)
				{
					return (XMLElement) obj;
				}
			}
		}
		return null;
	}

	/**
	 * Retorna o total de elementos contidos somente diretamente
	 *  
	 */
	public int getElementCount()
	{
		int count = 0;
		Enumeration enumeration = this.getElements();
		while (enumeration.hasMoreElements())
		{
			if (enumeration.nextElement() instanceof XMLElement)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Retorna uma Enumeration do tipo XMLElement a partir dos childs.
	 *  
	 */
	public Enumeration getElements()
	{
		Vector ret = new Vector();
		Enumeration enumeration = this.getChilds();
		while (enumeration.hasMoreElements())
		{
			Object obj = enumeration.nextElement();
			if (obj instanceof XMLElement)
			{
				ret.add(obj);
			}
		}
		return ret.elements();
	}

	public int getInteger()
	{
		if (!childs.isEmpty() && childs.get(0) instanceof String)
		{
			// Blank content counts as 0. Other non-numeric text throws NumberFormatException.
			String value = String.valueOf(childs.get(0)).trim();
			if (value.equals(""))
			{
				value = "0";
			}
			return Integer.parseInt(value);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Retorna o label do nó. O label de um nó não pode começar com
	 * caracteres inválidos para o padrão XML e não pode conter espaços.
	 *  
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Retorna o nó pai do nó atual
	 *  
	 */
	public XMLElement getParent()
	{
		return parent;
	}

	/**
	 * Retorna o valor do nó.
	 *  
	 */
	public String getString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.childs.size(); i++)
		{
			Object obj = this.childs.get(i);
			if (obj instanceof java.lang.String)
			{
				sb.append(obj);
			}
		}
		// All String children are joined in order and then unescaped. Values are stored escaped.
		return XMLUtil.toValidJava(sb.toString());
	}

	/**
	 * Returns whether a XMLElement has any child content (character data or
	 * elements).
	 */
	public boolean hasChildren()
	{
		return !this.childs.isEmpty();
	}

	public boolean hasValue()
	{
		// True only when the first child is a non-empty String. Element children alone do not
		// count.
		if (!childs.isEmpty() && childs.get(0) instanceof String)
		{
			String value = (String) childs.get(0);
			if (value.length() > 0)
				return true;
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Adiciona um XMLElement após do elemento passado 'afterElement'. A
	 * comparação é feita por endereço de memória do objeto.
	 */
	public void insertElementAfter(XMLElement insertElement, XMLElement afterElement)
	{
		// XMLElement does not override equals, so the match is by identity. If afterElement is not
		// a child, nothing is inserted.
		int pos = this.childs.indexOf(afterElement);
		if (pos > -1)
		{
			insertElement.setParent(this);
			this.childs.add(pos + 1, insertElement);
		}
	}

	/**
	 * Indica se este elemento não tem nós filhos.
	 */
	public boolean isEmpty()
	{
		if (this.childs.size() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Remove o primeiro elemento encontrado no nó com o nome informado.
	 *  
	 */
	public boolean remove(String name)
	{
		for (int i = 0; i < this.childs.size(); i++)
		{
			if (this.childs.get(i) instanceof XMLElement)
			{
				XMLElement e = (XMLElement) this.childs.get(i);
				if (e.getName().equals(name))
				{
					this.childs.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Remove o XMLElement passado da lista de childs.
	 */
	public boolean remove(XMLElement element)
	{
		return this.childs.remove(element);
	}

	/**
	 * Remove todos os elementos e valores
	 *  
	 */
	public void removeAll()
	{
		this.childs.clear();
	}

	/**
	 * Remove todos os XMLElements da estrutura.
	 *  
	 */
	public void removeAllElements()
	{
		// Walks backwards so each removal shifts only indices already visited.
		for (int i = this.childs.size() - 1; i > -1; i--)
		{
			if (this.childs.get(i) instanceof XMLElement)
			{
				this.childs.remove(i);
			}
		}
	}

	/**
	 * Remove todos os Values da estrutura.
	 *  
	 */
	public void removeAllValues()
	{
		for (int i = this.childs.size() - 1; i > -1; i--)
		{
			if (this.childs.get(i) instanceof String)
			{
				this.childs.remove(i);
			}
		}
	}

	public void removeAttribute(String name)
	{
		initAttList();
		this.attrs.remove(name);
	}

	/**
	 * @param value
	 */
	public void setBoolean(boolean value)
	{
		removeAllValues();
		// The value goes in at index 0 so the getters, which read only the first child, see it
		// ahead of any element children.
		this.childs.add(0, String.valueOf(value));
	}

	public void setDate(Date value)
	{
		initDateFormat();
		removeAllValues();
		if (value == null)
		{
			// A null date stores an empty value. getDate returns null for it, since its length
			// matches no mask.
			this.childs.add("");
		}
		else
		{
			synchronized (dateFmt)
			{
				dateFmt.applyPattern(DATETIME_MASK);
				this.childs.add(0, dateFmt.format(value));
			}
		}
	}

	/**
	 * DATE and TIME pick their masks. Any other value, DATETIME included, writes the full
	 * date-time.
	 */
	public void setDate(Date value, int format)
	{
		initDateFormat();
		if (value == null)
		{
			removeAllValues();
			this.childs.add(0, "");
		}
		else if (format == DATE)
		{
			removeAllValues();
			synchronized (dateFmt)
			{
				dateFmt.applyPattern(DATE_MASK);
				this.childs.add(0, dateFmt.format(value));
			}
		}
		else if (format == TIME)
		{
			removeAllValues();
			synchronized (dateFmt)
			{
				dateFmt.applyPattern(TIME_MASK);
				this.childs.add(0, dateFmt.format(value));
			}
		}
		else
		{
			removeAllValues();
			synchronized (dateFmt)
			{
				dateFmt.applyPattern(DATETIME_MASK);
				this.childs.add(0, dateFmt.format(value));
			}
		}
	}
	
	/**
	 * @param value
	 */
	public void setDouble(double value)
	{
		removeAllValues();
		if (df == null)
		{
			// No grouping and at most 10 fraction digits, rounded beyond that. English symbols
			// keep '.' as the separator that getDouble reads back, e.g. 1234.5 gives "1234.5".
			df = new DecimalFormat(
			                "########################.##########",
			                new DecimalFormatSymbols(Locale.ENGLISH));
		}
		synchronized (df)
		{
			this.childs.add(0, df.format(value));
		}
	}

	public void setElementAt(XMLElement element, int index)
	{
		// Unlike getElementAt, this index counts values and elements alike.
		this.childs.set(index, element);
	}

	/**
	 * @param value
	 */
	public void setInteger(int value)
	{
		removeAllValues();
		this.childs.add(0, String.valueOf(value));
	}

	/**
	 * Atualiza o label do nó.
	 *  
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	protected void setParent(XMLElement parent)
	{
		this.parent = parent;
	}

	public void setString(String value)
	{
		removeAllValues();
		if (value == null)
		{
			value = "";
		}
		this.childs.add(0, XMLUtil.toValidXML(value));
	}

	/**
	 * Atualiza o value do nó.
	 */
	public void setValueAt(String value, int index)
	{
		// An index past the end is ignored. A negative index throws from the list.
		if (index < this.childs.size())
		{
			this.childs.set(index, XMLUtil.toValidXML(value));
		}
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("<");
		ret.append(this.name);
		ret.append(getAttributeList());
		// With no children the tag self-closes. Values are written as stored, already escaped.
		if (!isEmpty())
		{
			ret.append(">");
			Enumeration e = this.getChilds();
			while (e.hasMoreElements())
			{
				Object element = e.nextElement();
				if (element instanceof String)
				{
					ret.append((String) element);
				}
				else if (element instanceof XMLElement)
				{
					ret.append(((XMLElement) element).toString());
				}
			}
			ret.append("</");
			ret.append(this.name);
			ret.append(">");
		}
		else
		{
			ret.append("/>");
		}
		return ret.toString();
	}

	public Object clone()
	{
		// Deep copy: the attribute list is cloned and sub-elements are cloned recursively with the
		// copy as parent. The copy itself has no parent.
		XMLElement ret = new XMLElement(this.name,
		                (this.attrs == null ? null : (XMLAttributeList) this.attrs
		                                .clone()));
		Enumeration enumeration = this.getChilds();
		while (enumeration.hasMoreElements())
		{
			Object obj = enumeration.nextElement();
			if (obj instanceof String)
			{
				// Values are stored escaped already, so they are copied as they are.
				ret.childs.add(obj);
			}
			else if (obj instanceof XMLElement)
			{
				ret.add(((XMLElement) obj).cloneElement());
			}
		}
		return ret;
	}

	public XMLElement cloneElement()
	{
		return (XMLElement) this.clone();
	}

	public void setText(String value)
	{
		removeAllValues();
		if (value == null)
		{
			value = "";
		}
		this.childs.add(0, "<![CDATA[" + XMLUtil.toValidXML(value) + "]]>");
	}

	public String getText()
	{
		String value = getString();
		if (value.startsWith("<![CDATA["))
		{
			// Strips the 9-char "<![CDATA[" and the 3-char "]]>", e.g. "<![CDATA[abc]]>" gives
			// "abc".
			value = value.substring(9, value.length() - 3);
		}
		return XMLUtil.toValidJava(value);
	}
	
	/**
	 * internal node processing
	 * @param nodeName
	 * @return
	 */
	public List getInternalNodes(String nodeName)
	{
		return getInternalNodes(nodeName, false);
	}
	
	/**
	 * internal node processing
	 * @param nodeName
	 * @return
	 */
	private List getInternalNodes(String nodeName, boolean returnOnFirst)
	{
		// The path has '/'-separated name segments, e.g. "a/b" returns every b under every child
		// a. A leading "." continues from this element ("." alone is this element), and ".." from
		// the parent when there is one. returnOnFirst is not passed down, so it only limits
		// single-segment paths.
		Vector v = new Vector();
		String testString = nodeName;
		int index  = nodeName.indexOf("/");
		if (index != -1)		
			testString = nodeName.substring(0, index);

		if (testString.equals("."))
			return index == -1 ? new Vector(Collections.singleton(this)) : getInternalNodes(nodeName.substring(index + 1));
		else if (testString.equals("..") && parent != null)
			return getParent().getInternalNodes(nodeName.substring(index + 1));
		
		Enumeration en = getElements();			
		while (en.hasMoreElements())
		{
			XMLElement xe = (XMLElement)en.nextElement();
			if (xe.getName().equals(testString))
			{
				if (index != -1)		
					v.addAll(xe.getInternalNodes(nodeName.substring(index + 1)));
				else
				{
					v.addElement(xe);
					if (returnOnFirst)
						break;
				}
			}
		}
		return v;
	}
	
	/**
	 * @param name
	 * @return
	 */
	public XMLAttribute getAttribute(String name)
	{
		return this.attrs == null ? null : this.attrs.getAttribute(name);
	}
	
	/**
	 * Internal node processing
	 */
	public XMLElement getInternalNode(String nodeName)
	{
		// Returns the first match in document order, or null.
		List v = getInternalNodes(nodeName, true);		
		return v.isEmpty() ? null : (XMLElement)v.get(0);
	}
	
	public String getAttributeValue(String name, String defaultValue)
	{
	    XMLAttribute xa = getAttribute(name);
	    return xa == null ? defaultValue : xa.getValue();
	}

	
	public String getAttributeValue(String name)
	{
	    // A missing attribute reads as an empty string.
	    return getAttributeValue(name, "");
	}
}
