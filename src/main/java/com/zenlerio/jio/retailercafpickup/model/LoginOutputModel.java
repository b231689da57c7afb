/*
 * Login response data: a success flag and message, user, branch and employee details, device and
 * driver IDs, the app type, pass key and remember-me value, and a list of NDR reason codes. The
 * list uses the nested ReasonModel. That class has the same two fields as the top-level
 * model.ReasonModel but is a distinct type, so a list of one cannot be assigned to a variable
 * typed for the other. No constructor is declared, so NDRReasons is null until setNDRReasons runs.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginOutputModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean IsSuccess;
	private String Message;
	private String UserId;
	private String UserName;
	private String BranchCode;
	private String BranchName;
	/**
	 * The login date is plain text; this class neither parses it nor checks its format.
	 */
	private String LoginDate;
	private String DeviceId;
	private String EmpId;
	private String EmpType;
	private String UserType;
	private String AppType;
	private String PassKey;
	private String DriverID;
	private ArrayList<ReasonModel> NDRReasons;
	private String rememberMe;

	public String getPassKey() {
		return PassKey;
	}

	public void setPassKey(String value) {
		this.PassKey = value;
	}

	/**
	 * Instances need an enclosing LoginOutputModel, e.g. output.new ReasonModel(), because the
	 * class is not static.
	 */
	public class ReasonModel implements Serializable {
		private String CodeDesc;
		private String CodeId;

		public String getCodeDesc() {
			return CodeDesc;
		}

		public void setCodeDesc(String value) {
			this.CodeDesc = value;
		}

		public String getCodeId() {
			return CodeId;
		}

		public void setCodeId(String value) {
			this.CodeId = value;
		}
	}

	public ArrayList<ReasonModel> getNDRReasons() {
		return NDRReasons;
	}

	public void setNDRReasons(ArrayList<ReasonModel> value) {
		this.NDRReasons = value;
	}

	/**
	 * The getter is named isIsSuccess because the field itself starts with Is.
	 */
	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean value) {
		this.IsSuccess = value;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String value) {
		this.Message = value;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String value) {
		this.UserId = value;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String value) {
		this.UserName = value;
	}

	public String getBranchCode() {
		return BranchCode;
	}

	public void setBranchCode(String value) {
		this.BranchCode = value;
	}

	public String getBranchName() {
		return BranchName;
	}

	public void setBranchName(String value) {
		this.BranchName = value;
	}

	public String getLoginDate() {
		return LoginDate;
	}

	public void setLoginDate(String loginDate) {
		this.LoginDate = loginDate;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String value) {
		this.DeviceId = value;
	}

	public String getEmpId() {
		return EmpId;
	}

	public void setEmpId(String value) {
		this.EmpId = value;
	}

	public String getEmpType() {
		return EmpType;
	}

	public void setEmpType(String value) {
		this.EmpType = value;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String value) {
		this.UserType = value;
	}

	public String getAppType() {
		return AppType;
	}

	public void setAppType(String value) {
		this.AppType = value;
	}

	public String getDriverID() {
		return DriverID;
	}

	public void setDriverID(String value) {
		this.DriverID = value;
	}

	public String getRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(String rememberMe) {
		this.rememberMe = rememberMe;
	}
}
