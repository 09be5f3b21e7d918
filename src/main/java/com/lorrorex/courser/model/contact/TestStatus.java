/*
 * Names three test states: Init, Submit and Finished.
 */
package com.lorrorex.courser.model.contact;

public enum TestStatus
{
	Init,Submit, Finished
}
