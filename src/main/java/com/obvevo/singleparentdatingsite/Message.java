/*
 * Record of one chat message; every field is a string, unix_time too.
 */
package com.obvevo.singleparentdatingsite;

public class Message {

	public String _id;
	public String from_user;
	public String text;
	public String conversation_with;
	public String unix_time;
	public String conversation_id;
}
