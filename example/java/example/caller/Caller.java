/*
 * Makes the example's three remote calls in turn, one per client mechanism, and prints each
 * result; both fields are filled by injection in the client context.
 */
package example.caller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import example.service.Greeter;

public class Caller
{
	// in client-register's range: the remote client of the server's bean "greeterImpl"
	@Autowired
	@Qualifier("greeterImpl")
	private Greeter greeter;

	@Autowired
	private GreetClient client;

	public void run()
	{
		System.out.println("HTTP invoker:   " + greeter.greet("tom", 3));
		System.out.println("ServiceTransit: " + client.add(2, 3));
		System.out.println("HttpService:    " + client.greet("ann", 1));
	}
}
