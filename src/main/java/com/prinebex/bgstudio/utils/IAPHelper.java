/*
 * Declares an empty class with no fields and only a no-argument constructor.
 */
package com.prinebex.bgstudio.utils;

public class IAPHelper {

    public IAPHelper() {
    }
}
