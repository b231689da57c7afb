/*
 * Holds the login answer: success flag, uid, access and refresh tokens, and the associate's
 * profile. Top-level fields have both getters and setters. Inside associate only agentCode and
 * name can be read back; the other fields, like all of Organization and ContactDetails, can only
 * be set. That makes them reachable only through serialization.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

/**
 * The token answer as LoginOauthActivity.parseLoginResponse reads it. associate and its two parts
 * are non-static inner classes, built as new OauthLoginResponseModel().new associate().
 */
public class OauthLoginResponseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean success;
	private String uid;
	private String access_token;
	private String refresh_token;
	/**
	 * The field and its class share the name associate; Java tells them apart by context, so
	 * associate.getName() in this class means the field.
	 */
	private associate associate;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean value) {
		this.success = value;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String value) {
		this.uid = value;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String value) {
		this.access_token = value;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String value) {
		this.refresh_token = value;
	}

	public associate getAssociate() {
		return associate;
	}

	public void setAssociate(associate value) {
		this.associate = value;
	}

	/**
	 * Non-static, so every instance holds a reference to its OauthLoginResponseModel, and
	 * serializing it also serializes that outer object. It declares no serialVersionUID, so the
	 * computed one changes whenever its members change.
	 */
	public class associate implements Serializable {
		private String agentCode;
		private String aadhaarId;
		private String name;
		private String Role;
		private String functionalManagerId;
		private String lineManagerId;
		private String parentCompany;
		/**
		 * Fields named like their types; inside associate, new Organization() still means the
		 * class, because a type is expected there.
		 */
		private Organization Organization;
		private ContactDetails ContactDetails;
		private String group;

		public String getAgentCode() {
			return agentCode;
		}

		public void setAgentCode(String value) {
			this.agentCode = value;
		}

		public void setAadhaarId(String value) {
			this.aadhaarId = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}

		public void setRole(String value) {
			this.Role = value;
		}

		public void setFunctionalManagerId(String value) {
			this.functionalManagerId = value;
		}

		public void setLineManagerId(String value) {
			this.lineManagerId = value;
		}

		public void setParentCompany(String value) {
			this.parentCompany = value;
		}

		public void setOrganization(Organization value) {
			this.Organization = value;
		}

		public void setContactDetails(ContactDetails value) {
			this.ContactDetails = value;
		}

		public void setGroup(String value) {
			this.group = value;
		}

		/**
		 * Inner to associate, so it is built from an associate instance and keeps that instance
		 * reachable.
		 */
		public class Organization implements Serializable {
			private String RJILDepartment;
			private String Org;
			private String name;
			private String distributionCenter;
			private String city;
			private String state;
			private String circle;

			public void setRJILDepartment(String value) {
				this.RJILDepartment = value;
			}

			public void setOrg(String value) {
				this.Org = value;
			}

			public void setName(String value) {
				this.name = value;
			}

			public void setDistributionCenter(String value) {
				this.distributionCenter = value;
			}

			public void setCity(String value) {
				this.city = value;
			}

			public void setState(String value) {
				this.state = value;
			}

			public void setCircle(String value) {
				this.circle = value;
			}
		}

		/**
		 * Also inner to associate; email and phone number can only be written.
		 */
		public class ContactDetails implements Serializable {
			private String email;
			private String phoneNumber;

			public void setEmail(String value) {
				this.email = value;
			}

			public void setPhoneNumber(String value) {
				this.phoneNumber = value;
			}
		}
	}
}
