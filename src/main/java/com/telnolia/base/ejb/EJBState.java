/*
 * Holds a state value and the period it applies to, set once in the constructor and only read
 * afterwards.
 */
package com.telnolia.base.ejb;

import java.io.Serializable;
import java.util.Date;

/**
 * State value of an EJB for a period, with an XML representation.
 */
public class EJBState implements Serializable {

		private Date initialDate;
		private Date finalDate;
		private String state;

		public EJBState(Date initialDate, Date finalDate, String state) {
			this.initialDate = initialDate;
			this.finalDate = finalDate;
			this.state = state;
		}

		public Date getInitialDate() {
			return initialDate;
		}

		public Date getFinalDate() {
			return finalDate;
		}

		public String getState() {
			return state;
		}

		/**
		 * Dates appear in Date.toString form and the state text is inserted as it is; a null field
		 * prints as null.
		 */
		public String toXML() {
			return "<state><initialDate>" + initialDate + "</initialDate>"
					+ "<finalDate>" + finalDate + "</finalDate>" + "<value>" + state
					+ "</value>" + "</state>";
		}
	}
