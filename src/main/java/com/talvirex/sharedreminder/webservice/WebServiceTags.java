/*
 * Shared JSON key names used by the request builders and parsers. They are protected so
 * JsonParser, which extends this class, can use them without qualification.
 */
package com.talvirex.sharedreminder.webservice;

public class WebServiceTags {
	protected static final String TAG_OBJECT_ID = "objectId";
	/**
	 * Used together with TAG_CLASS_NAME to form the typed pointer objects in requests.
	 */
	protected static final String TAG_TYPE = "__type";
	protected static final String TAG_ACL = "ACL";
	protected static final String TAG_EMAIL = "email";
	protected static final String TAG_PRIMARY_EMAIL = "primaryEmail";
	protected static final String TAG_RESULTS = "results";
	protected static final String TAG_READ = "read";
	protected static final String TAG_WRITE = "write";
	protected static final String TAG_USER = "user";
	protected static final String TAG_CLASS_NAME = "className";
	protected static final String TAG_NAME = "name";
	protected static final String TAG_PHONE_NO = "phoneNo";
	/**
	 * The singular key is read as an object keyed by phone number, while TAG_RESULTS is read as an
	 * array.
	 */
	protected static final String TAG_RESULT = "result";
	protected static final String TAG_CREATED_AT = "createdAt";
	protected static final String TAG_UPDATED_AT = "updatedAt";
}
