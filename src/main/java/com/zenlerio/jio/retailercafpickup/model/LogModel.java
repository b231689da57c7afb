/*
 * Record of one service call for logging: the app version, a device-side timestamp, the service
 * name, method and URL, the request and response data, and the user ID. Every field is a string
 * with plain accessors.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class LogModel implements Serializable {
	private String Version;
	private String MobileDateTime;
	private String ServiceName;
	private String ServiceMethod;
	private String ServiceURL;
	/**
	 * RequestData and ResponseData hold whole payloads as text, so an instance grows with the size
	 * of the call it records.
	 */
	private String RequestData;
	private String ResponseData;
	private String UserId;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

	/**
	 * The timestamp is stored as text, and this class enforces no format on it.
	 */
	public String getMobileDateTime() {
		return MobileDateTime;
	}

	public void setMobileDateTime(String mobileDateTime) {
		this.MobileDateTime = mobileDateTime;
	}

	public String getServiceName() {
		return ServiceName;
	}

	public void setServiceName(String serviceName) {
		this.ServiceName = serviceName;
	}

	public String getServiceMethod() {
		return ServiceMethod;
	}

	public void setServiceMethod(String serviceMethod) {
		this.ServiceMethod = serviceMethod;
	}

	public String getServiceURL() {
		return ServiceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.ServiceURL = serviceURL;
	}

	public String getRequestData() {
		return RequestData;
	}

	public void setRequestData(String requestData) {
		this.RequestData = requestData;
	}

	public String getResponseData() {
		return ResponseData;
	}

	public void setResponseData(String responseData) {
		this.ResponseData = responseData;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}
}
