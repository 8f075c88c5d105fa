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

	public NetworkThread(String path, NetworkCallback callback)
	{
		if (null != callback)
		{
			try
			{
				url = new URL(path);
			} catch (MalformedURLException e1)
			{
				e1.printStackTrace();
				return;
			}
			cb = callback;
		}
	}

	public void run()
	{
		if ((url != null) && (cb != null))
		{
			HttpURLConnection connection;
			try
			{
				connection = (HttpURLConnection) url.openConnection();
				InputStream is = connection.getInputStream();
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(is));
				char[] buffer = new char[1024];
				bReader.read(buffer);

				JSONObject jb = new JSONObject(new String(buffer));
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
