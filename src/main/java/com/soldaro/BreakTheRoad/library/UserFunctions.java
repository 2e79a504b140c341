/*
 * Builds the car-registration request: registerCar packs the user's id and seven car fields into
 * form pairs, and JSONParser POSTs them and returns the parsed reply.
 */
package com.soldaro.BreakTheRoad.library;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

	private static final String registerCarURL = "http://carserver.example/registCar.php";

	/**
	 * JSONParser has no fields, so this one instance can serve every call.
	 */
	private final JSONParser jsonParser = new JSONParser();

	/** Stores the user's car on the car server; the reply's "success" is 1 when it is stored. */
	public JSONObject registerCar(String id, String model, String cc, String engine, String wheel,
			String aero, String exhaust, String etc) {
		// The pairs go out in this order, each under the field name the server reads.
		// makeHttpRequest URL-encodes every name and value and sends a null value as an empty one.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("model", model));
		params.add(new BasicNameValuePair("cc", cc));
		params.add(new BasicNameValuePair("engine", engine));
		params.add(new BasicNameValuePair("wheel", wheel));
		params.add(new BasicNameValuePair("aero", aero));
		params.add(new BasicNameValuePair("exhaust", exhaust));
		params.add(new BasicNameValuePair("etc", etc));
		return jsonParser.makeHttpRequest(registerCarURL, "POST", params);
	}
}
