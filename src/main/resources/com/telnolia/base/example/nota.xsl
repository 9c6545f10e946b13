<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format"
		xmlns:fn="xalan://com.telnolia.base.xml.XSLFunctions" extension-element-prefixes="fn">
	<xsl:template match="/nota">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="A4">
				<fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="12pt">
					<fo:block font-size="20pt" font-weight="bold" space-after="12pt">Nota <xsl:value-of select="@numero"/></fo:block>
					<fo:block>Emissao: <fn:formatdate informat="yyyy-MM-dd" outformat="dd/MM/yyyy"><xsl:value-of select="emissao"/></fn:formatdate></fo:block>
					<fo:block>Cidade: <fn:toupper><xsl:value-of select="cidade"/></fn:toupper></fo:block>
					<fo:block space-after="12pt">Tomador: <xsl:value-of select="tomador"/></fo:block>
					<xsl:for-each select="servico">
						<fo:block><xsl:value-of select="."/>: R$ <xsl:value-of select="@valor"/></fo:block>
					</xsl:for-each>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>
