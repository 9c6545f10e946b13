package com.evbenix.integration;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.sped.exception.EmitenteNotFoundException;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.integration.ProcessIncomingFile;
import com.evbenix.sped.model.IntegrationRules;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessIncomingXmlFile extends ProcessIncomingFile {

	/**
	 * The DOM tree that every rule method reads and modifies in place; the reference is kept as
	 * passed in, so changes are visible to the caller.
	 */
	private final Document document;
	private static final String ROOT_PATH = "//";
	private static final String RELATIVE_PATH = "*";
	
	public ProcessIncomingXmlFile(final Document document) {
		this.document = document;
	}

	/**
	 * Ensures the group exists, then the tag inside every group element; a blank group does
	 * nothing, and a blank tag only ensures the group.
	 */
	private void createNonExistentNodes(Document doc, String group, String tag) {
		if (StringUtils.isNotBlank(group)) {
			createNonExistentGroups(doc, group);
			if (StringUtils.isNotBlank(tag)) {
				createNonExistentTag(doc, group, tag);
			}
		}
	}

	/**
	 * Builds the group's parent chain by recursing through createNonExistentNodes: K1 goes under
	 * KD, K2 under KI, any other group under RPS, and RPS ends the recursion. Tracing K1: KD is
	 * first appended to each RPS lacking it, then K1 to each KD. Nothing is created when no RPS
	 * element exists, because tags are only appended to groups already present.
	 */
	private void createNonExistentGroups(Document doc, String group) {
		if ("K1".equalsIgnoreCase(group)) {
			createNonExistentNodes(doc, "KD", group);
		} else if ("K2".equalsIgnoreCase(group)) {
			createNonExistentNodes(doc, "KI", group);
		} else if (!"RPS".equalsIgnoreCase(group)) {
			createNonExistentNodes(doc, "RPS", group);
		}
	}

	/**
	 * Appends an empty tag element to each group element found by exact tag name, only where
	 * TypeUtils.getElement finds no such child, so repeated calls add nothing.
	 */
	private void createNonExistentTag(Document doc, String group, String tag) {
		NodeList groups = doc.getElementsByTagName(group);
		if (groups != null) {
			int len = groups.getLength();
			for (int i = 0; i < len; i++) {
				Element element = getElement(groups.item(i));
				if (TypeUtils.getElement(element, tag) == null) {
					Node child = doc.createElement(tag);
					element.appendChild(child);
				}
			}
		}
	}

	/**
	 * Walks currentNode and its following siblings depth first, deleting every non-text node whose
	 * trimmed text content is empty. Children are cleaned before their parent is checked, and
	 * nodes named A (in any case) are skipped together with their whole subtree. Expects a
	 * non-null starting node.
	 */
	private void removeRecursiveEmptyFields(Node currentNode) {
		do {
			if ("A".equalsIgnoreCase(currentNode.getNodeName())) {
				currentNode = currentNode.getNextSibling();
			} else {
				if (currentNode.hasChildNodes()) {
					removeRecursiveEmptyFields(currentNode.getFirstChild());
				}

				// Text nodes survive even when they hold only whitespace, but an element whose
				// content is only whitespace is removed along with that whitespace.
				if (!"#text".equals(currentNode.getNodeName()) && currentNode.getTextContent().trim().isEmpty()) {
					// The next sibling is saved before removal because a detached node no longer
					// leads to the rest of its former siblings.
					Node nextNode = currentNode.getNextSibling();
					currentNode.getParentNode().removeChild(currentNode);
					currentNode = nextNode;
				} else {
					currentNode = currentNode.getNextSibling();
				}
			}
		} while (currentNode != null);
	}

	private static String retrievePath(String group, String tag, boolean relative, boolean includeTag) {
		StringBuilder pathElement = new StringBuilder();
		if (relative) {
			pathElement.append(ProcessIncomingXmlFile.RELATIVE_PATH);
		}
		pathElement.append(ProcessIncomingXmlFile.ROOT_PATH).append(group);
		if (includeTag && StringUtils.defaultIfBlank(tag, null) != null) {
			pathElement.append("/").append(tag);
		}
		return pathElement.toString();
	}

	@Override
	protected void applyDefaultValues(IntegrationRules integrationRule) {
		String defaultValue = integrationRule.getDefaultValue();
		if (StringUtils.isBlank(defaultValue)) {
			return;
		}
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		// Fields are created first, so the default also lands where the tag was absent.
		createNonExistentNodes(document, group, tag);
		String path = retrievePath(group, tag, true, true);
		NodeList fields = TypeUtils.xpathNodeList(document, path);
		int len = fields.getLength();
		for (int f = 0; f < len; f++) {
			Node node = getElement(fields.item(f));
			// Overwrites only fields that are blank or hold VAZIO in any case, since getNodeText
			// turns blank text into VAZIO; a default of VAZIO writes an empty string.
			if ("VAZIO".equalsIgnoreCase(StringUtils.defaultIfBlank(getNodeText(node), "VAZIO")))
				setDefaultValue(node, defaultValue);
		}
	}

	/**
	 * Rewrites every matching field that has text; blank fields, including ones just created, stay
	 * empty.
	 */
	@Override
	protected void applyMaskFormatInFieldValues(IntegrationRules integrationRule) {
		String mask = integrationRule.getMaskFormat();
		if (StringUtils.isBlank(mask)) {
			return;
		}
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		createNonExistentNodes(document, group, tag);
		String path = retrievePath(group, tag, true, true);
		NodeList fields = TypeUtils.xpathNodeList(document, path);
		int len = fields.getLength();
		for (int f = 0; f < len; f++) {
			Node node = getElement(fields.item(f));
			if (node != null && StringUtils.isNotBlank(node.getTextContent()))
				setNodeText(node, getValueWithMask(node.getTextContent(), mask));
		}
	}

	@Override
	protected void convertFields(IntegrationRules integrationRule) {
		String valueFrom = integrationRule.getValueFrom();
		String valueTo = integrationRule.getValueTo();
		if (!hasFromTo(valueFrom, valueTo)) {
			return;
		}
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		createNonExistentNodes(document, group, tag);
		String path = retrievePath(group, tag, true, true);
		NodeList fields = TypeUtils.xpathNodeList(document, path);
		int len = fields.getLength();
		for (int f = 0; f < len; f++) {
			Node node = getElement(fields.item(f));
			// The match is exact and case-sensitive against getNodeText, so a valueFrom of VAZIO
			// selects empty fields; valueTo passes through setDefaultValue, so VAZIO clears the
			// field.
			if (valueFrom.equals(getNodeText(node)))
				setDefaultValue(node, valueTo);
		}
	}

	@Override
	protected void copyFields(IntegrationRules integrationRule) {
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		
		String groupTo = integrationRule.getTagGroupTo();
		String tagTo = integrationRule.getTagTo();
		if (!(hasFromTo(group, groupTo) || hasFromTo(group, tagTo))) {
			return;
		}
		// Source and target nodes are both created before the read, so the lookups run against
		// elements that exist.
		createNonExistentNodes(document, group, tag);
		createNonExistentNodes(document, groupTo, tagTo);

		// A single source value is read once and written to every qualifying target.
		String valueToCopy = getTagValue(group, tag);

		String pathTo = retrievePath(groupTo, tagTo, true, true);
		NodeList fieldsTo = TypeUtils.xpathNodeList(document, pathTo);
		int len = fieldsTo.getLength();
		for (int f = 0; f < len; f++) {
			Node node = getElement(fieldsTo.item(f));
			// Targets that already hold a non-blank value other than VAZIO keep it.
			if ("VAZIO".equalsIgnoreCase(StringUtils.defaultIfBlank(getNodeText(node), "VAZIO"))) {
				setNodeText(node, valueToCopy);
			}
		}
	}

	@Override
	protected Long getCnpjEmitente() throws EmitenteNotFoundException {
		String cnpjEmitente = TypeUtils.getElementValue(document.getDocumentElement(), "Cnpj");
		// Rejects a blank or non-numeric Cnpj with EmitenteNotFoundException. A value like 00123
		// parses to 123, so leading zeros are not kept in the returned Long.
		if (StringUtils.isBlank(cnpjEmitente) || !NumberUtils.isParsable(cnpjEmitente)) {
			throw new EmitenteNotFoundException("O CNPJ do emitente do emitente não existe ou possui um valor inválido!");
		}
		return Long.parseLong(cnpjEmitente);
	}

	@Override
	protected String getIMEmitente() throws EmitenteNotFoundException {
		String imEmitente = TypeUtils.getElementValue(document.getDocumentElement(), "InscricaoMunicipal");
		// Only blankness is checked; the registration is returned as text without parsing.
		if (StringUtils.isBlank(imEmitente)) {
			throw new EmitenteNotFoundException("A inscrição municipal do emitente não existe ou possui um valor inválido!");
		}
		return imEmitente;
	}
	
	@Override
	protected void removeEmptyFields() {
		// Starts at the first child of the root, so the root element itself is never removed, even
		// when empty.
		Node nodeAtual = document.getDocumentElement().getFirstChild();
		removeRecursiveEmptyFields(nodeAtual);
	}

	@Override
	protected void removeEmptyGroups() {
	}
	
	@Override
	protected void orderGroups() {
		// Reorders the children of the RPS element found under the root to follow the key order
		// from getKeysOfLayoutPropertiesV1.
		Element rps = TypeUtils.getElement(document.getDocumentElement(), "RPS");
		List<String> orderRpsNode = getKeysOfLayoutPropertiesV1();
		XMLUtils.orderChildsNode(rps, orderRpsNode, false);
	}
	
	@Override
	protected void removeFieldsMarkedToDelete(IntegrationRules integrationRule) {
		// Unlike the other rules, nothing is created before removal; each matched element is
		// detached from its parent together with its subtree.
		if (integrationRule.isRemoveTag()) {
			String group = integrationRule.getTagGroup();
			String tag = integrationRule.getTag();
			String path = retrievePath(group, tag, true, true);
			NodeList fields = TypeUtils.xpathNodeList(document, path);
			int len = fields.getLength();
			for (int f = 0; f < len; f++) {
				Node node = getElement(fields.item(f));
				if (node != null) {
					node.getParentNode().removeChild(node);
				}
			}
		}
	}
	
	@Override
	protected void trunkValues(IntegrationRules integrationRule) {
		Integer trunkSize = integrationRule.getTrunkSize();
		// A null trunkSize becomes the string "null", which is not parsable, so the rule is
		// skipped.
		if (!NumberUtils.isParsable(String.valueOf(trunkSize))) {
			return;
		}
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();

		createNonExistentNodes(document, group, tag);
		String path = retrievePath(group, tag, true, true);
		NodeList fields = TypeUtils.xpathNodeList(document, path);
		int len = fields.getLength();
		for (int f = 0; f < len; f++) {
			Node node = getElement(fields.item(f));
			if (node != null) { 
				setValueSize(node, trunkSize);
			}
		}
	}
	
	/**
	 * Narrows a node to Element, returning null for null or for non-element nodes such as text,
	 * which getNodeText and setNodeText tolerate.
	 */
	private Element getElement(Node node) {
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			return (Element) node;
		}
		return null;
	}

	/**
	 * A missing node yields an empty string while a blank element yields VAZIO, so the callers'
	 * VAZIO checks treat the two differently.
	 */
	private String getNodeText(Node node) {
		if (node == null) {
			return "";
		}
		return StringUtils.defaultIfBlank(node.getTextContent(), "VAZIO");
	}
	
	private void setNodeText(Node node, String text) {
		if (node != null) {
			node.setTextContent(text);
		}
	}

	/**
	 * VAZIO in any case is the marker for clearing a field rather than a literal value.
	 */
	private void setDefaultValue(Node node, String defaultValue) {
		if ("VAZIO".equalsIgnoreCase(defaultValue)) {
			setNodeText(node, "");
		} else {
			setNodeText(node, defaultValue);
		}
	}
	
	/**
	 * StringUtils.substring keeps the first size characters: ABCDEF with size 4 gives ABCD, a
	 * shorter value is kept whole, and null stays null.
	 */
	private void setValueSize(Node node, int size) {
		String value = node.getTextContent();
		setNodeText(node, StringUtils.substring(value, 0, size));
	}
	
	private String getTagValue(String group, String tag) {
        String tagValue;
        // When isGroupOnly holds, the group element's own value is read from under the root and
        // tag is ignored; otherwise tag is read inside the group element.
        if (isGroupOnly(group)) {
            tagValue = TypeUtils.getElementValue(document.getDocumentElement(), group);
        } else {
            Element groupNode = TypeUtils.getElement(document.getDocumentElement(), group);
            tagValue = TypeUtils.getElementValue(groupNode, tag);
        }
        return tagValue;
    }
}
