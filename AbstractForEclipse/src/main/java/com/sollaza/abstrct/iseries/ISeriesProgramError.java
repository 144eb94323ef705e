/*
 * Checked exception holding a failure message plus the AS400Message list from a failed iSeries
 * program call.
 */
package com.sollaza.abstrct.iseries;

import com.ibm.as400.access.AS400Message;

public class ISeriesProgramError extends Exception {

	private static final long serialVersionUID = -8932880542168489547L;
	private AS400Message[] messages;

	public ISeriesProgramError(String message, AS400Message[] messages) {
		super(message);
		this.messages = messages;
	}

	/**
	 * Package-private, so only classes in this package read the messages.
	 */
	AS400Message[] getMessages() {
		return messages;
	}

}
