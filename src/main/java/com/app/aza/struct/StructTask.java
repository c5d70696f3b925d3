package com.app.aza.struct;

/**
 * Every field is a String, done included, and stays null until assigned.
 */
public class StructTask {
    public String id;
    public String nam1;
    public String nam2;
    public String kind_vehicle;
    public String done;
    public String peyk_id;

}
