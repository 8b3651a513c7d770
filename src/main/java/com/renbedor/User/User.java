package com.renbedor.User;

/**
 * A Renbedor user, as the back end's User record holds it
 */
public class User {

	public String UserID;
	public String UserName;

	public String getUserID() {
		return UserID;
	}
}
