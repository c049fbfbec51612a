package example.caller;

import org.springframework.httpclient.annotation.HttpClient;

/**
 * Calls the bean "greeterImpl" over HTTP; the URL mappers in client.xml pick the entry point.
 */
@HttpClient(name = "greeterImpl")
public interface GreetClient
{
	String greet(String name, int times);

	int add(int a, int b);
}
