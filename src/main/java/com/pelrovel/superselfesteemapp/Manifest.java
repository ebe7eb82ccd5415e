/*
 * Holds one permission name string as a constant that code can reference.
 */
package com.pelrovel.superselfesteemapp;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.pelrovel.superselfesteemapp.permission.C2D_MESSAGE";
	}
}
