/*
 * Holds four public string fields describing one notification, with no behavior.
 */
package com.obvevo.singleparentdatingsite;

public class Notification {

	public String Text;
	public String ClickType;
	public String ClickValue;
	public String CreatedAt;
}
