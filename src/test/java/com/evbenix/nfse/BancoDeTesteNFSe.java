/*
 * Builds the shared return-test database once per JVM and turns on the unified-return setting in
 * its CONFIG table.
 */
package com.evbenix.nfse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The installation of the return tests, nfse_retorno_test (InstalacaoDeTeste), made once a run,
 * with the unified returns on.
 */
public final class BancoDeTesteNFSe {

	public static final String URL = "jdbc:postgresql://127.0.0.1:5432/nfse_retorno_test";

	private static boolean pronto;

	private BancoDeTesteNFSe() {
	}

	public static synchronized void preparar() throws Exception {
		// The static flag, read and set under the class lock, turns later calls into no-ops, so
		// test classes sharing a run reuse one database instead of rebuilding it.
		if (pronto) {
			return;
		}
		try (Connection con = DriverManager.getConnection(InstalacaoDeTeste.preparar("nfse_retorno_test"), "postgres", "");
				Statement st = con.createStatement()) {
			st.execute("insert into CONFIG (CODE, VALUE) values ('UTILIZA_RETORNO_UNIFICADO', 'true')");
		}
		pronto = true;
	}
}
