/*
 * Holds a player's role ID, which CircuitController.f3Role matches against roles.
 */
package com.oblavan.base.data;

public class F3Player {
	public int roleID;

	public F3Player(int roleID) {
		this.roleID = roleID;
	}
}
