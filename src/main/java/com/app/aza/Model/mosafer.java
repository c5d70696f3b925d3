/*
 * Class with no fields or methods.
 */
package com.app.aza.Model;

public class mosafer {
}
