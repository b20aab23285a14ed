/*
 * Builds the JSON envelopes the app sends to its reminder server and turns the server's JSON
 * replies into groups, members, contacts and alerts. Most requests get a header with a fixed
 * version, a transaction name and, when one is stored, the session token, plus a reqData object.
 * The token and the caller's object id come from AppSharedPreference, where the signup and login
 * parsers store them, so one of those must succeed before later requests carry credentials. Most
 * parsers hand the top-level result object to parseResult and read responseData only when its
 * status is true. Failures are caught inside each method and come back as null, a partly filled
 * object or a short list, depending on the method.
 */
package com.talvirex.sharedreminder.util;

import android.content.Context;
import android.util.Log;

import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.data.AlertMessage;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.GroupDetails;
import com.talvirex.sharedreminder.model.Result;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.model.User;
import com.talvirex.sharedreminder.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static apart from parseGetMemberOfEachGroup, which is an instance method and so
 * needs a JsonManager object. No field changes after class loading, so the only state that
 * outlives a call is what goes through AppSharedPreference, User.instance() and AppVariables.
 */
public class JsonManager {

    //Private Variables
    private static final String TAG = "###JsonManager";
    /**
     * These key names are the wire contract with the server. The same constant is often used both
     * to write a request and to look up a reply field, so renaming a value changes both sides at
     * once.
     */
    private static final String HEADER = "header";
    private static final String RESULT = "result";
    private static final String STATUS = "status";
    /**
     * MESSAGE has three roles: the result's status message, each error entry's message, and an
     * alert's body text in requests and replies.
     */
    private static final String MESSAGE = "message";
    private static final String ERRORS = "errors";
    private static final String ERROR_CODE = "code";
    /**
     * RESPONSE_DATA is read as a sibling of RESULT at the top of each reply, not inside the result
     * object.
     */
    private static final String RESPONSE_DATA = "responseData";
    /**
     * This names the JSON key only; the signed-in user's id is stored under
     * AppSharedPreference.OBJECT_ID, a separate constant.
     */
    private static final String OBJECT_ID = "object_id";
    private static final String USER_NAME = "username";
    private static final String PHN_NUMBER = "phnnum";
    private static final String COUNTRY_CODE = "countrycode";
    private static final String COUNTRY_NAME = "countryname";
    private static final String EMAIL = "email";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";
    private static final String ALERT_ID = "alert_id";
    private static final String FROM_ID = "from_id";
    private static final String TO_ID = "to_id";
    private static final String TITLE = "title";
    private static final String SCHEDULE_DATE = "scheduleDate";
    private static final String USER_GROUPS = "user_groups";
    private static final String GROUP_DESC = "grp_desc";
    private static final String GROUP_NAME = "grp_name";
    /**
     * Filled from the stored user id in the add-group, add-contacts, get-alerts and get-contacts
     * requests, and read back as a group's admin in parseGetGroupResponse.
     */
    private static final String ADMIN_ID = "admin_id";
    /**
     * TOKEN doubles as the preference key. The signup and login parsers store the session token
     * under it, and the request builders read it back from there for the header.
     */
    private static final String TOKEN = "token";
    /**
     * The value sent under this key is fixed at "0.1" in createHeader.
     */
    private static final String VERSION = "version";
    private static final String TX_NAME = "txname";
    private static final String PROFILE_DETAILS = "profile_details";
    /**
     * Despite its name, every parser here reads this key as a JSON array (member ids, contact
     * objects, alert ids or phone strings), never as a number.
     */
    private static final String SUCCESS_COUNT = "success_cnt";
    private static final String ALERT_DETAILS = "alert_details";
    private static final String REQ_DATA = "reqData";
    /**
     * Names the device push-token field. It is sent at signup and in the updateFcm request, and it
     * is read back for each group member.
     */
    private static final String FCM_TOKEN = "deviceFcmToken";
    /**
     * Holds a single id in the update-group and add/delete-member requests but an array of ids in
     * createGetMembersOfEachGroup. Delete-group requests and group replies use the separate
     * literal "group_id".
     */
    private static final String GROUP_ID = "grp_id";
    private static final String CONTACT_ID = "contact_id";
    /**
     * Sent alone in reqData by createGetAlertRequest to name one alert.
     */
    private static final String ALERT_OBJ_ID = "alert_obj_id";
    /**
     * Written into signup and login requests, and copied from member details by the member parsers
     * when the reply includes it.
     */
    private static final String PASSWORD = "password";
    /**
     * This key is read in two shapes: as an array of arrays in parseGroupDetails and
     * parseResponseForMembersOfAllGroups, and as an array of objects in parseGetMemberOfEachGroup.
     */
    private static final String GRP_DETAILS = "grp_details";
    private static final String PHONE_LIST = "phonelist";
    private static final String CONTACT_NUM = "contact_num";
    /**
     * Carries the id of a newly added group; parseAddGroupResponse moves it into
     * ServerResult.message.
     */
    private static final String GRP_OBJECT_ID = "grp_object_id";

