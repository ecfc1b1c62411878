/*
 * Holds a user's lead profile as a JSONObject, so the lead is itself the JSON object that the rest
 * of the SDK can use. Each public setter maps one field to a fixed key constant and goes through
 * the private set helpers. Strings longer than 200 characters are cut to their first 200, and null
 * values are skipped. setCustomField follows the same rules for any key the caller supplies.
 * setEmail checks the address first and throws instead of storing one that fails. Calling a setter
 * again replaces the earlier value for that key, except when the new value is null: then the
 * earlier value stays.
 */
package com.dorderia;

import com.dorderia.errors.MktoException;

import dorderia.utils.MktoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this object to provide basic information about a user. String values
 * longer than 200 characters are truncated.
 */
public class DorderiaLead extends JSONObject {

	/** The Constant KEY_FIRST_NAME. */
	public static final String KEY_FIRST_NAME = "firstName";

	/** The Constant KEY_LAST_NAME. */
	public static final String KEY_LAST_NAME = "lastName";

	/** The Constant KEY_ADDRESS. */
	public static final String KEY_ADDRESS = "address";

	/** The Constant KEY_CITY. */
	public static final String KEY_CITY = "city";

	/** The Constant KEY_STATE. */
	public static final String KEY_STATE = "state";

	/** The Constant KEY_COUNTRY. */
	public static final String KEY_COUNTRY = "country";

	/** The Constant KEY_POSTAL_CODE. */
	public static final String KEY_POSTAL_CODE = "postalCode";

	/** The Constant KEY_GENDER. */
	public static final String KEY_GENDER = "gender";

	/** The Constant KEY_EMAIL. */
	public static final String KEY_EMAIL = "email";

	/** The Constant KEY_TWITTER. */
	public static final String KEY_TWITTER = "twitterId";

	/** The Constant KEY_FACEBOOK. */
	public static final String KEY_FACEBOOK = "facebookId";

	/** The Constant KEY_LINKEDIN. */
	public static final String KEY_LINKEDIN = "linkedinId";

	/** The Constant KEY_LEAD_SOURCE. */
	public static final String KEY_LEAD_SOURCE = "leadSource";

	/** The Constant KEY_BIRTHDAY. */
	public static final String KEY_BIRTHDAY = "dateOfBirth";

	/** The Constant KEY_FACEBOOK_PROFILE_URL. */
	public static final String KEY_FACEBOOK_PROFILE_URL = "facebookProfileURL";

	/** The Constant KEY_FACEBOOK_PROFILE_PIC. */
	public static final String KEY_FACEBOOK_PROFILE_PIC = "facebookPhotoURL";

	/**
	 * Set.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	private void set(String key, String value) {
		// The limit is strict: a 200-character value is kept whole, while a 250-character value
		// keeps indexes 0 to 199, exactly 200 characters.
		if (value != null && value.length() > 200) {

			value = value.substring(0, 200);

			// Truncation is logged but not reported to the caller, who only sees the shortened
			// value.
			MktoUtils.writeError("Truncating field " + key
					+ " to 200 characters");
		}

		try {
			// putOpt does nothing when the key or value is null, so a null string neither stores
			// nor removes an entry.
			putOpt(key, value);

		} catch (JSONException e) {
			// With a String value, putOpt has no non-finite number to reject, so this branch is
			// not reached from the string setters.
			MktoUtils.writeError("Value for Field " + key
					+ " is a non-finite number.");
		}
	}

	/**
	 * Sets the.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	private void set(String key, boolean value) {
		try {
			// Unlike putOpt, put with a boolean always stores the value, and a null key raises
			// JSONException.
			put(key, value);

		} catch (JSONException e) {
			// A failure is only logged; the object is left unchanged.
			MktoUtils.writeError("MktoLead - Key is null.");
		}
	}

	/**
	 * Set's a Custom field key for a lead. The key must be defined in Dorderia
	 * as a native or custom field. For example, if the customer part of a multi
	 * tenant application, then organization name could be setup as a custom
	 * field and it can in fact be set using this variant of the call. Values
	 * longer than 200 characters are truncated.
	 * 
	 * @param key
	 *            The Key to set in the user object. This can be a custom field
	 *            created in Dorderia.
	 * @param value
	 *            The Value for the key. A null value is ignored.
	 */
	public void setCustomField(String key, String value) {
		// Same 200-character cut as set(String, String), repeated here so that any custom key
		// follows the same rule.
		if (value != null && value.length() > 200) {

			value = value.substring(0, 200);

			MktoUtils.writeError("Truncating field " + key
					+ " to 200 characters");
		}

		try {
			// A null value leaves any existing entry for this key in place, as the Javadoc's
			// "ignored" describes.
			putOpt(key, value);

		} catch (JSONException e) {
			// The key comes from the caller, so a null key is skipped by putOpt rather than caught
			// here.
			MktoUtils.writeError("Value for Field " + key
					+ " is a non-finite number.");
		}
	}

