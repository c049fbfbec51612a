/*
 * Sends one client call as an HTTP POST to the URL the mapper builds for the called method. The
 * parameter's toString goes out as a UTF-8 JSON body when there is a parameter, and the response
 * body comes back decoded as UTF-8 text.
 */
package org.springframework.httpclient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.springframework.util.FileCopyUtils;

/**
 * POSTs the JSON parameter to the mapper's service URL and returns the response body as text.
 */
public class DefaultHttpClientProcessor implements IHttpClientProcessor
{
	private static final String CHARSET = "UTF-8";

	@Override
	public Object call(HttpClientContext context) throws Exception
	{
		String url = context.getHttpClientURLMapper().getServiceURL(context.getHttpClientMethod());
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		Object parameter = context.getHttpclientParameter();
		// No arguments: the request has no body.
		if(parameter != null)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=" + CHARSET);
			OutputStream out = connection.getOutputStream();
			try
			{
				out.write(parameter.toString().getBytes(CHARSET));
			} finally
			{
				out.close();
			}
		}
		// Reading the status sends the request; any status outside 200 to 299, such as 404 or 500,
		// becomes an IOException naming the URL instead of a body.
		int status = connection.getResponseCode();
		if(status < 200 || status >= 300)
		{
			throw new IOException("HTTP " + status + " from " + url);
		}
		return FileCopyUtils.copyToString(new InputStreamReader(connection.getInputStream(), CHARSET));
	}
}
