/*
 * One place entry: Code is matched and sent in searches, alongside Name.
 */
package com.obvevo.singleparentdatingsite;

public class ProfilePlace {

	public String Code;
	public String Name;
}
