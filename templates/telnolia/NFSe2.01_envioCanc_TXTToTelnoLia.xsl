<?xml version="1.0" encoding="UTF-8"?>
<!-- The XML txtCancel_to_xmlCancel.tcl made, as the cancellation intake takes it: a copy without the empty groups
     and tags (fields left blank in the TXT). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>
	<xsl:template match="*[not(normalize-space(.))]"/>
</xsl:stylesheet>
