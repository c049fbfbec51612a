/*
 * Declares a client interface named ping with a single no-argument call returning a String.
 */
package org.springframework.httpclient.api;

import org.springframework.httpclient.annotation.HttpClient;

@HttpClient(name = "ping")
public interface PingApi
{
	String ping();
}