    /**
     * Builds the header that the request builders share. txName tells the server which operation
     * reqData belongs to. Signup and login pass null as the token, so their headers carry no token
     * key.
     */
    private static JSONObject createHeader(String txName, String token){
        JSONObject header = new JSONObject();
        try {
            header.put(VERSION,"0.1");
            header.put(TX_NAME,txName);

            // An empty stored token is treated like a missing one, so a header is never sent with
            // token set to "".
            if(token != null && !token.isEmpty()){
                header.put(TOKEN,token);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the header comes back with whatever keys were
            // already set.
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Reads version, txname and token from a header and discards the values. JSONObject.get throws
     * for a missing key, so the only visible effect is a printed stack trace, and a missing key
     * stops the keys after it from being read.
     */
    private static void parseHeader(JSONObject header){
        try {
            //Get Version
            header.get(VERSION);

            //Get Tx Name
            header.get(TX_NAME);

            //GetToken
            header.get(TOKEN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the reply's result object into a ServerResult, or null when a required key is missing
     * or has the wrong type. status and message are required on both paths, and a failure also
     * needs an errors array, which may be empty. Only the first error is kept:
     * {"status":false,"message":"m","errors":[{"code":7,"message":"e"},{"code":9,"message":"f"}]}
     * gives status false, message "m", error.code 7 and errorMessage "e". Every caller returns
     * null when this returns null.
     */
    private static ServerResult parseResult(JSONObject jsonObject){
        ServerResult result = null;
        JSONObject jsonError = null;

        try{
            result = new ServerResult();
            //Get Status
            boolean status = jsonObject.getBoolean(STATUS);
            // On the failure path the first error's code is read with getInt and its message with
            // getString. If either is missing, control goes to the catch, so the whole result
            // becomes null instead of a result without an error.
            if(!status){
                result.status = false;
                //Get Message
                result.message = (String)jsonObject.get(MESSAGE);
                //Get Errors
                JSONArray errors = (JSONArray)jsonObject.get(ERRORS);
                //Use the first error if there is one
                if(errors != null && errors.length() != 0){
                    //Get Json Error Object
                    jsonError = (JSONObject)errors.get(0);
                    // Fully qualified because an unqualified Error would resolve to
                    // java.lang.Error, which Java imports into every file.
                    com.talvirex.sharedreminder.model.Error error = new com.talvirex.sharedreminder.model.Error();
                    //Get Code
                    error.code = jsonError.getInt(ERROR_CODE);
                    //Get Message
                    error.errorMessage = jsonError.getString(MESSAGE);

                    // When errors is empty this assignment is skipped, so callers should check
                    // status before relying on error.
                    result.error = error;
                }
            }
            else{
                // A success still needs a message key; without it the catch turns the whole reply
                // into null even though status was true.
                result.status = true;

                //Get Message
                String message = (String)jsonObject.get(MESSAGE);

                result.message = message;
                // Cleared explicitly so that a success never carries an error object.
                result.error = null;
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            // Discards the partly filled result so callers see a single failure value, null.
            result = null;
        }

        return result;
    }

    /*Signup Json Request and Response*********************************************************************************************************************************/
    public static JSONObject createSignUpRequest(String userName, String countryName, String phnNum,
                                                 String email, String password, String token){
        // The header has no token because none exists yet. reqData carries country name, phone
        // number, email, push token and password. Unlike most builders, a JSONException makes this
        // method return null instead of a partial object, so callers must check for null before
        // sending.
        JSONObject signUp = new JSONObject();
        try {
            signUp.put(HEADER, createHeader("signup",null));

            JSONObject reqData = new JSONObject();
            reqData.put(COUNTRY_NAME,countryName);
            reqData.put(PHN_NUMBER,phnNum);
            reqData.put(EMAIL,email);
            // The push token travels with signup, so the server has it from the account's first
            // request.
            reqData.put(FCM_TOKEN,token);
            reqData.put(PASSWORD,password);

            signUp.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
            signUp = null;
        }

        return signUp;
    }

    /**
     * Parses the signup reply and, on success, stores the returned session token and user id for
     * later requests. Returns null when the reply has no result key or parseResult fails;
     * otherwise it returns the ServerResult whether or not anything was stored. Both values are
     * read before either is stored, so a responseData missing token or object_id throws into the
     * catch and stores nothing, yet the success result is still returned.
     */
    public static ServerResult parseSignUpResponse(Context context, JSONObject signupResponse){
        JSONObject jsonObject = null;
        JSONObject jsonResponseData = null;
        String objectId = null;
        String token = null;
        ServerResult serverResult = null;

        try {
            //GET RESULT OBJECT
            if(signupResponse.has(RESULT)) {
                jsonObject = (JSONObject) signupResponse.get(RESULT);

                serverResult = parseResult(jsonObject);
                if (serverResult == null) {
                    return null;
                }

                //If Request Success then get Response Data
                if (serverResult.status) {
                    //GET RESPONSE DATA OBJECT
                    if (signupResponse.has(RESPONSE_DATA)) {
                        jsonResponseData = (JSONObject) signupResponse.get(RESPONSE_DATA);

                        //GET TOKEN
                        token = jsonResponseData.getString(TOKEN);

                        //GET OBJECT ID
                        objectId = jsonResponseData.getString(OBJECT_ID);

                        if (objectId != null) {
                            // The id stored here is what later builders send as object_id or
                            // admin_id.
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.OBJECT_ID, objectId);
                        }

                        if (token != null) {
                            // Stored under the TOKEN key, where createHeader's callers read it
                            // back.
                            AppSharedPreference.setStringSharedPreference(TOKEN, token);
                        }

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return serverResult;
    }
    /******************************************************************************************************************************************************************/
    /*Login Json Request and Response*********************************************************************************************************************************/
    public static JSONObject createLoginRequest(String username, String password){
        // Sends username and password with no token in the header, and returns null instead of a
        // partial object when building fails.
        JSONObject login = new JSONObject();
        try {
            login.put(HEADER,createHeader("login",null));
            JSONObject reqData = new JSONObject();
            reqData.put(USER_NAME,username);
            reqData.put(PASSWORD,password);

            login.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
            login = null;
        }

        return login;
    }

    /**
     * Follows the same flow as parseSignUpResponse. On a successful reply with responseData it
     * reads token and then object_id, and stores them only when both are present. It returns null
     * when the result key is missing or unreadable. A later login overwrites both stored values,
     * so the latest successful login decides which account later requests act for.
     */
    public static ServerResult parseLoginResponse(Context context, JSONObject loginResponse){
        JSONObject jsonObject = null;
        JSONObject jsonResponseData = null;
        String objectId = null;
        ServerResult serverResult = null;
        String token = null;
        try {
            //GET RESULT OBJECT
            if(loginResponse.has(RESULT)) {
                jsonObject = (JSONObject) loginResponse.get(RESULT);

                // A null here means the result object lacked a required key, so nothing is stored
                // and the caller gets null.
                serverResult = parseResult(jsonObject);
                if(serverResult == null){
                    return null;
                }

                //If Request Success then get Response Data
                if(serverResult.status) {
                    //GET RESPONSE DATA OBJECT
                    if (loginResponse.has(RESPONSE_DATA)) {
                        jsonResponseData = (JSONObject) loginResponse.get(RESPONSE_DATA);

                        //GET TOKEN
                        token = jsonResponseData.getString(TOKEN);

                        //GET OBJECT ID
                        objectId = jsonResponseData.getString(OBJECT_ID);

                        if (objectId != null) {
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.OBJECT_ID, objectId);
                        }

                        if (token != null) {
                            AppSharedPreference.setStringSharedPreference(TOKEN, token);
                            Log.d("###Token", "Object Id: " + objectId);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return serverResult;
    }
    /******************************************************************************************************************************************************************/
    /*Create Add Group Json Request and Response*********************************************************************************************************************************/

    //Update Group
    public static JSONObject createUpdateGroupRequest(Group group){
        // Builds the updateGrp request for an existing group: its groupId goes under grp_id
        // together with the new name and description. A JSONException is printed and the partly
        // built object is still returned, so a failed build cannot be told apart by a null check.
        JSONObject addGroup = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            addGroup.put(HEADER,createHeader("updateGrp",token));
            JSONObject reqData = new JSONObject();

            reqData.put(GROUP_ID,group.groupId);
            reqData.put(GROUP_NAME,group.grpName);
            reqData.put(GROUP_DESC,group.grpDesc);

            addGroup.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addGroup;
    }

    //Add Group
    public static JSONObject createAddGroupRequest(Group group){
        // Builds the addGroup request. No group id is sent, because the reply's grp_object_id
        // supplies it; the admin is the signed-in user's stored id.
        JSONObject addGroup = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            addGroup.put(HEADER,createHeader("addGroup", token));
            JSONObject reqData = new JSONObject();

            // If no user id has been stored yet, the value written here is whatever
            // AppSharedPreference returns for a missing key.
            reqData.put(ADMIN_ID, AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID));
            reqData.put(GROUP_NAME,group.grpName);
            reqData.put(GROUP_DESC,group.grpDesc);

            addGroup.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addGroup;
    }

    /**
     * Parses the add-group reply and, on success, replaces ServerResult.message with the new
     * group's id from grp_object_id. Example:
     * {"result":{"status":true,"message":"ok"},"responseData":{"grp_object_id":"g1"}} returns
     * status true and message "g1". If grp_object_id is missing, the catch leaves message as the
     * server's text "ok". A missing result key returns null.
     */
    public static ServerResult parseAddGroupResponse(JSONObject addGroupResponse){
        JSONObject jsonObject = null;
        JSONObject jsonResponseData = null;
        ServerResult serverResult = null;

        try {
            //GET RESULT OBJECT
            if(addGroupResponse.has(RESULT)) {
                jsonObject = (JSONObject) addGroupResponse.get(RESULT);

                serverResult = parseResult(jsonObject);
                if(serverResult == null){
                    return null;
                }

                //If Request Success then get Response Data
                if(serverResult.status) {
                    //GET RESPONSE DATA OBJECT
                    if (addGroupResponse.has(RESPONSE_DATA)) {
                        jsonResponseData = (JSONObject) addGroupResponse.get(RESPONSE_DATA);

                        String grpObjectId = jsonResponseData.getString(GRP_OBJECT_ID);

                        // Callers read the new group id from message, because ServerResult has no
                        // dedicated field for it here.
                        serverResult.message = grpObjectId;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverResult;
    }

    /******************************************************************************************************************************************************************/
    public static String getNewlyCreatedGroupId(JSONObject jsonResponse){
        // Reads objectId from the top level of the reply, not from responseData. Returns "" rather
        // than null when the key is missing or a read fails.
        String objectId = "";
        String createdAt = "";

        try {
            // The camel-case keys here differ from the snake-case ones in the constants, so this
            // reads a reply of a different shape from the other parsers.
            if(jsonResponse.has("objectId")){
                objectId = jsonResponse.getString("objectId");
            }

            if(jsonResponse.has("createdAt")){
                createdAt = jsonResponse.getString("createdAt");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objectId;
    }

    /*Create Add Group Member Json Request and Response*********************************************************************************************************************************/
    public static JSONObject createAddGroupMemberRequest(List<Contact> contacts, String grpId){
        // Builds addGroupMember: each contact's object_id goes, in list order, into the contact_id
        // array for group grpId. An empty list sends an empty array, and a contact listed twice is
        // sent twice.
        JSONObject addGroupMember = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            addGroupMember.put(HEADER,createHeader("addGroupMember", token));
            JSONObject reqData = new JSONObject();

            reqData.put(GROUP_ID, grpId);

            JSONArray membersId = new JSONArray();
            for(Contact contact : contacts){
                membersId.put(contact.object_id);
            }
            reqData.put(CONTACT_ID,membersId);


            addGroupMember.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addGroupMember;
    }

    /**
     * Turns the success_cnt array into GroupMember objects that have only contactId set. Entries
     * must be strings, because the cast throws ClassCastException for other types and this catch
     * handles only JSONException. A JSONException keeps the members built so far, and a missing
     * success_cnt gives an empty list.
     */
    private static List<GroupMember> getAllGroupMemberFromGroup(JSONObject grpMembers){

        List<GroupMember> groupMembers = new ArrayList<>();
        try {
            if(grpMembers.has(SUCCESS_COUNT)) {
                JSONArray activeMembers = grpMembers.getJSONArray(SUCCESS_COUNT);
                if(activeMembers != null){
                    int totalActiveMembers = activeMembers.length();
                    for(int i = 0; i < totalActiveMembers; i++){
                        GroupMember groupMember = new GroupMember();
                        String memberObjectId = (String)activeMembers.get(i);
                        groupMember.contactId = memberObjectId;
                        groupMembers.add(groupMember);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupMembers;
    }

    /**
     * Returns the members added to a group. Null means there was no result key, an unreadable
     * result, a false status or no responseData. An empty list means success with no success_cnt
     * entries. Callers therefore get different meanings from null and from empty.
     */
    public static List<GroupMember> parseGroupResponse(JSONObject addGroupMember){
        JSONObject jsonObject = null;
        JSONObject jsonResponseData = null;
        ServerResult serverResult = null;
        List<GroupMember> groupMembers = null;

        try {
            //GET RESULT OBJECT
            if(addGroupMember.has(RESULT)) {
               jsonObject = (JSONObject) addGroupMember.get(RESULT);

                serverResult = parseResult(jsonObject);
                if(serverResult == null){
                    return null;
                }

                //If Request Success then get Response Data
                if(serverResult.status) {
                    //GET RESPONSE DATA OBJECT
                    if (addGroupMember.has(RESPONSE_DATA)) {
                        jsonResponseData = (JSONObject) addGroupMember.get(RESPONSE_DATA);
                        // Delegates to the helper, which returns a list and never null, so from
                        // here on the caller gets at least an empty list.
                        groupMembers = getAllGroupMemberFromGroup(jsonResponseData);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupMembers;
    }

    /******************************************************************************************************************************************************************/
    //Create Delete Group Member Request
    public static JSONObject createDeleteGroupMemberRequest(String grpId, List<String> idsToBeDeleted){
        // Builds deleteGroupMember: grp_id plus the given ids, copied in order into the contact_id
        // array. An empty list sends an empty array.
        JSONObject deleteMembers = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            deleteMembers.put(HEADER,createHeader("deleteGroupMember", token));
            JSONObject reqData = new JSONObject();

            reqData.put(GROUP_ID, grpId);

            JSONArray membersId = new JSONArray();
            for(String member : idsToBeDeleted){
                membersId.put(member);
            }
            reqData.put(CONTACT_ID,membersId);

            deleteMembers.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deleteMembers;
    }

    /**
     * The returned ServerResult comes from parseResult alone. Returns null when the result key is
     * missing or the result object is unreadable.
     */
    public static ServerResult parseDeleteGroupMemberResponse(JSONObject deleteMember){
        JSONObject jsonObject = null;
        JSONObject jsonResponseData = null;
        ServerResult serverResult = null;

        try {
            //GET RESULT OBJECT
            if(deleteMember.has(RESULT)) {
                jsonObject = (JSONObject) deleteMember.get(RESULT);

                serverResult = parseResult(jsonObject);
                if (serverResult == null) {
                    return null;
                }

                //If Request Success then get Response Data
                if (serverResult.status) {
                    if(deleteMember.has(RESPONSE_DATA)){
                        jsonResponseData = (JSONObject)deleteMember.get(RESPONSE_DATA);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverResult;
    }
    /******************************************************************************************************************************************************************/
    /*Delete Group Json Request and Response*********************************************************************************************************************************/
    public static JSONObject createDeleteGroupRequest(String groupid){
        // Builds deleteGroup. The single id is wrapped in a one-element array under the literal
        // key "group_id", so "g1" becomes {"group_id":["g1"]}. This key differs from the grp_id
        // used by the member requests.
        JSONObject deleteMembers = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            deleteMembers.put(HEADER,createHeader("deleteGroup",token));
            JSONObject reqData = new JSONObject();

            JSONArray ids = new JSONArray();
            ids.put(groupid);

            reqData.put("group_id",ids);

            deleteMembers.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deleteMembers;
    }

    /**
     * The returned value comes from parseResult alone. Returns null when the result key is missing
     * or the result object is unreadable.
     */
    public static ServerResult parseDeleteGroupResponse(JSONObject deleteGroup){
        JSONObject jsonObject = null;
        JSONObject jsonResponseData = null;
        ServerResult serverResult = null;

        try {
            //GET RESULT OBJECT
            if(deleteGroup.has(RESULT)) {
                jsonObject = (JSONObject) deleteGroup.get(RESULT);

                serverResult = parseResult(jsonObject);
                if (serverResult == null) {
                    return null;
                }

                //If Request Success then get Response Data
                if (serverResult.status) {
                    if(deleteGroup.has(RESPONSE_DATA)){
                        jsonResponseData = (JSONObject)deleteGroup.get(RESPONSE_DATA);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverResult;
    }
    /******************************************************************************************************************************************************************/

    //GetProfile Json Request and Response*********************************************************************************************************************************
    public static JSONObject createGetProfileRequest(Context context){
        // Builds getProfile for the signed-in user, sending the stored user id as object_id with
        // the stored token in the header.
        JSONObject getProfile = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            getProfile.put(HEADER,createHeader("getProfile",token));
            JSONObject reqData = new JSONObject();

            reqData.put(OBJECT_ID, AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID));

            getProfile.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getProfile;
    }

    /**
     * Fills the shared User.instance() object from profile_details and returns the ServerResult.
     * Only keys present in the reply overwrite fields, so values from an earlier profile stay when
     * a key is absent. The user's token is copied from the stored session token, not taken from
     * the reply. Returns null when the result key is missing or the result object is unreadable.
     */
    public static ServerResult parseGetProfileResponse(Context context, JSONObject profileJson){
        JSONObject jsonObject = null;
        JSONObject jsonProfileDetails = null;
        JSONObject jsonResponseData = null;
        String token = null;
        ServerResult serverResult = null;
        User user = null;
        try {
            //GET RESULT OBJECT
            if(profileJson.has(RESULT)) {
                jsonObject = (JSONObject) profileJson.get(RESULT);
            }else{
                // Here a missing result key gives null, whereas the signup and login parsers also
                // return null for it through serverResult's initial value.
                return null;
            }

            serverResult = parseResult(jsonObject);
            if(serverResult == null){
                return null;
            }

            if(serverResult.status){
                if(profileJson.has(RESPONSE_DATA)){
                    jsonResponseData = (JSONObject)profileJson.get(RESPONSE_DATA);
                    if(jsonResponseData.has(PROFILE_DETAILS)){
                        jsonProfileDetails = (JSONObject)jsonResponseData.get(PROFILE_DETAILS);

                        // The singleton is changed in place. Code that holds User.instance() sees
                        // each field as soon as it is set, even if a later read throws and the
                        // method leaves through the catch.
                        user = User.instance();

                        token = AppSharedPreference.getStringSharedPreference(TOKEN);
                        user.token = token;

                        //GetPhone Number
                        if(jsonProfileDetails.has(PHN_NUMBER)) {
                            // Each field is cast to String, so a non-string value such as a JSON
                            // number raises ClassCastException, which this method's catch does not
                            // handle.
                            String phoneNumber = (String) jsonProfileDetails.get(PHN_NUMBER);
                            user.phoneNumber = phoneNumber;
                        }

                        //GetCountry Code
                        if(jsonProfileDetails.has(COUNTRY_CODE)) {
                            String countryCode = (String) jsonProfileDetails.get(COUNTRY_CODE);
                            user.countryCode = countryCode;
                        }

                        //Get Country Name
                        if(jsonProfileDetails.has(COUNTRY_NAME)) {
                            String countryName = (String) jsonProfileDetails.get(COUNTRY_NAME);
                            user.countryName = countryName;
                        }

                        //Get Email
                        if(jsonProfileDetails.has(EMAIL)) {
                            String email = (String) jsonProfileDetails.get(EMAIL);
                            user.email = email;
                        }

                        //GET CREATED AT
                        if(jsonProfileDetails.has(CREATED_AT)) {
                            String createdAt = (String) jsonProfileDetails.get(CREATED_AT);
                            user.createdAt = createdAt;
                        }

                        //GET UPDATED AT
                        if(jsonProfileDetails.has(UPDATED_AT)) {
                            String updatedAt = (String) jsonProfileDetails.get(UPDATED_AT);
                            user.updatedAt = updatedAt;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return serverResult;
    }
    /******************************************************************************************************************************************************************/

    //GetGroups Json Request and Response*********************************************************************************************************************************
    public static JSONObject createGetGroupRequest(){
        // Builds getGroups for the stored user id, with the stored token in the header.
        JSONObject getGroups = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            getGroups.put(HEADER,createHeader("getGroups",token));
            JSONObject reqData = new JSONObject();

            reqData.put(OBJECT_ID, AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID));

            getGroups.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getGroups;
    }

    /**
     * Returns the user's groups from responseData.user_groups. Null means there was no result key,
     * an unreadable result or a JSONException anywhere; an empty list means a false status or a
     * success without group data. Example: [{"group_id":"g1","grp_name":"Home"}] gives one Group
     * with groupId and objectId both "g1", grpName "Home", and the other fields left unset.
     */
    public static List<Group> parseGetGroupResponse(JSONObject parseObject){
        List<Group> listGroups = null;
        Group group = null;
        JSONObject jsonObject = null;
        JSONObject jsonUserGroup = null;
        JSONArray jsonArray = null;
        ServerResult serverResult = null;

        try {

            //GET RESULT OBJECT
            if(parseObject.has(RESULT)) {
                jsonObject = (JSONObject) parseObject.get(RESULT);
            }else{
                return null;
            }

            serverResult = parseResult(jsonObject);

            if(serverResult == null){
                return null;
            }

            // The list is created before the status check, so a reply with a false status returns
            // an empty list rather than null.
            listGroups = new ArrayList<Group>();
            if(serverResult.status){
                JSONObject jsonResponseData;
                if(parseObject.has(RESPONSE_DATA)){

                    //GET RESPONSE_DATA OBJECT
                    jsonResponseData = (JSONObject)parseObject.get(RESPONSE_DATA);
                    if(jsonResponseData.has(USER_GROUPS)){

                        //GET USER_GROUPS ARRAY
                        jsonArray = jsonResponseData.getJSONArray(USER_GROUPS);
                        int totalGroup = jsonArray.length();

                        //Get All Groups
                        for(int i = 0; i < totalGroup; i++){
                            // Each user_groups entry must be an object; any other type makes the
                            // cast throw ClassCastException, which the catch below does not
                            // handle.
                            jsonUserGroup = (JSONObject)jsonArray.get(i);
                            group = new Group();

                            //GET GROUP ID
                            if(jsonUserGroup.has("group_id")) {
                                String groupId = jsonUserGroup.getString("group_id");
                                group.groupId = groupId;
                                // Both ids get the same value, so code that reads either field
                                // sees the server's group_id.
                                group.objectId = groupId;
                            }

                            //GET CREATED AT
                            if(jsonUserGroup.has(CREATED_AT)){
                                String createdAt = (String)jsonUserGroup.get(CREATED_AT);
                                group.createdAt = createdAt;
                            }

                            //GET UPDATED AT
                            if(jsonUserGroup.has(UPDATED_AT)){
                                String updatedAt = (String)jsonUserGroup.get(UPDATED_AT);
                                group.updatedAt = updatedAt;
                            }

                            //GET GROUP NAME
                            if(jsonUserGroup.has(GROUP_NAME)) {
                                String groupName = (String) jsonUserGroup.get(GROUP_NAME);
                                group.grpName = groupName;
                            }

                            //GET GROUP DESCRIPTION
                            if(jsonUserGroup.has(GROUP_DESC)) {
                                String groupDesc = (String) jsonUserGroup.get(GROUP_DESC);
                                group.grpDesc = groupDesc;
                            }

                            //GET ADMIN ID
                            if(jsonUserGroup.has(ADMIN_ID)) {
                                String adminId = (String) jsonUserGroup.get(ADMIN_ID);
                                group.adminId = adminId;
                            }

                            listGroups.add(group);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // One bad entry discards every group already parsed, unlike the parsers that return
            // partial lists.
            listGroups = null;
        }

        return listGroups;
    }
    /******************************************************************************************************************************************************************/
    //AddUSerContact JSONRequest
    public static JSONObject createAddUserContactRequest(Context context, List<String> phnNums){
        // Builds addUserContacts with the stored user id as admin_id and the phone numbers, in
        // order, as the phonelist array. A JSONException leaves a partial object. The overload
        // that takes only the list builds the same body but returns null instead.
        JSONObject addContacts = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            addContacts.put(HEADER,createHeader("addUserContacts", token));

            JSONObject reqData = new JSONObject();
            reqData.put(ADMIN_ID,AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID));
            JSONArray phoneList = new JSONArray();
            for(String phnNum : phnNums){
                phoneList.put(phnNum);
            }

            reqData.put(PHONE_LIST,phoneList);

            addContacts.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addContacts;
    }

    /*Create Alert Json Request and Response*********************************************************************************************************************************/
    public static JSONObject createAlertRequest(AlertMessage alert, List<String> to_ids) {
        // Builds createAlert from the alert plus recipient ids. from_id is filled from
        // alert.fromPh, and the recipients go in list order into the to_id array. Address,
        // latitude and longitude come from the static AppVariables selection, not from the alert,
        // so that selection must be set before this call or the request carries whatever was
        // selected last.
        JSONObject createAlert = new JSONObject();
        String token = AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            createAlert.put(HEADER, createHeader("createAlert",token));
            JSONObject reqData = new JSONObject();

            reqData.put(FROM_ID, alert.fromPh);
            JSONArray toIdsArray = new JSONArray();
            for(int i = 0; i < to_ids.size(); i++) {
                toIdsArray.put(to_ids.get(i));
            }

            reqData.put(TO_ID, toIdsArray);
            reqData.put(ALERT_ID, alert.alertID);
            reqData.put(TITLE, alert.alertTitle);
            reqData.put(MESSAGE, alert.alertMessage);
            reqData.put(SCHEDULE_DATE, alert.scheduleDate);
            // These three keys are written as literals; parseAlertSyncResponse reads the same
            // literal names back.
            reqData.put("address", AppVariables.selected_address);
            reqData.put("latitude", AppVariables.selected_reminder_latitude);
            reqData.put("longitude", AppVariables.selected_reminder_longitude);

            createAlert.put(REQ_DATA,reqData);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return createAlert;
    }

    /**
     * Returns only the parsed ServerResult, which is null when the result key is missing or the
     * result object is unreadable. On success it also reads alert_details into an AlertMessage
     * inside an inner try with an empty catch, so a malformed alert_details neither changes the
     * returned result nor prints anything.
     */
    public static ServerResult parseAlertResponse(JSONObject alertJson){
        JSONObject jsonObject = null;
        JSONObject jsonAlertDetails= null;
        JSONObject jsonResponseData = null;
        ServerResult serverResult = null;
        try {
            //GET RESULT OBJECT
            if(alertJson.has(RESULT)) {
                jsonObject = (JSONObject) alertJson.get(RESULT);
            }else{
                return null;
            }

            serverResult = parseResult(jsonObject);
            if(serverResult == null){
                return null;
            }

            if(serverResult.status){
                if(alertJson.has(RESPONSE_DATA)){
                    jsonResponseData = (JSONObject)alertJson.get(RESPONSE_DATA);
                    if(jsonResponseData.has(ALERT_DETAILS)){
                        // alert_details must be a single object here; in the sync and get-alert
                        // parsers the same key holds an array.
                        jsonAlertDetails = new JSONObject();
                        try {
                            jsonAlertDetails = jsonResponseData.getJSONObject(ALERT_DETAILS);
                            AlertMessage alert = new AlertMessage();

                            //Get From Id
                            if(jsonAlertDetails.has(FROM_ID)) {
                                String from = (String) jsonAlertDetails.get(FROM_ID);
                                alert.fromPh = from;
                            }

                            //Get To Id
                            if(jsonAlertDetails.has(TO_ID)) {
                                String to = (String) jsonAlertDetails.get(TO_ID);
                                alert.to = to;
                            }

                            //Get Alert Id
                            if(jsonAlertDetails.has(ALERT_ID)) {
                                String alertId = (String) jsonAlertDetails.get(ALERT_ID);
                                alert.alertID = alertId;
                            }

                            if(jsonAlertDetails.has(CREATED_AT)) {
                                String createdAt = (String) jsonAlertDetails.get(CREATED_AT);
                                alert.createdAt = createdAt;
                            }

                            if(jsonAlertDetails.has(SCHEDULE_DATE)) {
                                String scheduleDate = (String) jsonAlertDetails.get(SCHEDULE_DATE);
                                alert.scheduleDate = scheduleDate;
                            }

                            if(jsonAlertDetails.has(TITLE)) {
                                String alertTitle = (String) jsonAlertDetails.get(TITLE);
                                alert.alertTitle = alertTitle;
                            }

                            if(jsonAlertDetails.has(MESSAGE)) {
                                String messageAlert = (String) jsonAlertDetails.get(MESSAGE);
                                alert.alertMessage = messageAlert;
                            }

                            //Get Message Update Date
                            if(jsonAlertDetails.has(UPDATED_AT)) {
                                String updatedAt = (String) jsonAlertDetails.get(UPDATED_AT);
                                alert.updatedAt = updatedAt;
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        return serverResult;
    }

    /**
     * Turns the getAlerts sync reply into AlertMessage objects. A reply without a result key gives
     * an empty list, an unreadable result gives null, and a JSONException keeps the alerts parsed
     * before it. Unlike parseAlertResponse, from_id goes to fromId while fromPh comes from phnnum;
     * location, address and object_id are read too.
     */
    public static List<AlertMessage> parseAlertSyncResponse(JSONObject alertJson){
        JSONObject jsonObject = null;
        JSONObject jsonAlertDetails= null;
        JSONArray jsonAlertDetailsArray = null;
        JSONObject jsonResponseData = null;
        ServerResult serverResult = null;
        List<AlertMessage> alertList = new ArrayList<>();
        try {
            //GET RESULT OBJECT
            if(alertJson.has(RESULT)) {
                jsonObject = (JSONObject) alertJson.get(RESULT);
            }else{
                return alertList;
            }

            serverResult = parseResult(jsonObject);
            if(serverResult == null){
                return null;
            }

            if(serverResult.status){
                if(alertJson.has(RESPONSE_DATA)){
                    jsonResponseData = (JSONObject)alertJson.get(RESPONSE_DATA);
                    if(jsonResponseData.has(ALERT_DETAILS)){
                        jsonAlertDetailsArray = (JSONArray)jsonResponseData.get(ALERT_DETAILS);
                        // A present but empty alert_details gives an empty list, the same as a
                        // reply without data.
                        if(jsonAlertDetailsArray == null || jsonAlertDetailsArray.length() == 0){
                            return alertList;
                        }

                        int totalAlert = jsonAlertDetailsArray.length();

                        for(int i = 0; i < totalAlert; i++) {
                            jsonAlertDetails = (JSONObject) jsonAlertDetailsArray.get(i);
                            AlertMessage alert = new AlertMessage();

                            //Get From Id
                            if (jsonAlertDetails.has(FROM_ID)) {
                                String from = (String) jsonAlertDetails.get(FROM_ID);
                                alert.fromId = from;
                            }

                            //Get To Id
                            if (jsonAlertDetails.has(TO_ID)) {
                                String to = (String) jsonAlertDetails.get(TO_ID);
                                alert.to = to;
                            }

                            //Get Alert Id
                            if (jsonAlertDetails.has(ALERT_ID)) {
                                String alertId = (String) jsonAlertDetails.get(ALERT_ID);
                                alert.alertID = alertId;
                            }

                            if (jsonAlertDetails.has(CREATED_AT)) {
                                String createdAt = (String) jsonAlertDetails.get(CREATED_AT);
                                alert.createdAt = createdAt;
                            }

                            if (jsonAlertDetails.has(SCHEDULE_DATE)) {
                                String scheduleDate = (String) jsonAlertDetails.get(SCHEDULE_DATE);
                                alert.scheduleDate = scheduleDate;
                            }

                            if (jsonAlertDetails.has(TITLE)) {
                                String alertTitle = (String) jsonAlertDetails.get(TITLE);
                                alert.alertTitle = alertTitle;
                            }

                            if (jsonAlertDetails.has(MESSAGE)) {
                                String messageAlert = (String) jsonAlertDetails.get(MESSAGE);
                                alert.alertMessage = messageAlert;
                            }

                            //Get Message Update Date
                            if (jsonAlertDetails.has(UPDATED_AT)) {
                                String updatedAt = (String) jsonAlertDetails.get(UPDATED_AT);
                                alert.updatedAt = updatedAt;
                            }

                            // getDouble accepts a JSON number or a numeric string. Anything else
                            // throws and ends the loop, keeping the alerts collected so far.
                            if (jsonAlertDetails.has("latitude")) {
                                double latitude = jsonAlertDetails.getDouble("latitude");
                                alert.latitude = latitude;
                            }

                            if (jsonAlertDetails.has("longitude")) {
                                double longitude = jsonAlertDetails.getDouble("longitude");
                                alert.longitude = longitude;
                            }

                            //Address
                            if (jsonAlertDetails.has("address")) {
                                String address = jsonAlertDetails.getString("address");
                                alert.address = address;
                            }

                            //Alert object id
                            if (jsonAlertDetails.has(OBJECT_ID)) {
                                String objectID = jsonAlertDetails.getString(OBJECT_ID);
                                alert.objectID = objectID;
                            }

                            //Get Phone Number
                            if (jsonAlertDetails.has(PHN_NUMBER)) {
                                String fromPh = jsonAlertDetails.getString(PHN_NUMBER);
                                // Underscores are stripped from the sender's number, so "12_345"
                                // becomes "12345".
                                fromPh = fromPh.replace("_","");
                                alert.fromPh = fromPh;
                            }

                            // An entry is added even if none of its keys were present; its fields
                            // then keep AlertMessage's initial values.
                            alertList.add(alert);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        return alertList;
    }

    /**
     * Builds the sync request with the stored user id as admin_id. It shares the txname getAlerts
     * with createGetAlertRequest and differs only in reqData.
     */
    public static JSONObject createGetAlertSyncRequest(){
        JSONObject getAlert = new JSONObject();
        String token = AppSharedPreference.getStringSharedPreference(TOKEN);
        String objectId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);

        try {
            getAlert.put(HEADER, createHeader("getAlerts",token));
            JSONObject reqData = new JSONObject();
            reqData.put(ADMIN_ID,objectId);

            getAlert.put(REQ_DATA,reqData);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return  getAlert;
    }

    /**
     * Uses the same getAlerts txname as the sync request, but reqData holds only alert_obj_id for
     * the requested alert.
     */
    public static JSONObject createGetAlertRequest(String alertID){
        JSONObject getAlert = new JSONObject();
        String token = AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            getAlert.put(HEADER, createHeader("getAlerts", token));
            JSONObject reqData = new JSONObject();
            reqData.put(ALERT_OBJ_ID,alertID);

            getAlert.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getAlert;
    }

    /**
     * Parses the alert_details array into AlertMessage objects, storing from_id in fromPh. Returns
     * null when the result key is missing, the result object is unreadable, the status is false,
     * responseData or alert_details is absent, or any entry fails, since the catch discards the
     * partial list. A present but empty alert_details gives an empty list.
     */
    public static List<AlertMessage> parseGetAlertResponse(JSONObject getAlertJson){
        JSONObject parseJson = null;
        JSONArray jsonArray = null;
        List<AlertMessage> list = null;
        ServerResult serverResult = null;

        try {
            if(getAlertJson.has(RESULT)) {
                parseJson = (JSONObject) getAlertJson.get(RESULT);
            }else{
                return null;
            }

            serverResult = parseResult(parseJson);
            if(serverResult == null){
                return null;
            }

            if(serverResult.status){
                if(getAlertJson.has(RESPONSE_DATA)){
                    parseJson = (JSONObject) getAlertJson.get(RESPONSE_DATA);

                    if(parseJson.has(ALERT_DETAILS)){
                        //Get Array Of Alert Details
                        jsonArray = (JSONArray) parseJson.get(ALERT_DETAILS);

                        //Create A List
                        list = new ArrayList<AlertMessage>();

                        JSONObject alert;
                        // The length is re-read on each pass, which gives the same count because
                        // the array is not changed inside the loop.
                        for(int i = 0; i < jsonArray.length(); i++){
                            AlertMessage getAlert = new AlertMessage();
                            alert = (JSONObject) jsonArray.get(i);

                            //Get From Id
                            if(alert.has(FROM_ID)) {
                                String from = (String) alert.get(FROM_ID);
                                getAlert.fromPh = from;
                            }

                            //Get To Id
                            if(alert.has(TO_ID)) {
                                String to = (String) alert.get(TO_ID);
                                getAlert.to = to;
                            }

                            //Get Alert Id
                            if(alert.has(ALERT_ID)) {
                                String alertId = (String) alert.get(ALERT_ID);
                                getAlert.alertID = alertId;
                            }

                            //Get Created At
                            if(alert.has(CREATED_AT)) {
                                String createdAt = (String) alert.get(CREATED_AT);
                                getAlert.createdAt = createdAt;
                            }

                            //Get Schedue Date
                            if(alert.has(SCHEDULE_DATE)) {
                                String scheduleDate = (String) alert.get(SCHEDULE_DATE);
                                getAlert.scheduleDate = scheduleDate;
                            }

                            //Get Alert Title
                            if(alert.has(TITLE)) {
                                String alertTitle = (String) alert.get(TITLE);
                                getAlert.alertTitle = alertTitle;
                            }

                            //Get Alert Message
                            if(alert.has(MESSAGE)) {
                                String alertMessage = (String) alert.get(MESSAGE);
                                getAlert.alertMessage = alertMessage;
                            }

                            //Get Alert Update Date
                            if(alert.has(UPDATED_AT)) {
                                String updateDate = (String) alert.get(UPDATED_AT);
                                getAlert.updatedAt = updateDate;
                            }

                            list.add(getAlert);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }
    /******************************************************************************************************************************************************************/

    public static List<GroupDetails> parseGroupDetails(JSONObject response) {

        List<GroupDetails> groupDetailsList = new ArrayList<>();
        try {
            if (response.has("result")) {
                JSONObject result = (JSONObject) response.get("result");

                ServerResult serverResult = parseResult(result);
                if (serverResult == null) {
                    return null;
                }

                if (serverResult.status) {

                    if (response.has(RESPONSE_DATA)) {

                        JSONObject responseObj = response.getJSONObject(RESPONSE_DATA);

                        if (responseObj == null) {
                            return null;
                        } else {

                            if (responseObj.has(GRP_DETAILS)) {

                                JSONArray grp_detailsJsonArray = responseObj.getJSONArray(GRP_DETAILS);
                                for (int i = 0; i < grp_detailsJsonArray.length(); i++) {

                                    // Each grp_details element is itself an array, so
                                    // [[{...},{...}],[{...}]] yields three GroupDetails, one per
                                    // inner object.
                                    JSONArray groupDetailsArray = grp_detailsJsonArray.getJSONArray(i);
                                    for (int j = 0; j < groupDetailsArray.length(); j++) {
                                        JSONObject groupDetailsObj = groupDetailsArray.getJSONObject(j);

                                        GroupDetails groupDetails = new GroupDetails();
                                        // A fresh list for each group, so users never carry over
                                        // between groups; a group with no user_details gets an
                                        // empty list.
                                        List<UserDetails> userDetailsList = new ArrayList<>();
                                        if (groupDetailsObj.has("group_id")) {
                                            groupDetails.setGroup_id(groupDetailsObj.getString("group_id"));
                                        }

                                        if (groupDetailsObj.has("contact_id")) {
                                            groupDetails.setContact_id(groupDetailsObj.getString("contact_id"));
                                        }

                                        if (groupDetailsObj.has("user_details")) {
                                            JSONArray detailsArray = groupDetailsObj.getJSONArray("user_details");
                                            for (int k = 0; k < detailsArray.length(); k++) {

                                                JSONObject detailsObj = detailsArray.getJSONObject(k);
                                                UserDetails userDetails = new UserDetails();

                                                if (detailsObj.has("is_owner")) {
                                                    userDetails.setIs_owner(detailsObj.getBoolean("is_owner"));
                                                }

                                                if (detailsObj.has("contact_id")) {
                                                    userDetails.setContact_id(detailsObj.getString("contact_id"));
                                                }

                                                // Users are added only inside this branch, so an
                                                // entry without details never appears in the group's
                                                // user list.
                                                if (detailsObj.has("details")) {

                                                    // The empty object is a fallback. If details is
                                                    // present but is not an object, the stack trace is
                                                    // printed, no detail fields are set, and the user is
                                                    // still added.
                                                    JSONObject details = new JSONObject();
                                                    try {
                                                        details = detailsObj.getJSONObject("details");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (details.has("_id")) {
                                                        userDetails.set_id(details.getString("_id"));
                                                        // Falls back to _id when contact_id is absent or
                                                        // holds the literal text "null". For example,
                                                        // contact_id "null" with _id "u5" gives contact id
                                                        // "u5".
                                                        if (userDetails.getContact_id() == null || userDetails.getContact_id().equals("null")) {
                                                            userDetails.setContact_id(userDetails.get_id());
                                                        }
                                                    }
                                                    if (details.has("countryname")) {
                                                        userDetails.setCountryname(details.getString("countryname"));
                                                    }
                                                    if (details.has("phnnum")) {
                                                        userDetails.setPhnnum(details.getString("phnnum"));
                                                    }
                                                    if (details.has("email")) {
                                                        userDetails.setEmail(details.getString("email"));
                                                    }
                                                    if (details.has("countrycode")) {
                                                        userDetails.setCountrycode(details.getString("countrycode"));
                                                        // Replaces the phone with country code plus number,
                                                        // so "91" and "98765" become "9198765". The get
                                                        // throws when phnnum is absent, and that ends the
                                                        // whole parse.
                                                        userDetails.setPhnnum(details.getString("countrycode") + details.get("phnnum"));
                                                    }
                                                    userDetailsList.add(userDetails);

                                                }

                                            }
                                        }

                                        // Attached even when empty, so callers can iterate the
                                        // user list without a null check.
                                        groupDetails.setUserDetailsList(userDetailsList);
                                        groupDetailsList.add(groupDetails);

                                    }

                                }

                            }

                        }

                    }

                }

            }
        } catch (JSONException e) {
        }

        return groupDetailsList;
    }

    /******************************************************************************************************************************************************************/
    public static List<GroupMember> parseResponseForMembersOfAllGroups(JSONObject response){

        // Flattens grp_details, an array of arrays of group objects, into one GroupMember per
        // user, each tagged with its group's id. For example,
        // [[{"group_id":"g1","user_details":[{"contact_id":"c1"},{"contact_id":"c2"}]}]] gives two
        // members with groupId "g1". Null comes only from an unreadable result; a missing result
        // key or a false status gives an empty list. A JSONException returns the members collected
        // so far.
        List<GroupMember> groupMembersList = new ArrayList<>();
        GroupMember groupMember = null;

        try {
            if (response.has(RESULT)) {
                JSONObject result = (JSONObject) response.get(RESULT);

                ServerResult serverResult = parseResult(result);
                if (serverResult == null) {
                    return null;
                }

                if (serverResult.status) {

                    if (response.has(RESPONSE_DATA)) {

                        JSONObject responseObj = response.getJSONObject(RESPONSE_DATA);

                        if (responseObj == null) {
                            return null;
                        } else {

                            if (responseObj.has(GRP_DETAILS)) {
                                JSONArray grp_details_array = responseObj.getJSONArray(GRP_DETAILS);
                                int grp_length = grp_details_array.length();

                                if (grp_details_array != null && grp_details_array.length() > 0) {

                                    for (int i = 0; i < grp_length; i++) {

                                        // The group's id, given to each of its users' GroupMember below.
                                        String groupId = null;

                                        // groupId is reset before each inner array, so it never
                                        // crosses into the next group. Within one inner array, an
                                        // object without group_id reuses the id of the object
                                        // before it.
                                        JSONArray each_grp_array = (JSONArray) grp_details_array.get(i);
                                        int eachLength = each_grp_array.length();

                                        for (int j = 0; j < eachLength; j++) {

                                            JSONObject group_jsonObj = (JSONObject) each_grp_array.get(j);

                                            if (group_jsonObj.has("group_id")) {
                                                groupId = group_jsonObj.getString("group_id");
                                            }

                                            //Get User Details of Each Group
                                            if (group_jsonObj.has("user_details")) {
                                                JSONArray user_details_array = group_jsonObj.getJSONArray("user_details");
                                                int user_length = user_details_array.length();

                                                for (int k = 0; k < user_length; k++) {
                                                    JSONObject userJsonObj = user_details_array.getJSONObject(k);
                                                    // Unlike parseGroupDetails, a user is added whether
                                                    // or not it has a details object.
                                                    groupMember = new GroupMember();
                                                    groupMember.groupId = groupId;

                                                    if (userJsonObj.has("is_owner")) {
                                                        groupMember.isOwner = userJsonObj.getBoolean("is_owner");
                                                    }

                                                    if (userJsonObj.has("contact_id")) {
                                                        groupMember.contactId = userJsonObj.getString("contact_id");
                                                    }

                                                    //Get Details of Each Object
                                                    if (userJsonObj.has("details")) {
                                                        JSONObject detailsObj = userJsonObj.getJSONObject("details");

                                                        if (detailsObj.has("_id")) {
                                                            // _id goes to id and is kept apart from contactId,
                                                            // which comes from the user entry itself.
                                                            groupMember.id = detailsObj.getString("_id");
                                                        }

                                                        if (detailsObj.has("phnnum")) {
                                                            groupMember.phnNumber = detailsObj.getString("phnnum");
                                                        }
                                                        if (detailsObj.has("countryname")) {
                                                            groupMember.countryName = detailsObj.getString("countryname");
                                                        }
                                                        if (detailsObj.has("deviceFcmToken")) {
                                                            groupMember.fcmToken = detailsObj.getString("deviceFcmToken");
                                                        }
                                                        if (detailsObj.has(PASSWORD)) {
                                                            groupMember.password = detailsObj.getString(PASSWORD);
                                                        }
                                                        if (detailsObj.has(EMAIL)) {
                                                            groupMember.email = detailsObj.getString(EMAIL);
                                                        }
                                                        if (detailsObj.has(COUNTRY_CODE)) {
                                                            groupMember.countryCode = detailsObj.getString(COUNTRY_CODE);
                                                        }
                                                        if (detailsObj.has(UPDATED_AT)) {
                                                            groupMember.updatedAt = detailsObj.getString(UPDATED_AT);
                                                        }
                                                        if (detailsObj.has(CREATED_AT)) {
                                                            groupMember.createdAt = detailsObj.getString(CREATED_AT);
                                                        }
                                                        if (detailsObj.has(TOKEN)) {
                                                            groupMember.token = detailsObj.getString(TOKEN);
                                                        }
                                                        if (detailsObj.has("token_created_at")) {
                                                            groupMember.tokenCreatedAt = detailsObj.getString("token_created_at");
                                                        }
                                                    }
                                                    // Added after the optional details are read, so a
                                                    // member may carry only groupId and the top-level
                                                    // fields.
                                                    groupMembersList.add(groupMember);
                                                }
                                            }
                                        }

                                    }

                                }

                            }
                        }

                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return groupMembersList;
    }

    /******************************************************************************************************************************************************************/
    //GetUesr Contact JSONRequest
    public static JSONObject createGetUserContactRequest(){
        // Builds getUserContacts for the stored user id. A JSONException is logged under TAG, and
        // null is returned.
        JSONObject getUserContacts = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        String adminId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);

        try {
            getUserContacts.put(HEADER,createHeader("getUserContacts",token));
            JSONObject request = new JSONObject();
            request.put(ADMIN_ID,adminId);

            getUserContacts.put(REQ_DATA,request);

        } catch (JSONException e) {
            Log.d(TAG,"Exception in getUserContacts Request");
            getUserContacts = null;
        }

        return getUserContacts;
    }

    //AddUSerContact JSONRequest
    public static JSONObject createAddUserContactRequest(List<String> phnList){
        // Builds the same addUserContacts body as the overload that takes a Context, using the
        // literal keys phonelist and admin_id, but returns null when building fails.
        JSONObject getPhoneContact = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        String adminId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        JSONArray numJsonArray = new JSONArray();
        try {
            getPhoneContact.put(HEADER,createHeader("addUserContacts",token));
            JSONObject reqData = new JSONObject();
            for(int i = 0; i < phnList.size(); i++){
                numJsonArray.put(phnList.get(i));
            }
            reqData.put("phonelist",numJsonArray);
            reqData.put("admin_id",adminId);
            getPhoneContact.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
            getPhoneContact = null;
        }

        return getPhoneContact;
    }

    //GetUesrsContacts Json
    public static List<Contact> parseGetUserContactsResponse(JSONObject jsonObject){
        // Reads contacts straight from responseData.success_cnt without checking the result
        // status, so a failed reply that still has responseData is parsed the same way. A null or
        // data-less reply gives an empty list. A JSONException ends the loop silently and keeps
        // the contacts added so far.
        List<Contact> contactList = new ArrayList<>();
        JSONObject responseObj;
        if(jsonObject != null && (jsonObject.has(RESPONSE_DATA))){
            try{
                responseObj = jsonObject.getJSONObject("responseData");
                if(responseObj.has(SUCCESS_COUNT)){
                    JSONArray successCntJArray = responseObj.getJSONArray(SUCCESS_COUNT);
                    Contact contact = null;
                    for(int i= 0; i<successCntJArray.length(); i++){
                        contact = new Contact();
                        JSONObject contactObj = successCntJArray.getJSONObject(i);
                        // Each field is optional; a contact that has none of the keys is still
                        // added with its fields unset.
                        if((contactObj != null) && contactObj.has(OBJECT_ID)){
                            contact.setObject_id(contactObj.getString(OBJECT_ID));
                        }
                        if((contactObj != null) && contactObj.has(CONTACT_NUM)){
                            contact.setPhoneNumber(Utility.getCorrectPhoneNo(contactObj.getString(CONTACT_NUM)));
                        }
                        if((contactObj != null) && contactObj.has("user_id")){
                            // user_id passes through the same phone normalizer as contact_num, so
                            // both fields come out in the same form.
                            contact.setUserId(Utility.getCorrectPhoneNo(contactObj.getString("user_id")));
                        }

                        contactList.add(contact);
                    }
                }
            }catch(JSONException e){

            }
        }
        return contactList;
    }

    /*DeleteAlert Json Request and Response*********************************************************************************************************************************/
    public static List<AlertHistoryBean> parseDeleteAlertResponse(JSONObject jsonObject){
        // Collects the ids of deleted alerts from success_cnt, one AlertHistoryBean each with only
        // objectId set. Null comes only from an unreadable result; a missing result key, a false
        // status or absent data gives an empty list. A JSONException keeps the beans already
        // added.
        JSONObject jsonResponseData = null;
        JSONArray jsonAlertIdArray = null;
        AlertHistoryBean alertHistoryBean = null;
        List<AlertHistoryBean> historyBeanList = new ArrayList<>();
        ServerResult serverResult = null;

        try {
            //GET RESULT OBJECT
            if(jsonObject.has(RESULT)) {
                JSONObject result = (JSONObject) jsonObject.get(RESULT);

                serverResult = parseResult(result);
                if(serverResult == null){
                    return null;
                }

                //If Result is Success then Get all the ID
                if(serverResult.status) {
                    //GET RESPONSE_DATA OBJECT
                    if (jsonObject.has(RESPONSE_DATA)) {
                        jsonResponseData = (JSONObject) jsonObject.get(RESPONSE_DATA);

                        //GET OBJECT ID ARRAY
                        if (jsonResponseData.has(SUCCESS_COUNT)) {
                            jsonAlertIdArray = (JSONArray) jsonResponseData.get(SUCCESS_COUNT);

                            if (jsonAlertIdArray != null) {
                                int length = jsonAlertIdArray.length();

                                for (int c = 0; c < length; c++) {
                                    alertHistoryBean = new AlertHistoryBean();

                                    alertHistoryBean.setObjectId(jsonAlertIdArray.getString(c));

                                    historyBeanList.add(alertHistoryBean);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return historyBeanList;
    }
    /******************************************************************************************************************************************************************/

    //Parse SincContact Json
    public static List<Contact> parseSyncContactResponse(String jsonStr, List<String> mPhoneNoList){
        // Parses a raw JSON string. Malformed text throws in the JSONObject constructor, is
        // caught, and yields an empty list. Null comes back only when the result object is
        // unreadable.
        JSONObject contactJson;
        JSONObject jsonResponseData = null;
        JSONArray activeContact = null;
        ServerResult serverResult = null;
        List<Contact> activeContactList = new ArrayList<>();

        try {
            contactJson = new JSONObject(jsonStr);
            //GET RESULT OBJECT
            if(contactJson.has(RESULT)) {
                JSONObject result = (JSONObject) contactJson.get(RESULT);

                serverResult = parseResult(result);
                if(serverResult == null){
                    return null;
                }

                //If Request Success then get Response Data
                if(serverResult.status) {
                    //GET RESPONSE DATA OBJECT
                    if (contactJson.has(RESPONSE_DATA)) {
                        jsonResponseData = (JSONObject) contactJson.get(RESPONSE_DATA);
                        if(jsonResponseData.has(SUCCESS_COUNT)){
                            activeContact = (JSONArray)jsonResponseData.get(SUCCESS_COUNT);
                            if(activeContact != null){
                                int totalActiveContact = activeContact.length();
                                Contact contact;
                                for(int c = 0; c < totalActiveContact; c++){
                                    contact = new Contact();

                                    // Each success_cnt entry must be a phone-number string. It is
                                    // normalized, and the resulting contact is marked as a phone
                                    // contact.
                                    contact.phoneNumber = Utility.getCorrectPhoneNo((String)activeContact.get(c));
                                    contact.isPhoneContact = true;

                                    activeContactList.add(contact);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return activeContactList;

    }

    /**
     * Reads a reply of a different shape from the others: a top-level "results" array whose
     * entries hold group_id and contact_id as nested objects with their own objectId. A reply
     * without "results" gives an empty list, and any JSONException is swallowed, keeping the
     * members parsed so far.
     */
    public static List<GroupMember> parseJsonGroupMemberResponse(JSONObject jsonResponse){
        List<GroupMember> mGroupMemberList = new ArrayList<>();
        GroupMember mGroupMember = null;
        try {
            JSONArray jsonResultArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < jsonResultArray.length(); i++){
                mGroupMember = new GroupMember();
                JSONObject jsonObj = jsonResultArray.getJSONObject(i);

                if(jsonObj.has("phoneNo")){
                    String phoneNo = jsonObj.getString("phoneNo");
                    mGroupMember.phnNumber = phoneNo;
                }

                if(jsonObj.has("group_id")){
                    // {"group_id":{"objectId":"g1"}} sets groupId "g1"; a group_id given as a
                    // plain string throws here and ends the parse.
                    JSONObject group = jsonObj.getJSONObject("group_id");
                    if(group.has("objectId")){
                        String groupId = group.getString("objectId");
                        mGroupMember.groupId = groupId;
                    }
                }

                if(jsonObj.has("contact_id")){
                    JSONObject contact = jsonObj.getJSONObject("contact_id");
                    if(contact.has("objectId")){
                        String contactId = contact.getString("objectId");
                        mGroupMember.contactId = contactId;
                    }
                }

                if(jsonObj.has("objectId")){
                    String groupmemid = jsonObj.getString("objectId");
                    mGroupMember.objectId = groupmemid;
                }

                mGroupMemberList.add(mGroupMember);
            }
        } catch (JSONException e) {
        }
        return mGroupMemberList;
    }
    /**
     * Parses alerts from a responseData that is a JSON array, unlike the other alert parsers,
     * where it is an object. Null when the result key is missing or unreadable, the status is
     * false or responseData is absent. A JSONException keeps the alerts parsed so far.
     */
    public static List<AlertMessage> parseAlertListResponse(JSONObject response){
        List<AlertMessage> alertList = null;
        AlertMessage alertMessage = null;
        try {
            JSONObject jsonObj = null;
            JSONObject result = null;
            JSONArray responseArray = null;

            //GET RESULT OBJECT
            if(response.has(RESULT)) {
                result = (JSONObject) response.get(RESULT);
            }else{
                return null;
            }

            ServerResult serverResult = parseResult(result);
            if(serverResult == null){
                return null;
            }

            if(serverResult.status){
                if(response.has(RESPONSE_DATA)) {
                    responseArray = (JSONArray)response.get(RESPONSE_DATA);
                    if(responseArray == null){
                        return null;
                    }

                    // The list is created only after success and a present responseData, which is
                    // why every earlier exit returns null.
                    alertList = new ArrayList<AlertMessage>();
                    int responseArrayLength = responseArray.length();
                    for(int i = 0; i <  responseArrayLength; i++){

                        jsonObj = responseArray.getJSONObject(i);
                        alertMessage = new AlertMessage();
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
                        if(jsonObj.has("alertId")){
                            String alertId = jsonObj.getString("alertId");
                            // An empty or null alertId falls back to the object id, so alertId ""
                            // with objectId "a7" gives alertID "a7". This is why objectId is read
                            // before this point.
                            if((alertId == null) || alertId.equals("")){
                                alertId = alertMessage.objectID;
                            }
                            alertMessage.alertID = alertId;
                        }else{
                            //Fall back to the object id when no alert id is set
                            if (alertMessage.alertID.equals("")){
                                String alertId = alertMessage.objectID;
                                alertMessage.alertID = alertId;
                            }
                        }
                        alertList.add(alertMessage);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alertList;
    }

    /**
     * Returns a new JSONObject with no header or reqData, whatever list is passed.
     */
    public static JSONObject createGroupIdRequest(List<GroupMember> mGroupMemberIdList){
        JSONObject phoneNoJsonObj = new JSONObject();
        return phoneNoJsonObj;
    }
    //UpdateFCMToken JSON Request
    public static JSONObject createUpdateFCMTokenRequest(String token){
        // Two tokens meet here. The stored session token goes in the header, and the argument is
        // the new push token, placed in reqData under deviceFcmToken. Returns null when building
        // fails.
        String TokenString = AppSharedPreference.getStringSharedPreference(TOKEN);
        JSONObject updateToken = new JSONObject();
        try {
            updateToken.put(HEADER,createHeader("updateFcm",TokenString));
            JSONObject reqData = new JSONObject();

            reqData.put(FCM_TOKEN,token);

            updateToken.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
            updateToken = null;
        }

        return updateToken;
    }
    //UpdateFCMToken JSON Response
    public static ServerResult parseUpdateFCMTokenResponse(JSONObject response){
        // Returns parseResult's value, or null when the reply has no result key or reading it
        // fails; result only ever takes serverResult's value.
        ServerResult serverResult = null;
        ServerResult result = null;
        try {
            if(response.has(RESULT)){
                    JSONObject jsonObj = (JSONObject)response.get(RESULT);
                    serverResult = parseResult(jsonObj);
                    if(serverResult != null){
                        result = serverResult;
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //Delete Alert JSON Request
    public static JSONObject createDeleteAlertsRequest(List<String> alertids){
        // Builds deleteAlert with the ids, in order, in an array under "alert_id", the same text
        // as ALERT_ID. An empty list sends an empty array, and a JSONException leaves a partial
        // object.
        JSONObject deleteAlerts = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            deleteAlerts.put(HEADER,createHeader("deleteAlert", token));
            JSONObject reqData = new JSONObject();
            JSONArray ids = new JSONArray();

            for(String id : alertids){
                ids.put(id);
            }
            reqData.put("alert_id",ids);
            deleteAlerts.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteAlerts;
    }

    //GetGroupDetails Json Request
    public static JSONObject createGetMembersOfEachGroup(List<String> grpIds){
        // Builds getGroupDetails. Here grp_id holds an array of ids, unlike the single id it
        // carries in the update and member requests.
        JSONObject getMembers = new JSONObject();
        String token =  AppSharedPreference.getStringSharedPreference(TOKEN);
        try {
            getMembers.put(HEADER,createHeader("getGroupDetails",token));
            JSONObject reqData = new JSONObject();

            JSONArray ids = new JSONArray();
            for(String id : grpIds){
                ids.put(id);
            }
            reqData.put(GROUP_ID,ids);

            getMembers.put(REQ_DATA,reqData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getMembers;
    }

    /**
     * Unlike parseResult, every field is optional: a result object with none of status, message or
     * errors still gives a Result. Null comes back when the response is null, has no result key,
     * or any read fails. The error code is read with getString rather than getInt.
     */
    public static Result parseResponseResult(JSONObject response){
        Result result = null;
        JSONObject responseObj = null;
        result = new Result();
        try {
            if(response != null && !response.equals("")){
                if(response.has(RESULT)){
                    responseObj = response.getJSONObject(RESULT);
                    // Without a status key, setStatus is never called, so the Result keeps its
                    // initial status.
                    if(responseObj.has(STATUS)){
                        result.setStatus(responseObj.getBoolean(STATUS));
                    }
                    if(responseObj.has(MESSAGE)){
                        result.setMessage(responseObj.getString(MESSAGE));
                    }
                    if(responseObj.has(ERRORS)){
                        JSONArray errorsArray = responseObj.getJSONArray(ERRORS);
                        // Each error overwrites the previous one, so the last error wins. Errors
                        // [{"code":1,"message":"a"},{"code":2,"message":"b"}] leave code "2" and
                        // message "b".
                        for(int i = 0; i< errorsArray.length(); i++){
                            JSONObject errorsObj = errorsArray.getJSONObject(i);
                            if(errorsObj.has(ERROR_CODE)){
                                result.setErrorCode(errorsObj.getString(ERROR_CODE));
                            }
                            if(errorsObj.has(MESSAGE)){
                                result.setErrorMessage(errorsObj.getString(MESSAGE));
                            }
                        }
                    }
                    return result;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An instance method, unlike the rest, so callers need a JsonManager object. Here grp_details
     * must be an array of group objects, not of arrays. Returns null on an unreadable result, a
     * false status, or missing responseData or grp_details. An empty grp_details gives an empty
     * list, and a JSONException keeps the members already added. Members carry no group id.
     */
    public List<GroupMember> parseGetMemberOfEachGroup(JSONObject response){

        List<GroupMember> groupMemberList = null;

        try {
            if (response.has(RESULT)) {
                JSONObject result = (JSONObject) response.get(RESULT);

                ServerResult serverResult = parseResult(result);
                if (serverResult == null) {
                    return null;
                }

                if (serverResult.status) {

                    if (response.has(RESPONSE_DATA)) {

                        JSONObject responseData = (JSONObject) response.get(RESPONSE_DATA);

                        if (responseData == null) {
                            return null;
                        } else {
                            if (responseData.has(GRP_DETAILS)) {
                                // The list is created only once grp_details is known to exist,
                                // which is why the earlier exits return null.
                                groupMemberList = new ArrayList<>();
                                JSONArray grpDetailsJsonArray = (JSONArray) responseData.get(GRP_DETAILS);
                                if (grpDetailsJsonArray == null || grpDetailsJsonArray.length() == 0) {
                                    return groupMemberList;
                                }

                                int length = grpDetailsJsonArray.length();

                                for (int i = 0; i < length; i++) {
                                    JSONObject grpDetails = (JSONObject) grpDetailsJsonArray.get(i);
                                    if (grpDetails.has("user_details")) {
                                        JSONArray userDetails = grpDetails.getJSONArray("user_details");

                                        int userLength = userDetails.length();
                                        for (int j = 0; j < userLength; j++) {
                                            GroupMember groupMember = new GroupMember();
                                            JSONObject user_jsonObj = userDetails.getJSONObject(j);

                                            if (user_jsonObj.has("is_owner")) {
                                                groupMember.isOwner = user_jsonObj.getBoolean("is_owner");
                                            }

                                            if (user_jsonObj.has(CONTACT_ID)) {
                                                groupMember.contactId = user_jsonObj.getString(CONTACT_ID);
                                            }

                                            if (user_jsonObj.has("details")) {
                                                JSONObject grp_details_jsonObj = user_jsonObj.getJSONObject("details");

                                                if (grp_details_jsonObj.has("_id")) {
                                                    groupMember.id = grp_details_jsonObj.getString("_id");
                                                }
                                                if (grp_details_jsonObj.has(COUNTRY_NAME)) {
                                                    groupMember.countryName = grp_details_jsonObj.getString(COUNTRY_NAME);
                                                }
                                                if (grp_details_jsonObj.has(PHN_NUMBER)) {
                                                    groupMember.phnNumber = grp_details_jsonObj.getString(PHN_NUMBER);
                                                }

                                                if (grp_details_jsonObj.has(EMAIL)) {
                                                    groupMember.email = grp_details_jsonObj.getString(EMAIL);
                                                }

                                                if (grp_details_jsonObj.has(PASSWORD)) {
                                                    groupMember.password = grp_details_jsonObj.getString(PASSWORD);
                                                }

                                                if (grp_details_jsonObj.has(FCM_TOKEN)) {
                                                    groupMember.fcmToken = grp_details_jsonObj.getString(FCM_TOKEN);
                                                }

                                                if (grp_details_jsonObj.has("countrycode")) {
                                                    groupMember.countryCode = grp_details_jsonObj.getString("countrycode");
                                                }

                                                if (grp_details_jsonObj.has("fcm_updated_at")) {
                                                    groupMember.fcm_updated_at = grp_details_jsonObj.getString("fcm_updated_at");
                                                }

                                                if (grp_details_jsonObj.has("fcm_created_at")) {
                                                    groupMember.fcm_created_at = grp_details_jsonObj.getString("fcm_created_at");
                                                }

                                                if (grp_details_jsonObj.has(UPDATED_AT)) {
                                                    groupMember.updatedAt = grp_details_jsonObj.getString(UPDATED_AT);
                                                }

                                                if (grp_details_jsonObj.has(CREATED_AT)) {
                                                    groupMember.createdAt = grp_details_jsonObj.getString(CREATED_AT);
                                                }

                                                if (grp_details_jsonObj.has(TOKEN)) {
                                                    groupMember.token = grp_details_jsonObj.getString(TOKEN);
                                                }

                                                if (grp_details_jsonObj.has("token_created_at")) {
                                                    groupMember.tokenCreatedAt = grp_details_jsonObj.getString("token_created_at");
                                                }

                                                if (grp_details_jsonObj.has("resetPassToken")) {
                                                    groupMember.resetPassToken = grp_details_jsonObj.getString("resetPassToken");
                                                }

                                                if (grp_details_jsonObj.has("resetPassExp")) {
                                                    groupMember.resetPassExp = grp_details_jsonObj.getString("resetPassExp");
                                                }

                                                // Added only inside the details branch, so a user
                                                // without details is left out of the list.
                                                groupMemberList.add(groupMember);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupMemberList;
    }

}
