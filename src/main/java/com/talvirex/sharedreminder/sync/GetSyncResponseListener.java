/*
 * Callback the sync tasks use to report that a remote sync ended: true on success, false on
 * failure.
 */
package com.talvirex.sharedreminder.sync;

public interface GetSyncResponseListener
{
	public void onRemoteCallComplete(boolean status);
}
