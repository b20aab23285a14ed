/*
 * Downloads the user's contact list from the server and stores contacts not yet in the local
 * contact table. sync only calls invokeGetUserContacts, which posts the request and parses the
 * reply. On a true status, each contact goes through addContact, which fills a missing name from
 * the device and inserts the contact under the saved phone number. The listener is called on a
 * null parsed result, an error, being offline, or after a list is stored. It is not called when
 * the status is false or the contact list parses to null.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.Result;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;

import java.util.List;

import org.json.JSONObject;

public class AutoSyncGetContacts
{
    String TAG = "###";
    Activity mContext;
    ConfirmationListener confirmationListener;
    private String mPhoneNo;

    public AutoSyncGetContacts(Activity pContext, ConfirmationListener listener)
    {
        mContext = pContext;
        confirmationListener = listener;
        // Read once at construction, so a phone number saved later is not used. It is the value
        // passed to create, where AutoSyncContact passes the user object ID.
        mPhoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
    }

    public void sync()
    {
        invokeGetUserContacts();
    }

    public void invokeGetUserContacts()
    {
        JSONObject jsonRequest = JsonManager.createGetUserContactRequest();

            Log.d(TAG, "URL: https://reminder-api.example:9899/getUserContacts");
            // jsonRequest is dereferenced here without a check, so createGetUserContactRequest has
            // to return an object for the request to be built.
            Log.d(TAG, "Req: " + jsonRequest.toString());
            JsonObjectRequest contactSync =
                    new JsonObjectRequest(Request.Method.POST, "https://reminder-api.example:9899/getUserContacts", jsonRequest,

                            new Response.Listener<JSONObject>()
                            {

                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    Result result = JsonManager.parseResponseResult(response);
                                    if (result != null)
                                    {
                                        // Token validation runs before the status check, and the
                                        // response is still processed after it.
                                        Utility.validateToken(mContext, result);
                                    }
                                    else
                                    {
                                        if (confirmationListener != null)
                                        {
                                            confirmationListener.onClickOk();
                                        }
                                        // Returning here keeps the status check below from running
                                        // on a null result.
                                        return;
                                    }
                                    Log.d(TAG, "Resp: getUserContacts " + response.toString());
                                    if (result.isStatus())
                                    {
                                        List<Contact> activeContactList = JsonManager.parseGetUserContactsResponse(response);

                                        // When the list parses to null, nothing is stored and the
                                        // listener is not called.
                                        if (activeContactList != null)
                                        {
                                            for (int j = 0; j < activeContactList.size(); j++)
                                            {
                                                Contact activeContact = activeContactList.get(j);
                                                addContact(activeContact);
                                            }
                                            if (confirmationListener != null)
                                            {

                                                confirmationListener.onClickOk();

                                            }
                                        }

                                    }
                                    else
                                    {
                                        // On a false status, the server message is shown and the
                                        // dialog's callback does nothing. The sync listener is
                                        // never reached on this path.
                                        Utility.showInfoDialog(mContext, result.getMessage(), new ConfirmationListener()
                                        {

                                            @Override
                                            public void onClickOk()
                                            {

                                            }
                                        });

                                    }

                                }
                            }, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    if (confirmationListener != null)
                                    {
                                        confirmationListener.onClickOk();
                                    }
                                }
                            });
            if (Utility.isOnline(mContext))
            {
                VolleyManager.requestQueue(mContext).add(contactSync);
            }
            else if (confirmationListener != null)
            {
                // When offline, completion is reported right away with no toast, unlike the other
                // sync classes.
                confirmationListener.onClickOk();
            }
        
    }

    public void addContact(Contact contact)
    {
        ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);
        if(contact != null){
            // Only a null name is replaced from the device contacts; an empty string is kept as it
            // is.
            if(contact.getContactName() == null)
            {
                contact.setContactName(Utility.getContactName(contact.getPhoneNumber()));
            }
            // Existence is checked by phone number and object ID together. A contact with a known
            // number but a different object ID is inserted again.
            if(!mContactDbAdapter.isExist(contact.getPhoneNumber(), contact.getObject_id()))
            {
                mContactDbAdapter.create(contact, mPhoneNo);
            }
        }
    }
}
