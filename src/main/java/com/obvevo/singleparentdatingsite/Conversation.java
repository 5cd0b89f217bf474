/*
 * One stored conversation; is_seen holds "0" while it is unread.
 */
package com.obvevo.singleparentdatingsite;

public class Conversation {

	public String _id;
	public String talking_with;
	public String updated_at;
	public String is_seen;
}
