package com.data.wtfclientproject.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON object from the server over HTTP GET.
 */
public class JSONParser
{
	public static boolean isConnected(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns null when the request or the parse fails. Characters that are illegal in a URL,
	 * such as the spaces, quotes, braces and brackets of the callers' queries, are percent-encoded.
	 */
	public JSONObject getJSONFromUrl(String url)
	{
		try
		{
			URL raw = new URL(url);
			URI uri = new URI(raw.getProtocol(), raw.getAuthority(), raw.getPath(), raw.getQuery(), null);
			String encoded = uri.toASCIIString().replace("[", "%5B").replace("]", "%5D");
			HttpURLConnection connection = (HttpURLConnection) new URL(encoded).openConnection();
			try
			{
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) > 0)
				{
					body.write(buffer, 0, length);
				}
				return new JSONObject(body.toString("UTF-8"));
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
