/*
 * Response model for pickup location details: a success flag, an error message and a list of
 * locations. Each location holds an address, mobile number, two coordinate pairs, a CAF count, a
 * visibility flag and four CAF lists: assigned, scheduled, excess and short. Every nested type is
 * a non-static inner class, so an instance must be created through an enclosing one, e.g.
 * response.new LocationWiseCAFDetails() and then details.new AssignedCAFs(). The constructors
 * start every list empty, so the getters return a non-null list until a setter stores null.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPickupLocationDetailsResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean IsSuccessful;
	private String ErrorMessage;
	private ArrayList<LocationWiseCAFDetails> PickupLocationOrders;

	/**
	 * Starting with an empty list lets code loop over getPickupLocationOrders on a freshly built
	 * object without a null check.
	 */
	public GetPickupLocationDetailsResponse() {
		PickupLocationOrders = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails>();
	}

	/**
	 * Serializing a location also writes its enclosing response, because a non-static inner class
	 * keeps a hidden reference to its outer instance.
	 */
	public class LocationWiseCAFDetails implements Serializable {
		private String Address;
		private String MobileNo;
		private String PickUpLatitude;
		private String PickUpLongitude;
		private String LocName;
		private String LocType;
		private String LocCode;
		private String cafCount;
		private String visibilityFlag;
		/**
		 * This field has the same name as the nested class AssignedCAFs. In setAssignedCAFs, the
		 * bare name on the left of the assignment resolves to the field.
		 */
		private ArrayList<AssignedCAFs> AssignedCAFs;
		/**
		 * Latitude and Longitude default to the text "0", whereas PickUpLatitude and
		 * PickUpLongitude stay null until they are set.
		 */
		private String Latitude = "0";
		private String Longitude = "0";
		private ArrayList<ScheduledCAF> ScheduledCAF;
		private ArrayList<ExcessCAF> ExcessCAF;
		private ArrayList<ShortCAF> ShortCAF;

		// AssignedCAF Class
		public class AssignedCAFs implements Serializable {
			/**
			 * This time value is kept as text, unlike the int unixTime in DescRetailerListModel.
			 */
			private String unixTime;
			private String CAFNo;
			private String OrderReferenceNo;
			private String CAFType;
			private String Reason;
			private String AssignedDateTime;
			/**
			 * ReasonIndex is a primitive int, so an entry that was never given a reason reads as 0
			 * rather than null.
			 */
			private int ReasonIndex;
			private String ReasonDesc;
			private String ScannedDateTime;

			public String getUnixTime() {
				return unixTime;
			}

			public void setUnixTime(String unixTime) {
				this.unixTime = unixTime;
			}

			public String getOrderReferenceNo() {
				return OrderReferenceNo;
			}

			public void setOrderReferenceNo(String value) {
				this.OrderReferenceNo = value;
			}

			public String getAssignedDateTime() {
				return AssignedDateTime;
			}

			public void setAssignedDateTime(String value) {
				this.AssignedDateTime = value;
			}

			public String getScannedDateTime() {
				return ScannedDateTime;
			}

			public void setScannedDateTime(String value) {
				this.ScannedDateTime = value;
			}

			public int getReasonIndex() {
				return ReasonIndex;
			}

			public void setReasonIndex(int index) {
				this.ReasonIndex = index;
			}

			public String getReasonDesc() {
				return ReasonDesc;
			}

			public void setReasonDesc(String value) {
				this.ReasonDesc = value;
			}

			public String getCAFType() {
				return CAFType;
			}

			public void setCAFType(String value) {
				this.CAFType = value;
			}

			public String getCAFNo() {
				return CAFNo;
			}

			public void setCAFNo(String value) {
				this.CAFNo = value;
			}

			public String getReason() {
				return Reason;
			}

			public void setReason(String value) {
				this.Reason = value;
			}
		}

		/**
		 * All four CAF lists start as empty ArrayLists, so callers can add to them directly.
		 */
		public LocationWiseCAFDetails() {
			AssignedCAFs = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs>();
			ScheduledCAF = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ScheduledCAF>();
			ExcessCAF = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ExcessCAF>();
			ShortCAF = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ShortCAF>();
		}

		/**
		 * The small CAF classes differ only in their second field: ShortCAF carries a Reason,
		 * while ScheduledCAF and ExcessCAF carry a ScannedDateTime.
		 */
		public class ShortCAF implements Serializable {
			private static final long serialVersionUID = 1L;
			private String CAFNo;
			private String Reason;

			public String getCAFNo() {
				return CAFNo;
			}

			public void setCAFNo(String value) {
				this.CAFNo = value;
			}

			public String getReason() {
				return Reason;
			}

			public void setReason(String value) {
				this.Reason = value;
			}
		}

		public String getAddress() {
			return Address;
		}

		public void setAddress(String value) {
			this.Address = value;
		}

		public String getMobileNo() {
			return MobileNo;
		}

		public void setMobileNo(String value) {
			this.MobileNo = value;
		}

		public String getPickUpLatitude() {
			return PickUpLatitude;
		}

		public void setPickUpLatitude(String value) {
			this.PickUpLatitude = value;
		}

		public String getPickUpLongitude() {
			return PickUpLongitude;
		}

		public void setPickUpLongitude(String value) {
			this.PickUpLongitude = value;
		}

		public String getLocName() {
			return LocName;
		}

		public void setLocName(String value) {
			this.LocName = value;
		}

		public String getLocType() {
			return LocType;
		}

		public void setLocType(String value) {
			this.LocType = value;
		}

		/**
		 * The list getters return the stored list itself, so adding to the result changes this
		 * location. The setters keep the passed reference without copying it.
		 */
		public ArrayList<ScheduledCAF> getScheduledCAF() {
			return ScheduledCAF;
		}

		public void setScheduledCAF(ArrayList<ScheduledCAF> value) {
			this.ScheduledCAF = value;
		}

		public class ScheduledCAF implements Serializable {
			private static final long serialVersionUID = 1L;

			private String CAFNo;
			private String ScannedDateTime;

			public String getCAFNo() {
				return CAFNo;
			}

			public void setCAFNo(String value) {
				this.CAFNo = value;
			}

			public String getScannedDateTime() {
				return ScannedDateTime;
			}

			public void setScannedDateTime(String value) {
				this.ScannedDateTime = value;
			}
		}

		public ArrayList<ExcessCAF> getExcessCAF() {
			return ExcessCAF;
		}

		public void setExcessCAF(ArrayList<ExcessCAF> value) {
			this.ExcessCAF = value;
		}

		public class ExcessCAF implements Serializable {
			private static final long serialVersionUID = 1L;

			private String CAFNo;
			private String ScannedDateTime;

			public String getCAFNo() {
				return CAFNo;
			}

			public void setCAFNo(String value) {
				this.CAFNo = value;
			}

			public String getScannedDateTime() {
				return ScannedDateTime;
			}

			public void setScannedDateTime(String value) {
				this.ScannedDateTime = value;
			}
		}

		public String getLocCode() {
			return LocCode;
		}

		public void setLocCode(String value) {
			this.LocCode = value;
		}

		public String getLatitude() {
			return Latitude;
		}

		public void setLatitude(String value) {
			this.Latitude = value;
		}

		public String getLongitude() {
			return Longitude;
		}

		public void setLongitude(String value) {
			this.Longitude = value;
		}

		public ArrayList<ShortCAF> getShortCAF() {
			return ShortCAF;
		}

		public void setShortCAF(ArrayList<ShortCAF> value) {
			this.ShortCAF = value;
		}

		/**
		 * The count is kept as text and is not computed from any of the CAF lists.
		 */
		public String getCafCount() {
			return cafCount;
		}

		public void setCafCount(String cafCount) {
			this.cafCount = cafCount;
		}

		public String getVisibilityFlag() {
			return visibilityFlag;
		}

		public void setVisibilityFlag(String visibilityFlag) {
			this.visibilityFlag = visibilityFlag;
		}

		public ArrayList<AssignedCAFs> getAssignedCAFs() {
			return AssignedCAFs;
		}

		public void setAssignedCAFs(ArrayList<AssignedCAFs> assignedCAFs) {
			AssignedCAFs = assignedCAFs;
		}
	}

	/**
	 * The getter name repeats the Is prefix because the boolean field is itself called
	 * IsSuccessful.
	 */
	public boolean isIsSuccessful() {
		return IsSuccessful;
	}

	public void setIsSuccessful(boolean value) {
		this.IsSuccessful = value;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String value) {
		this.ErrorMessage = value;
	}

	/**
	 * Returns the live list. setPickupLocationOrders replaces it with the given reference, which
	 * may be null.
	 */
	public ArrayList<LocationWiseCAFDetails> getPickupLocationOrders() {
		return PickupLocationOrders;
	}

	public void setPickupLocationOrders(
			ArrayList<LocationWiseCAFDetails> pickupLocationOrders) {
		PickupLocationOrders = pickupLocationOrders;
	}

}
