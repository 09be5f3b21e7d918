/*
 * Four comment categories, declared in the order Total, Good, Middle, Bad.
 */
package com.lorrorex.courser.bean;

public enum CommentType
{
    Total, Good, Middle, Bad
}
