/*
 * Receives UserService two ways, through a field qualified by the bean name userServiceImpl and
 * through a setter autowired by type, so the tests can compare what each gets.
 */
package org.springframework.service.annotation.client.caller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.testsupport.sample.UserService;

public class Caller
{
	@Autowired
	@Qualifier("userServiceImpl")
	public UserService field;

	public UserService setter;

	@Autowired
	public void setUserService(UserService userServiceImpl)
	{
		setter = userServiceImpl;
	}
}
