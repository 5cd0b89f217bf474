/*
 * Plain mutable holder of five public string fields, with no behaviour.
 */
package com.obvevo.singleparentdatingsite;

public class ResultProfile {
    public String Username;
    public String Bio;
    /**
     * Stored as text; nothing here parses or checks it.
     */
    public String BirthDate;
    public String Place;
    public String Photo;
}
