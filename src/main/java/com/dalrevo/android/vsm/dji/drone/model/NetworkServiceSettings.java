/*
 * Plain mutable holder for a network service's host, port, login and mountpoint.
 */
package com.dalrevo.android.vsm.dji.drone.model;

public class NetworkServiceSettings {
	public String host;
	public Integer port;
	public String username;
	public String pass;
	public String mountpoint;
}
