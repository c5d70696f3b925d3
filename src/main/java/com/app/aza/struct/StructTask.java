/*
 * Public-field record of six Strings; even done is a String rather than a boolean.
 */
package com.app.aza.struct;

public class StructTask {
    public String id;
    public String name1;
    public String name2;
    public String kind_vehicle;
    public String done;
    public String peyk_id;

}
