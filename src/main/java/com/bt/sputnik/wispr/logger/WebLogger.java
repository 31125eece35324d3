package com.bt.sputnik.wispr.logger;

/**
 * interface for web logger classes
 * 
 * log in and log out a user
 *
 */
public interface WebLogger {
	public String login(String username, String password);
	public String logout();
}
