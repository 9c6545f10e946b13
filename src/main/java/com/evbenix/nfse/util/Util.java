/*
 * Static helpers of the NFS-e module. One maps a city code between two code systems using a
 * semicolon-separated table read from the classpath. One builds a document key from the emitter,
 * issue date, series and number. One replaces the ERP line-break marker with a line feed.
 */
package com.evbenix.nfse.util;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.sped.model.Emitente;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helpers of the NFS-e module.
 */
public final class Util {

	private static final Logger LOGGER = Logger.getLogger(Util.class);

	/**
	 * Table of city codes (municipios.csv on the classpath), one column a code system.
	 */
	private static final String TABELA_MUNICIPIOS = "municipios.csv";

	private Util() {
	}

	/**
	 * The code of a city in another code system (e.g. SIAFI to IBGE), or null when the table does
	 * not hold it.
	 */
	public static Integer deParaCodigoCidades(Integer codigo, String de, String para) {
		// The table is opened and read afresh on every call and is closed by the
		// try-with-resources. Its first line is the header, and the column names de and para must
		// appear in it.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				Util.class.getClassLoader().getResourceAsStream(TABELA_MUNICIPIOS), StandardCharsets.UTF_8))) {
			List<String> colunas = Arrays.asList(reader.readLine().split(";"));
			int colunaDe = colunas.indexOf(de);
			int colunaPara = colunas.indexOf(para);
			String linha;
			while ((linha = reader.readLine()) != null) {
				String[] campos = linha.split(";");
				// Leading zeros of the table field are stripped before comparing, so a table value
				// 0012345 matches the code 12345. The first matching row wins.
				if (String.valueOf(codigo).equals(StringUtils.stripStart(campos[colunaDe], "0"))) {
					return Integer.valueOf(campos[colunaPara]);
				}
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Reached when no row matches or when reading failed with an IOException.
		return null;
	}

	/**
	 * Key of an NFS-e: state (2), CNPJ (14), year and month of issue (yyMM), series (5) and number
	 * (15), zero padded.
	 */
	public static String getChave(Emitente emitente, Date dataEmissao, String serie, Long numero) {
		// Each part is left-padded to its width. A null serie becomes an empty string and so five
		// zeros, and number 42 becomes 000000000000042.
		return StringUtils.leftPad(String.valueOf(emitente.getUf()), 2, '0') + CNPJFormatter.formatCNPJ(emitente.getCnpj())
				+ new SimpleDateFormat("yyMM").format(dataEmissao) + StringUtils.leftPad(StringUtils.defaultString(serie), 5, '0')
				+ StringUtils.leftPad(String.valueOf(numero), 15, '0');
	}

	/**
	 * The text with each line break of the ERP layout ("#") made a line feed, the break the
	 * documents carry; the same for every city.
	 */
	public static String adicionarCaracterQuebraLinha(Integer codigoMunicipio, String texto) {
		return StringUtils.replace(texto, "#", "\n");
	}
}
