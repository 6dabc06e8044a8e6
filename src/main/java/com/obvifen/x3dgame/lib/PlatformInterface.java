/*
 * One function that scripts can reach, taking a string and an int and returning a string.
 */
package com.obvifen.x3dgame.lib;

/**
 * A platform function that scripts reach by id or name through PlatformInterfaceManager.
 */
public interface PlatformInterface {
	public String PlatformFunc(String param, int intParam);
}
