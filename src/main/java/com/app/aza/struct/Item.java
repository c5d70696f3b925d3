/*
 * Holds a name, an int drawable value and a count; the constructor sets all three, and there are
 * no setters.
 */
package com.app.aza.struct;

public class Item {
    private int drawable;
    private String name;
    private int count;

    /**
     * The parameter order is name, drawable, count, which differs from the field order.
     */
    public Item(String name, int drawable, int count) {
        this.drawable = drawable;
        this.name = name;
        this.count = count;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
