/*
 * Resolves EJB homes through JNDI and caches each one by class name, remote homes and local homes
 * in separate synchronized ReferenceMaps. The string overloads load the class and pass it to the
 * Class overloads, which all go through one private lookup. One InitialContext is created on first
 * use and shared by all lookups and by getUserTransaction. The configured context factory prefix
 * decides both the JNDI name format and the transaction name.
 */
package com.telnolia.base.ejb;

import com.telnolia.base.BaseConfig;

import java.util.Collections;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.UserTransaction;

import org.apache.commons.collections.ReferenceMap;

/**
 * Utility class used to provide methods for EJB lookup and creation.
 */
public abstract class EJBNameService {

	private static Map remoteCache = Collections.synchronizedMap(new ReferenceMap());
	private static Map localCache = Collections.synchronizedMap(new ReferenceMap());

	private static Context ctx = null;

	public static EJBHome lookup(String ejbClassName)
		throws ClassNotFoundException {
		Class cl = lookupClass(ejbClassName);
		return lookup(cl);
	}

	public static EJBLocalHome lookupLocal(String ejbClassName)
		throws ClassNotFoundException {
		Class cl = lookupClass(ejbClassName);

		return lookupLocal(cl);
	}

	public static Object lookupEJB(String ejbClassName)
		throws ClassNotFoundException {
		Class cl = lookupClass(ejbClassName);

		return lookupEJB(cl);
	}

	public static EJBHome lookup(Class ejbClass) {
		return (EJBHome) lookup(ejbClass, remoteCache, true);
	}

	public static EJBLocalHome lookupLocal(Class ejbClass) {
		return (EJBLocalHome) lookup(ejbClass, localCache, false);
	}

	public static Object lookupEJB(Class ejbClass) {
		// A class name ending in Local, such as com.x.AccountLocal, uses the local cache without
		// narrowing; any other name uses the remote cache and is narrowed.
		boolean isLocal = ejbClass.getName().endsWith("Local");

		Map mCache = isLocal ? localCache : remoteCache;

		return lookup(ejbClass, mCache, !isLocal);
	}

	private static Object lookup(Class ejbClass, Map cacheMap, boolean narrow) {
		try {
			// A cached home is returned without touching JNDI.
			Object obj = (cacheMap == null) ? null : cacheMap.get(ejbClass.getName());

			if (obj != null) {
				return obj;
			}

			if (ctx == null) {
				ctx = new InitialContext();
			}

			String cf = BaseConfig.getContextFactory();

			// Most factories take a slash path: with context prefix P, com.x.Account is looked up
			// as P + com/x/Account. The org.objectweb and org.jnp factories keep the dotted name.
			if ((!cf.startsWith("org.objectweb")) && (!cf.startsWith("org.jnp"))) {
				obj = ctx.lookup(BaseConfig.getContext() + ejbClass.getName().replace('.',
								'/'));
			} else {
				obj = ctx.lookup(BaseConfig.getContext() + ejbClass.getName());
			}

			if (narrow) {
				// The narrow target is the class whose name adds Home, loaded from the EJB class's
				// own loader; com.x.Account gives com.x.AccountHome.
				obj = PortableRemoteObject.narrow(obj,
						Class.forName(ejbClass.getName() + "Home", true,
							ejbClass.getClassLoader()));
			}

			if (cacheMap != null) {
				cacheMap.put(ejbClass.getName(), obj);
			}

			return obj;
		} catch (Exception e) {
			// Any exception from JNDI or class loading is rethrown unchecked, and the wrapper
			// picks its cause category from the exception type.
			throw new EJBFailureException(new StringBuilder("Unable to lookup ejb ")
					.append(ejbClass.getName()).toString(), e);
		}
	}

	/**
	 * Method used to encapsulate the lookup of user transaction object
	 */
	public static UserTransaction getUserTransaction() {
		try {
			if (ctx == null) {
				BaseConfig.getContextFactory();
				ctx = new InitialContext();
			}

			String tx = BaseConfig.getContextFactory();

			if(tx.startsWith("org.jnp")) {
				tx = "UserTransaction";
			} else if(tx.startsWith("org.objectweb")) {
				tx = "javax.transaction.UserTransaction";
			} else {
				tx = "jta/usertransaction";
			}

			return (UserTransaction) ctx.lookup(tx);
		} catch (Exception e) {
			throw new EJBFailureException("Unable to get user transaction", e);
		}
	}

	private static Class lookupClass(String name)
		throws ClassNotFoundException {
		// Slashes become dots, so com/x/Account and com.x.Account load the same class.
		return Class.forName(name.replace('/', '.'), true,
				Thread.currentThread().getContextClassLoader());
	}
}
