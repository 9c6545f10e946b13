/*
 * Checks the transaction executor: a command that returns keeps its insert, and a command that
 * throws after inserting loses that insert while its exception still reaches the caller. The
 * helpers take their own connections from DataEnviron, so the expected list [1] holds only if the
 * executor's rollback covers connections opened inside the command.
 */
package com.telnolia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telnolia.base.data.DataEnviron;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExecutorTest {

	@Test
	public void confirmaOComandoEDesfazOQueFalha() throws Throwable {
		// Empties nota first, so the final list holds only this test's rows.
		BancoDeTeste.preparar();
		Executor executor = Executor.getExecutor(Executor.TRANSACTION_EXECUTOR);

		executor.execute(() -> inserir(1));
		try {
			executor.execute(() -> {
				inserir(2);
				throw new IllegalStateException("falha depois do insert");
			});
			// Reached only if execute swallows the command's exception.
			fail("a falha do comando deveria chegar ao chamador");
		} catch (IllegalStateException esperada) {
		}

		assertEquals(Arrays.asList(1), numeros());
	}

	private static void inserir(int numero) throws SQLException {
		try (Connection con = DataEnviron.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("insert into nota (numero, descricao, valor) values (" + numero + ", 'Servico', 10.00)");
		}
	}

	private static List<Integer> numeros() throws SQLException {
		List<Integer> numeros = new ArrayList<Integer>();
		try (Connection con = DataEnviron.getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select numero from nota order by numero")) {
			while (rs.next()) {
				numeros.add(rs.getInt(1));
			}
		}
		return numeros;
	}
}
