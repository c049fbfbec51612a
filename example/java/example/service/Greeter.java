/*
 * The service contract the server exposes and the clients call remotely.
 */
package example.service;

public interface Greeter
{
	String greet(String name, int times);

	int add(int a, int b);
}
