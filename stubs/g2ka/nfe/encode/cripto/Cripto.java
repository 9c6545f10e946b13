/*
 * Stand-in for the maker's own library class g2ka.nfe.encode.cripto.Cripto, which decodes the
 * stored proxy password. It decodes nothing: every call throws, so the caller's own fallback (the
 * stored value as it is) runs.
 */
package g2ka.nfe.encode.cripto;

public final class Cripto {

	private Cripto() {
	}

	public static String decode(String value) throws Exception {
		throw new UnsupportedOperationException("Cripto nao disponivel: a senha e usada como gravada");
	}
}
