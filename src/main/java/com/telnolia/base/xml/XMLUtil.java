package com.telnolia.base.xml;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLUtil implements Serializable
{
	public XMLUtil()
	{
	}

	/**
	 * Depth-first: each child is tested before its own subtree, and the first match wins.
	 */
	public static XMLElement getElement(XMLElement elm, String name)
	{
		XMLElement ret = null;
		XMLElement e = null;
		for (Enumeration en = elm.getElements(); en.hasMoreElements();)
		{
			e = (XMLElement) en.nextElement();
			if (e.getName().equals(name))
			{
				return e;
			}
			ret = getElement(e, name);
			if (ret != null)
			{
				return ret;
			}
		}

		return null;
	}

	/**
	 * Retorna sempre o primeiro grupo de elementos filhos.
	 * 
	 * @param element o nó onde serão pesquisados os elementos filhos.
	 * @param child o nome do elemento que será pesquisado.
	 * @return Vector
	 */
	public static Vector getElementVector(XMLElement element, String child)
	{
		// Returns only the first run of adjacent children with that name, e.g. [a, a, b, a] gives
		// the first two.
		XMLElement elmChild;
		Vector elementsVec = new Vector();
		elmChild = element.get(child); // Função que retorna o primeiro elemento localizado.
		if (elmChild == null)
		{
			return elementsVec;
		}

		for (Enumeration en = element.getElements(); en.hasMoreElements();)
		{
			elmChild = (XMLElement) en.nextElement();
			if (elmChild.getName().equals(child))
			{
				elementsVec.add(elmChild);
			}
			else if (elementsVec.size() > 0)
			{ // Chegamos no final do grupo sem entrar no IF acima
				return elementsVec;
			}
		}
		return elementsVec;
	}

	/**
	 * Retorna a lista de todos os elementos de um certo tipo iniciando a partir
	 * do elemento que foi passado.
	 * 
	 * @param underElement o nó onde serão pesquisados os elementos filhos.
	 * @param tagName o nome do elemento que será pesquisado.
	 * 
	 * @return Vector
	 */
	public static Collection getAllOccurrancesOf(XMLElement underElement, String tagName)
	{
		Vector elements = new Vector();

		for (Enumeration en = underElement.getElements(); en.hasMoreElements();)
		{
			XMLElement e = (XMLElement) en.nextElement();
			// A match is not searched further, so same-named elements nested inside it are not
			// returned.
			if (e.getName().equals(tagName))
			{
				elements.add(e);
			}
			else
			{
				elements.addAll(getAllOccurrancesOf(e, tagName));
			}
		}

		return elements;
	}

	/**
	 * Retorna a lista de todos os elementos de um certo tipo iniciando a partir
	 * do elemento que foi passado excluindo elementos que possuam um certo
	 * atributo com um certo valor
	 * 
	 * @param underElement o nó onde serão pesquisados os elementos filhos.
	 * @param tagName o nome do elemento que será pesquisado.
	 * @param attributeName o nome do attributo que
	 * @param attributeValue o valor do atributo
	 * @return Vector
	 */
	public static Collection getAllOccurrancesWithoutAttribute(XMLElement underElement,
	                String tagName, String attributeName, String attributeValue)
	{
		Vector elements = new Vector();

		for (Enumeration en = underElement.getElements(); en.hasMoreElements();)
		{

			XMLElement e = (XMLElement) en.nextElement();
			XMLAttributeList attrList = e.getAttributeList();
			XMLAttribute attr = attrList.getAttribute(attributeName);

			// An element carrying the excluded value is skipped together with its whole subtree.
			// getAttributeList also creates an empty list on each visited element.
			if (attr == null || !attr.getValue().equals(attributeValue))
			{
				if (e.getName().equals(tagName))
				{
					elements.add(e);
				}
				else
				{
					elements
					                .addAll(getAllOccurrancesWithoutAttribute(e, tagName,
					                                attributeName, attributeValue));
				}
			}
		}

		return elements;
	}

	public static Vector arrayToVector(Object array[])
	{
		// A null array throws.
		Vector v = new Vector(array.length);
		for (int i = 0; i < array.length; i++)
		{
			v.addElement(array[i]);
		}

		return v;
	}

/**
 * Localiza o primeiro elemento com o nome e atributos requeridos. A função
 * obtém o XMLElement passado como parâmetro e a partir dele é feita a
 * varredura elemento a elemento comparando o nome do elemento e valor do
 * atributo. Se não for encontrado nenhum elemento com tais requisitos então é
 * retornado NULL. A varredura não considera case sensitive.
 * 
 * @param element
 * @param elementName
 * @param attributeName
 * @param attributeValue
 * @return com.telnolia.base.xml.XMLElement
 */
public static XMLElement findElementByAttribute(XMLElement element,
                String elementName, String attributeName, String attributeValue)
{
	XMLElement e, ret;

	for (Enumeration en = element.getElements(); en.hasMoreElements();)
	{
		e = (XMLElement) en.nextElement();

		// Testa o nome do elemento
		if (e.getName().toLowerCase().equals(
		                elementName.toLowerCase()))
		{
			XMLAttributeList atts = e.getAttributeList();
			XMLAttribute attribute = atts.getAttribute(attributeName);
			if (attribute != null)
			{
				String value = attribute.getValue();
				// Testa valor do atributo
				if (value.toLowerCase().equals(
				                attributeValue.toLowerCase()))
				{
					return e;
				}
			}
		}

		// Efetua operação recursiva
		ret = findElementByAttribute(e, elementName, attributeName,
		                attributeValue);
		if (ret != null)
		{
			return ret;
		}
	}
	return null;
}

	/**
	 * Converte os principais caracteres de escape do XML em entidades. O
	 * construtor de um objeto específico de XML deve, quando os dados não são
	 * obtidos via formato numérico, por exemplo, valores string em atributos e/ou
	 * texto do próprio XMLElement converter tais caracteres para entidades onde
	 * os caracteres de escape possam ser colocados sem prejuízo para a conversão
	 * dos dados do objeto para XML.
	 * 
	 * @param value a string sobre qual serão aplicadas as modificações de
	 *        entidades.
	 * @see XMLElement
	 */
	public static String toValidXML(String value)
	{
		// '&' must be replaced first. Otherwise the '&' of each entity added below would be
		// escaped again.
		value = replace(value, "&", "&amp;");
		value = replace(value, "<", "&lt;");
		value = replace(value, ">", "&gt;");
		value = replace(value, "\"", "&quot;");
		value = replace(value, "\'", "&apos;");

		return value;
	}

	/**
	 * The encoding the XML declaration at the start of the text names, or UTF-8 when it names none.
	 */
	public static String getDeclaredEncoding(String xml)
	{
		Matcher m = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']").matcher(xml);
		return m.find() ? m.group(1) : "UTF-8";
	}

	public static String replace(String value, String oldStr, String newStr)
	{
		// A null in any argument returns value unchanged.
		if (value == null || oldStr == null || newStr == null)
		{
			return value;
		}
		StringBuffer sb = new StringBuffer(value);

		int index = sb.toString().indexOf(oldStr);
		while (index != -1)
		{
			sb.replace(index, index + oldStr.length(), newStr);
			// The search resumes after the inserted text, so a replacement that contains oldStr,
			// like "&" to "&amp;", is not rescanned.
			index = sb.toString().indexOf(oldStr, index + newStr.length());
		}

		return sb.toString();
	}

	/**
	 * Converte entidades conhecidas de volta para caracteres normais. O construtor
	 * de um objeto específico de XML deve possuir as características informadas na
	 * documentação do método toValidXML.
	 * 
	 * @param value a string sobre qual serão aplicadas as modificações de
	 *        entidades.
	 * @see XMLElement
	 */
	public static String toValidJava(String value)
	{
		value = replace(value, "&lt;", "<");
		value = replace(value, "&gt;", ">");
		value = replace(value, "&quot;", "\"");
		value = replace(value, "&apos;", "\'");
		
		// "&amp;" goes last, so "&amp;lt;" becomes "&lt;" and not "<".
		value = replace(value, "&amp;", "&");

		return value;
	}
	
}
