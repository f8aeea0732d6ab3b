package de.eq3.ccu.http.service;

public class JsonResponse  {

	public String toJson() {
		return null;
	}
}
