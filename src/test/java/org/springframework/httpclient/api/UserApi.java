/*
 * Declares the client view of userService: find and list go by their own names, while sayHello is
 * sent as greet.
 */
package org.springframework.httpclient.api;

import java.util.List;

import org.springframework.httpclient.annotation.HttpClient;
import org.springframework.service.annotation.ServiceMethodName;
import org.springframework.testsupport.sample.User;

@HttpClient(name = "userService")
public interface UserApi
{
	User find(String name, int age);

	List<User> list(String name, int count);

	@ServiceMethodName(name = "greet")
	String sayHello(String name);
}
