/*
 * Holds a role's ID, which f3Role compares with the player's roleID.
 */
package com.oblavan.base.data;

public class F3Role {
	public int ID;

	public F3Role(int id) {
		ID = id;
	}
}
