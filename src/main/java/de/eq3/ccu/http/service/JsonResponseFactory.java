package de.eq3.ccu.http.service;

public class JsonResponseFactory  {

	public static JsonResponseFactory getInstance() {
		return null;
	}

	public JsonResponse getValidResponse(String result) {
		return null;
	}
}
