/*
 * Performs one HTTP GET on its own thread and reads the whole response as text. It then parses the
 * text as a JSON object for the callback. I/O and JSON errors are logged and reported through
 * onFailed, and both callbacks run on this background thread.
 */
package com.valvotra.fypay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkThread extends Thread
{
	private URL url = null;
	private NetworkCallback cb = null;

	/**
	 * If callback is null or the path is malformed, url or cb stays null and run does nothing, so
	 * no callback ever fires.
	 */
	public NetworkThread(String path, NetworkCallback callback)
	{
		if (null != callback)
		{
			try
			{
				url = new URL(path);
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				return;
			}
			cb = callback;
		}
	}

	public void run()
	{
		if ((url != null) && (cb != null))
		{
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) url.openConnection();
				// For an HTTP error status, this throws IOException, which leads to onFailed.
				InputStream is = connection.getInputStream();
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder body = new StringBuilder();
				char[] buffer = new char[1024];
				int n;
				while ((n = bReader.read(buffer)) != -1)
				{
					body.append(buffer, 0, n);
				}
				bReader.close();

				JSONObject jb = new JSONObject(body.toString());
				cb.onSuccess(jb);
			} catch (IOException e)
			{
				e.printStackTrace();
				cb.onFailed();
				return;
			} catch (JSONException e)
			{
				e.printStackTrace();
				cb.onFailed();
			} finally
			{
				// Runs on every path, so the connection is released after success or failure.
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}
	}

	public static interface NetworkCallback
	{
		/**
		 * return jsonobject should not be null
		 * 
		 * @param json
		 */
		public void onSuccess(JSONObject json);

		public void onFailed();
	}
}
