// Stand-in for the application server's JNDI naming service, chosen by context.factory in
// telnolia.properties (provider.url is not read). Its context serves lookup(String) only:
// "jta/usertransaction" (EJBNameService.getUserTransaction) gives a StubUserTransaction and the
// DSN name (DataEnviron) a StubDataSource.
package com.telnolia.stubs;

import com.telnolia.base.BaseConfig;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class StubContextFactory implements InitialContextFactory {

	/**
	 * The environment is ignored, unlike a server's factory, which reads it to reach its naming
	 * service.
	 */
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				if (name.equals("jta/usertransaction")) {
					return new StubUserTransaction();
				}
				if (name.equals(BaseConfig.getDSN())) {
					return new StubDataSource();
				}
				throw new NameNotFoundException(name);
			}
		};
	}
}