	/**
	 * Sets the first name of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param firstName
	 *            The first name of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setFirstName(String firstName) {
		set(KEY_FIRST_NAME, firstName);
	}

	/**
	 * Sets the last name of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param lastName
	 *            The last name of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setLastName(String lastName) {
		set(KEY_LAST_NAME, lastName);
	}

	/**
	 * Sets the address of the Dorderia lead that will be created for this user.
	 * 
	 * @param address
	 *            The address of the lead that will be created for this user in
	 *            Dorderia.
	 */
	public void setAddress(String address) {
		set(KEY_ADDRESS, address);
	}

	/**
	 * Sets the city of the Dorderia lead that will be created for this user.
	 * 
	 * @param city
	 *            The city of the lead that will be created for this user in
	 *            Dorderia.
	 */
	public void setCity(String city) {
		set(KEY_CITY, city);
	}

	/**
	 * Sets the state of the Dorderia lead that will be created for this user.
	 * 
	 * @param state
	 *            The state of the lead that will be created for this user in
	 *            Dorderia.
	 */
	public void setState(String state) {
		set(KEY_STATE, state);
	}

	/**
	 * Sets the country of the Dorderia lead that will be created for this user.
	 * 
	 * @param country
	 *            The country of the lead that will be created for this user in
	 *            Dorderia.
	 */
	public void setCountry(String country) {
		set(KEY_COUNTRY, country);
	}

	/**
	 * Sets the postal code of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param postalCode
	 *            The postal code of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setPostalCode(String postalCode) {
		set(KEY_POSTAL_CODE, postalCode);
	}

	/**
	 * Sets the gender of the Dorderia lead that will be created for this user.
	 * 
	 * @param gender
	 *            The gender of the lead that will be created for this user in
	 *            Dorderia.
	 */
	public void setGender(String gender) {
		set(KEY_GENDER, gender);
	}

	/**
	 * Sets the email of the Dorderia lead that will be created for this user.
	 * 
	 * @param email
	 *            The email of the lead that will be created for this user in
	 *            Dorderia.
	 * @throws MktoException
	 *             if the email address is invalid
	 */
	public void setEmail(String email) throws MktoException {
		// The address is checked before anything is written, so an invalid email leaves any
		// earlier stored email unchanged and throws MktoException.
		if (MktoUtils.isValidEmail(email))
			set(KEY_EMAIL, email);
		else
			throw new MktoException("Invalid email address");
	}

	/**
	 * Sets the twitter ID of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param twitterId
	 *            The twitter ID of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setTwitterId(String twitterId) {
		set(KEY_TWITTER, twitterId);
	}

	/**
	 * Sets the facebook ID of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param facebookId
	 *            The facebook ID of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setFacebookId(String facebookId) {
		set(KEY_FACEBOOK, facebookId);
	}

	/**
	 * Sets the linkedin ID of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param linkedinId
	 *            The linkedin ID of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setLinkedinId(String linkedinId) {
		set(KEY_LINKEDIN, linkedinId);
	}

	/**
	 * Sets the lead source of the Dorderia lead that will be created for this
	 * user.
	 * 
	 * @param leadSource
	 *            The lead source of the lead that will be created for this user
	 *            in Dorderia.
	 */
	public void setLeadSource(String leadSource) {
		set(KEY_LEAD_SOURCE, leadSource);
	}

	/**
	 * set's the BirthDay of the Dorderia lead that will be created for this user
	 * 
	 * @param birthday
	 *            The BirthDay of the lead that will be created for the user in
	 *            Dorderia.
	 */
	public void setBirthDay(String birthday) {
		set(KEY_BIRTHDAY, birthday);
	}

	/**
	 * Sets the facebook profile url of the Dorderia lead that will be created
	 * for this user.
	 * 
	 * @param url
	 *            The Facebook Profile Url of the lead that will be created for
	 *            this user in Dorderia.
	 */
	public void setFacebookProfileURL(String url) {
		set(KEY_FACEBOOK_PROFILE_URL, url);
	}

	/**
	 * Sets the facebook profile image url of the Dorderia lead that will be
	 * created for this user.
	 * 
	 * @param url
	 *            The Facebook Profile Image Url of the lead that will be
	 *            created for this user in Dorderia.
	 */
	public void setFacebookProfilePicURL(String url) {
		set(KEY_FACEBOOK_PROFILE_PIC, url);
	}

}
