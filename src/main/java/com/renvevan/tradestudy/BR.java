/*
 * Holds the binding-resource id table; only the _all id, value 0, is defined.
 */
package com.renvevan.tradestudy;

public class BR {
    public static final int _all = 0;
}
