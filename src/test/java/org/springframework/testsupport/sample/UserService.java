/*
 * Sample service contract; hello is exposed under the service method name greet, the name the HTTP
 * tests call.
 */
package org.springframework.testsupport.sample;

import java.util.List;

import org.springframework.service.annotation.ServiceMethodName;

public interface UserService
{
	User find(String name, int age);

	User save(User user);

	@ServiceMethodName(name = "greet")
	String hello(String name);

	List<User> list(String name, int count);
}
