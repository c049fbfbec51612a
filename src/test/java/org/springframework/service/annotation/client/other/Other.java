/*
 * Has the same qualified UserService field as Caller, in its own package, so the tests can compare
 * the two packages.
 */
package org.springframework.service.annotation.client.other;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.testsupport.sample.UserService;

public class Other
{
	@Autowired
	@Qualifier("userServiceImpl")
	public UserService field;
}
