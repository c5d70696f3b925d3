/*
 * Public-field holder of a boxed Long id, which can be null, and three String values.
 */
package com.app.aza.struct;

public class StructDriver {
    public   Long id;
    public   String name;
    public   String regID;
    public   String pushe;

}
