/*
 * Builds JSON request bodies for the backend and parses its JSON replies into model objects.
 * Request builders make query constraints such as {"field":{"$in":[...]}}, typed pointer objects,
 * and batch bodies whose "requests" array holds method/path entries. Parsers read a "results"
 * array or a "result" object and fill model fields only for keys that are present. Most methods
 * catch JSON errors and return whatever they built or parsed so far. parseLoginResponse, the one
 * method that writes state, saves the user id and phone to AppSharedPreference.
 */
package com.talvirex.sharedreminder.webservice;

import android.util.Log;

import com.talvirex.sharedreminder.data.AlertMessage;
import com.talvirex.sharedreminder.data.CountryCodeDetail;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.User;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser extends WebServiceTags {
	
	/**
	 * Needs a top-level JSON array, or the JSONArray constructor throws to the caller. Each
	 * element becomes one CountryCodeDetail, in array order, with only the present keys set.
	 * "Currancy" fills the name and "Flag" fills abbr.
	 */
	public static ArrayList<CountryCodeDetail> getCountryCodeResponse(String json) throws JSONException{
		
		ArrayList<CountryCodeDetail> arrCountryCodeDetails = new ArrayList<CountryCodeDetail>();
		JSONArray   responseArray = new JSONArray(json);
		for (int i = 0; i < responseArray.length(); i++) {
			JSONObject response = responseArray.getJSONObject(i);
			CountryCodeDetail countrycode = new CountryCodeDetail();
			if(response.has("CountryCode") ){
				countrycode.setPhonecode(response.getString("CountryCode"));
			}
			if(response.has("Currancy") ){
				countrycode.setName(response.getString("Currancy"));
			}
			if(response.has("Acode") ){
				countrycode.setCode(response.getString("Acode"));
			}
			if(response.has("Flag")){
				countrycode.setAbbr(response.getString("Flag"));
			}
			if(response.has("FlagURL")){
				countrycode.setFlag_url(response.getString("FlagURL"));
			}
			if(response.has("Entity")){
				countrycode.setEntity(response.getString("Entity"));
			}
			
			arrCountryCodeDetails.add(countrycode);
		}
		return arrCountryCodeDetails;
		
	}
	
	/**
	 * Each id is saved only when its key is present. A reply without "phoneNo" leaves the
	 * previously stored phone number in place.
	 */
	public static void parseLoginResponse(JSONObject jsonResponse) throws Exception{
		
		if(jsonResponse.has(WebServiceTags.TAG_OBJECT_ID)){
			String objectId = jsonResponse.getString(WebServiceTags.TAG_OBJECT_ID);
			AppSharedPreference.setStringSharedPreference(AppSharedPreference.OBJECT_ID, jsonResponse.getString(WebServiceTags.TAG_OBJECT_ID));
		}
		if(jsonResponse.has(WebServiceTags.TAG_PHONE_NO)){
			String phoneNo = jsonResponse.getString(WebServiceTags.TAG_PHONE_NO);
			AppSharedPreference.setStringSharedPreference(AppSharedPreference.PHONE_NO, jsonResponse.getString(WebServiceTags.TAG_PHONE_NO));
		}
		
		
	}
	
	/**
	 * Produces {"objectId": id}. A failure is swallowed, and the object is returned anyway.
	 */
	public static JSONObject getMyProfileRequest(String userObjectId){
		JSONObject jsonUserObject = new JSONObject();
		try{
			jsonUserObject.put(TAG_OBJECT_ID, userObjectId);
			Log.e("Profile", "My Profile Request===> "+jsonUserObject.toString());
		}catch(Exception e){
			
		}
		return jsonUserObject;
	}

	/**
	 * Example: ["111","222"] gives {"phoneNo":{"$in":["111","222"]}}. An empty list gives an $in
	 * with an empty array.
	 */
	public static JSONObject getProfileRequest(List<String> mPhoneNoList){
		JSONObject phoneNoJsonObj = new JSONObject();
		try{
			JSONArray numJsonArray = new JSONArray();
			JSONObject inJsonObj = new JSONObject();
			for(int i = 0; i < mPhoneNoList.size(); i++){
		     		numJsonArray.put(mPhoneNoList.get(i));
			}
			inJsonObj.put("$in", numJsonArray);
			phoneNoJsonObj.put(WebServiceTags.TAG_PHONE_NO, inJsonObj);
		}catch (Exception e) {
			
		}
		return phoneNoJsonObj;
	}

	/**
	 * Unlike getProfileRequest, the numbers go in a plain "phoneList" array with no $in wrapper.
	 */
	public static JSONObject getPhoneListProfileRequest(List<String> mPhoneNoList){
		JSONObject phoneNoJsonObj = new JSONObject();
		try{
			JSONArray numJsonArray = new JSONArray();
			for(int i = 0; i < mPhoneNoList.size(); i++){
		     	numJsonArray.put(mPhoneNoList.get(i));
			}
			phoneNoJsonObj.put("phoneList", numJsonArray);
		}catch (Exception e) {
			
		}
		return phoneNoJsonObj;
	}

	/**
	 * Only a top-level object with a "results" array yields users, one per element in order. A
	 * top-level array or an object without "results" gives an empty list. Malformed JSON is
	 * logged, and the users parsed before the error are returned.
	 */
	public static List<User> parseProfileResponse(String response){
		List<User> mUserList = new ArrayList<User>();
		try {
			 Object json = new JSONTokener(response).nextValue();
			 if (json instanceof JSONObject){
				 JSONObject jsonObject = ((JSONObject)json);
				 if(jsonObject.has(TAG_RESULTS)){
					JSONArray resultJsonArray = jsonObject.getJSONArray(TAG_RESULTS);
					for(int i=0;i < resultJsonArray.length();i++){
						User mUser = new User();
						JSONObject jsonObj = resultJsonArray.getJSONObject(i);
						if(jsonObj.has(TAG_OBJECT_ID)){
							mUser.objectId = jsonObj.getString(TAG_OBJECT_ID);
						}
						if(jsonObj.has(TAG_PHONE_NO)){
							mUser.phoneNumber = jsonObj.getString(TAG_PHONE_NO);
						}
						if(jsonObj.has(TAG_EMAIL)){
							mUser.email = jsonObj.getString(TAG_EMAIL);
						}
						if (jsonObj.has(TAG_CREATED_AT)) {
							mUser.createdAt = jsonObj.getString(TAG_CREATED_AT);
						}
						mUserList.add(mUser);
					}
				}
			}else if(json instanceof JSONArray){
				JSONArray array = ((JSONArray)json);
			} 
		} catch (JSONException e) {
			e.printStackTrace();							
		}
		return mUserList;
	}

	/**
	 * The "result" object is keyed by phone number, and the loop walks the caller's list rather
	 * than the reply. Output order therefore follows mPhoneNoList, a number missing from the reply
	 * is skipped, and a repeated number yields repeated users. Example: asking for ["111","222"]
	 * when the reply has only "222" gives one User.
	 */
	public static List<User> parseProfileByPhoneResponse(String response, List<String> mPhoneNoList){
		List<User> mUserList = new ArrayList<User>();
		try {
			 Object json = new JSONTokener(response).nextValue();
			 if (json instanceof JSONObject){
				 JSONObject jsonObject = ((JSONObject)json);
				 if(jsonObject.has(TAG_RESULT)){
					JSONObject resultObject = jsonObject.getJSONObject(TAG_RESULT);
					for(int i=0;i < mPhoneNoList.size(); i++){
						User mUser = new User();
						String tagPhoneNo = mPhoneNoList.get(i);
						if(tagPhoneNo!=null && resultObject.has(tagPhoneNo)){
							JSONObject jsonObj = resultObject.getJSONObject(tagPhoneNo);
							if(jsonObj.has(TAG_OBJECT_ID)){
								mUser.objectId = jsonObj.getString(TAG_OBJECT_ID);
							}
							if(jsonObj.has(TAG_PHONE_NO)){
								// Stores the requested key rather than the server's value. This
								// happens only when the record has a phoneNo field.
								mUser.phoneNumber = tagPhoneNo;
							}
							if(jsonObj.has(TAG_EMAIL)){
								mUser.email = jsonObj.getString(TAG_EMAIL);
							}
							if(jsonObj.has(TAG_PRIMARY_EMAIL)){
								mUser.primaryId = jsonObj.getString(TAG_PRIMARY_EMAIL);
							}
							if (jsonObj.has(TAG_CREATED_AT)) {
								mUser.createdAt = jsonObj.getString(TAG_CREATED_AT);
							}
							mUserList.add(mUser);
						}
					}
				}
			}else if(json instanceof JSONArray){
				JSONArray array = ((JSONArray)json);
			} 
		} catch (JSONException e) {
			e.printStackTrace();							
		}
		return mUserList;
	}

	/**
	 * numberOfContacts is put as a number, not a string.
	 */
	public static JSONObject getAddGroupRequest(Group mGroup){
		JSONObject mainJsonObject = new JSONObject();
		try{
			mainJsonObject.put("groupName", mGroup.grpName);
			mainJsonObject.put("groupDescription", mGroup.grpDesc);
			mainJsonObject.put("numberOfContacts", mGroup.numberOfContacts);
			Log.e("Create Object ", "request create group : "+mainJsonObject.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
		return mainJsonObject;
	}

	/**
	 * Batch body with one POST per member, in list order. Example: two members give a "requests"
	 * array of two entries, each with a body from getAddMemberRequest.
	 */
	public static JSONObject getAddMemberGroupRequest(List<GroupMember> groupMemberList){
		JSONObject jsonMainObject = new JSONObject();
		JSONArray jsonReqArray = new JSONArray();
		try{
			for(int i = 0; i < groupMemberList.size(); i++){
				JSONObject jsonReqObj = new JSONObject();
				jsonReqObj.put("method", "POST");
				jsonReqObj.put("path", "/1/classes/GroupMember");
				jsonReqObj.put("body", getAddMemberRequest(groupMemberList.get(i)));
				jsonReqArray.put(jsonReqObj);
			}
			jsonMainObject.put("requests", jsonReqArray);
		}catch(JSONException e){
			
		}
		return jsonMainObject;
	}
	
	/**
	 * Links the member through two typed pointers, group_id to a Group and contact_id to a _User,
	 * and copies the phone number. Android's JSONObject.put drops a key whose value is null, so a
	 * null id leaves that pointer without objectId.
	 */
	public static JSONObject getAddMemberRequest(GroupMember mGroupMember){
		JSONObject mainJsonObject = new JSONObject();
		try{
			JSONObject group = new JSONObject();
			group.put(TAG_TYPE, "Pointer");
			group.put(TAG_CLASS_NAME, "Group");
			group.put(TAG_OBJECT_ID, mGroupMember.groupId);
			mainJsonObject.put("group_id", group);
			
			JSONObject contact = new JSONObject();
			contact.put(TAG_TYPE, "Pointer");
			contact.put(TAG_CLASS_NAME, "_User");
			contact.put(TAG_OBJECT_ID, mGroupMember.contactId);
			mainJsonObject.put("contact_id", contact);

			mainJsonObject.put(TAG_PHONE_NO, mGroupMember.phnNumber);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return mainJsonObject;
	}

	/**
	 * One DELETE per member, addressed by appending its objectId to the path.
	 */
	public static JSONObject getDeleteExistingMemberRequest(List<GroupMember> groupMemberList){
		JSONObject jsonMainObject = new JSONObject();
		JSONArray jsonReqArray = new JSONArray();
		try{
			for(int i = 0; i < groupMemberList.size(); i++){
				JSONObject jsonReqObj = new JSONObject();
				jsonReqObj.put("method", "DELETE");
				jsonReqObj.put("path", "/1/classes/GroupMember/"+groupMemberList.get(i).objectId);
				Log.e("JsonParser", "delete group request : "+groupMemberList.get(i).objectId);
				jsonReqArray.put(jsonReqObj);
			}
			jsonMainObject.put("requests", jsonReqArray);
		}catch(JSONException e){
			
		}
		return jsonMainObject;
	}

	/**
	 * Same batch shape as the member delete, but it targets Group records by their objectId.
	 */
	public static JSONObject getDeleteGroupRequest(List<Group> groupList){
		JSONObject jsonMainObject = new JSONObject();
		JSONArray jsonReqArray = new JSONArray();
		try{
			for(int i = 0; i < groupList.size(); i++){
				JSONObject jsonReqObj = new JSONObject();
				jsonReqObj.put("method", "DELETE");
				jsonReqObj.put("path", "/1/classes/Group/"+groupList.get(i).objectId);
				Log.e("JsonParser", "delete selected group request : "+groupList.get(i).objectId);
				jsonReqArray.put(jsonReqObj);
			}
			jsonMainObject.put("requests", jsonReqArray);
		}catch(JSONException e){
			
		}
		return jsonMainObject;
	}

	/**
	 * A single-number form of the $in phone query, e.g. "111" gives {"phoneNo":{"$in":["111"]}}.
	 */
	public static JSONObject getMyPhoneQueryRequest(String mPhoneNo){
		JSONObject phoneNoJsonObj = new JSONObject();
		try{
			JSONArray numJsonArray = new JSONArray();
			JSONObject inJsonObj = new JSONObject();
			numJsonArray.put(mPhoneNo);
			inJsonObj.put("$in", numJsonArray);
			phoneNoJsonObj.put(WebServiceTags.TAG_PHONE_NO, inJsonObj);
		}catch(Exception e){
			
		}
		return phoneNoJsonObj;
	}

	/**
	 * Matches group_id against Group pointers built from each member's groupId. Repeated group ids
	 * are not removed.
	 */
	public static JSONObject getGroupIdRequest(List<GroupMember> mGroupMemberIdList){
		JSONObject phoneNoJsonObj = new JSONObject();
		try{
			JSONArray pointerJsonArray = new JSONArray();
			JSONObject inJsonObj = new JSONObject();
			for(int i = 0; i < mGroupMemberIdList.size(); i++){
				JSONObject groupObj = new JSONObject();
				groupObj.put(TAG_TYPE, "Pointer");
				groupObj.put(TAG_CLASS_NAME, "Group");
				groupObj.put(TAG_OBJECT_ID, mGroupMemberIdList.get(i).groupId);
		     	pointerJsonArray.put(groupObj);
			}
			inJsonObj.put("$in", pointerJsonArray);
			phoneNoJsonObj.put("group_id", inJsonObj);
			Log.e("Profile", "GroupId Request===> "+phoneNoJsonObj.toString());
		}catch(Exception e){
			
		}
		return phoneNoJsonObj;
	}

	/**
	 * A reply without "results" throws inside the try, so it returns an empty list. A later
	 * failure returns the members parsed so far. group_id and contact_id are nested pointer
	 * objects, and only their objectId is kept.
	 */
	public static List<GroupMember> parseJsonGroupMemberResponse(JSONObject jsonResponse){
		List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
		try{
			JSONArray jsonResultArray = jsonResponse.getJSONArray(TAG_RESULTS);
			for(int i=0; i < jsonResultArray.length(); i++){
				GroupMember mGroupMember = new GroupMember();
				JSONObject jsonObj = jsonResultArray.getJSONObject(i);
				if(jsonObj.has(WebServiceTags.TAG_PHONE_NO)){
					mGroupMember.phnNumber = jsonObj.getString(WebServiceTags.TAG_PHONE_NO);
				}
				if(jsonObj.has("group_id")){
					JSONObject group = jsonObj.getJSONObject("group_id");
					if(group.has(WebServiceTags.TAG_OBJECT_ID)){
						mGroupMember.groupId = group.getString(WebServiceTags.TAG_OBJECT_ID);
					}
				}
				if(jsonObj.has("contact_id")){
					JSONObject contact = jsonObj.getJSONObject("contact_id");
					if(contact.has(WebServiceTags.TAG_OBJECT_ID)){
						mGroupMember.contactId = contact.getString(WebServiceTags.TAG_OBJECT_ID);
					}
				}
				if(jsonObj.has(WebServiceTags.TAG_OBJECT_ID)){
					mGroupMember.objectId = jsonObj.getString(TAG_OBJECT_ID);
				}
				mGroupMemberList.add(mGroupMember);
			}
		}catch(JSONException e){
			
		}
		return mGroupMemberList;
	}

	/**
	 * Query that matches any record whose objectId is in the list.
	 */
	public static JSONObject getAllGroupRequest(List<String> objectIdList){
		JSONObject groupJsonObj = new JSONObject();
		try{
			JSONArray objIdJsonArray = new JSONArray();
			JSONObject inJsonObj = new JSONObject();
			for(int i = 0; i < objectIdList.size(); i++){
				objIdJsonArray.put(objectIdList.get(i));
			}
			inJsonObj.put("$in", objIdJsonArray);
			groupJsonObj.put(WebServiceTags.TAG_OBJECT_ID, inJsonObj);
		}catch(Exception e){
			
		}
		return groupJsonObj;
	}	
	
	/**
	 * A missing "results" key gives an empty list. Android's getInt also accepts a numeric string
	 * for numberOfContacts. A parse failure partway through returns the groups read so far.
	 */
	public static List<Group> parseGroupListResponse(JSONObject jsonResponse){
		List<Group> mGroupList = new ArrayList<Group>();
		try{
			if(jsonResponse.has(WebServiceTags.TAG_RESULTS)){
				JSONArray resultJsonArray = jsonResponse.getJSONArray(TAG_RESULTS);
				for(int i = 0 ; i< resultJsonArray.length() ; i++){
					JSONObject jsonObj = resultJsonArray.getJSONObject(i);
					Group mGroup = new Group();
					if(jsonObj.has("groupDescription")){
						mGroup.grpDesc = jsonObj.getString("groupDescription");
					} 
					if(jsonObj.has("admin_id")){
						JSONObject admin = jsonObj.getJSONObject("admin_id");
						if(admin.has(WebServiceTags.TAG_OBJECT_ID)){
							mGroup.adminId = admin.getString(WebServiceTags.TAG_OBJECT_ID);	
						}
					}
					if(jsonObj.has("groupName")){
						mGroup.grpName = jsonObj.getString("groupName");	
					}
					if(jsonObj.has(WebServiceTags.TAG_CREATED_AT)){
						mGroup.createdAt = jsonObj.getString(WebServiceTags.TAG_CREATED_AT);	
					}
					if(jsonObj.has("numberOfContacts")){
						mGroup.numberOfContacts = jsonObj.getInt("numberOfContacts");	
					}
					
					if(jsonObj.has(WebServiceTags.TAG_OBJECT_ID)){
						mGroup.objectId = jsonObj.getString(WebServiceTags.TAG_OBJECT_ID);	
					}
					mGroupList.add(mGroup);
				}
			}
		}catch(JSONException e){
			
		}
		return mGroupList;
	}

	/**
	 * Matches alerts whose "to" field is any of the given user ids.
	 */
	public static JSONObject getAlertListRequest(List<String> userIdList){
		JSONObject groupJsonObj = new JSONObject();
		try{
			JSONArray objIdJsonArray = new JSONArray();
			JSONObject inJsonObj = new JSONObject();
			for(int i = 0; i < userIdList.size(); i++){
				objIdJsonArray.put(userIdList.get(i));
			}
			inJsonObj.put("$in", objIdJsonArray);
			groupJsonObj.put("to", inJsonObj);
		}catch(Exception e){
			
		}
		return groupJsonObj;
	}
		
	/**
	 * The catch takes any exception, not only JSON errors, so any failure stops the loop and
	 * returns the alerts collected so far. "fromPh" and "fromPhoneNo" go to two different fields.
	 */
	public static List<AlertMessage> parseAlertListResponse(JSONObject jsonResponse){
		List<AlertMessage> mAlertList = new ArrayList<AlertMessage>();
		try{
			if(jsonResponse.has("results")){
				JSONArray resultJsonArray = jsonResponse.getJSONArray(TAG_RESULTS);
				for(int i = 0; i< resultJsonArray.length(); i++){
					JSONObject jsonObj = resultJsonArray.getJSONObject(i);
					AlertMessage alertMessage = new AlertMessage();		
					if(jsonObj.has("objectId")){
						alertMessage.objectID = jsonObj.getString("objectId");	
					}
					if(jsonObj.has("fromPh")){
						alertMessage.fromPh = jsonObj.getString("fromPh");	
					}
					if(jsonObj.has("title")){
						alertMessage.alertTitle = jsonObj.getString("title");	
					}
					if(jsonObj.has("message")){
						alertMessage.alertMessage = jsonObj.getString("message");	
					}
					if(jsonObj.has("scheduleInterval")){
						alertMessage.scheduleInterval = jsonObj.getString("scheduleInterval");	
					}
					if(jsonObj.has("fromPhoneNo")){
						alertMessage.phoneNumber = jsonObj.getString("fromPhoneNo");					
					}
					// alertID falls back to the record's objectId. Example:
					// {"objectId":"a1","alertId":""} gives alertID "a1", while "alertId":"b2"
					// keeps "b2".
					if(jsonObj.has("alertId")){
						String alertId = jsonObj.getString("alertId");
						if(alertId == null || alertId.equals("")) {
							alertMessage.alertID = alertMessage.objectID;
						} else {
							alertMessage.alertID = alertId;						
						}
					} else {
						// Without an "alertId" key, the fallback applies only when the
						// AlertMessage's initial alertID equals "".
						if(alertMessage.alertID.equals("")) 
							alertMessage.alertID = alertMessage.objectID;
					}
					mAlertList.add(alertMessage);
				}
			}
		}catch(Exception e){
			
		}
		return mAlertList;
	}

	/**
	 * Body is {"username": name}.
	 */
	public static JSONObject getForgotPasswordRequest(String userName){
		JSONObject mainJsonObject = new JSONObject();
		try{
			mainJsonObject.put("username", userName);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return mainJsonObject;
	}

	/**
	 * The body is empty, so the reply is not read.
	 */
	public static void resetPasswordResponse(JSONObject jsonResponse){
	
	}

}
