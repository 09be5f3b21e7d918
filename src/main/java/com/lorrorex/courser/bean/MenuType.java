/*
 * Six menu types in declaration order, which also sets their ordinal values.
 */
package com.lorrorex.courser.bean;

public enum MenuType {
    Home,
    Teacher,
    Discover,
    Me,
    Search,
    UnKnown;
}
