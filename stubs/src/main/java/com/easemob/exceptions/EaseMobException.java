// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.exceptions;

/** A chat call that the service refused (nobody signed in, unknown user...). */
public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
