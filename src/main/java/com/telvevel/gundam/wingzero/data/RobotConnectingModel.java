/*
 * Declares a public class with no fields, constructors or methods beyond the defaults.
 */
package com.telvevel.gundam.wingzero.data;

public class RobotConnectingModel {
	
}
