package com.data.wtfclientproject.network;

import org.json.JSONObject;

/**
 * Sends the shopper's answer to the server; the request itself is JSONParser's.
 */
public class ResponseToServer
{
	public static JSONObject getJSONFromUrl(String url)
	{
		return new JSONParser().getJSONFromUrl(url);
	}
}
