/*
 * Carries an event's arguments as an untyped array whose order each receiver defines.
 */
package com.bribetix.bean;

public class CommonEventBean {

    public Object[] mObjects;
}
