/*
 * Drives the app's group screens and the server's group calls end to end under Robolectric, and
 * checks each step against the local tables, the server and the list on screen. Each test
 * registers users and logs one in through logInAs, which stores chosen contacts and runs the
 * start-up and group syncs, then taps and types through MainActivity and the
 * GroupsORContactsActivity picker. A listener on the app's static request queue keeps PENDING as
 * the set of queued but unfinished requests, so waits can tell when every answer is in. check and
 * see compare a "name:ids;" string that local builds from SQLite and server builds from getGroups
 * and getGroupDetails. The last test calls the server directly to test the admin and member rules.
 */
package com.talvirex.sharedreminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.talvirex.sharedreminder.activity.GroupsORContactsActivity;
import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.db.DBAdapter;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.fragment.EditGroupFragment;
import com.talvirex.sharedreminder.fragment.GroupListFragment;
import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.awaitStartUpSync;
import static com.talvirex.sharedreminder.Flow.awaitToast;
import static com.talvirex.sharedreminder.Flow.call;
import static com.talvirex.sharedreminder.Flow.drain;
import static com.talvirex.sharedreminder.Flow.group;
import static com.talvirex.sharedreminder.Flow.idle;
import static com.talvirex.sharedreminder.Flow.logIn;
import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.ok;
import static com.talvirex.sharedreminder.Flow.otherUser;
import static com.talvirex.sharedreminder.Flow.post;
import static com.talvirex.sharedreminder.Flow.pref;
import static com.talvirex.sharedreminder.Flow.startedServices;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.type;
import static com.talvirex.sharedreminder.Flow.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group screens against the server replacement. The users' device contacts are put into
 * contact_info the way the app's start-up sync stores them (AutoSyncGetContacts.addContact).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** The app's Volley requests of this test that are queued and not yet answered. */
    private static final Set<Request<?>> PENDING = ConcurrentHashMap.newKeySet();
    /**
     * The queue the PENDING listener was last added to; it is static so a queue that is reused
     * across tests gets one listener, not one per test.
     */
    private static RequestQueue listened;

    /**
     * The home screen opened by the latest logInAs; pick, check and the delete steps pause, resume
     * or destroy it, so it must be the activity the test is working on.
     */
    private ActivityController<MainActivity> home;

    /**
     * Each test starts on a new phone: the app's database connection, a static, is closed. The
     * app's request queue, also a static, is watched.
     */
    @Before
    public void onANewPhone() {
        // Closing the static connection makes the next adapter open the database of this test's
        // application and not one left from an earlier test.
        DBAdapter.close();
        RequestQueue queue = VolleyManager.requestQueue(RuntimeEnvironment.getApplication());
        // The listener is added only when VolleyManager hands back a different queue, so one queue
        // never reports each event twice.
        if (queue != listened) {
            queue.addRequestEventListener((request, event) -> {
                // A request enters the set when it is queued and leaves when it is finished, so an
                // empty set means every request sent so far has finished.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    PENDING.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    PENDING.remove(request);
                }
            });
            listened = queue;
        }
        // Requests left over from an earlier test would otherwise keep waits on PENDING from ever
        // ending.
        PENDING.clear();
    }

    /**
     * Ann creates Family with Bob, Cat and Dan from the picker and drops Dan before saving. She
     * renames it, removes Cat from the info screen, renames again while adding Dan back, and
     * finally deletes it; after each save check confirms that Ann's and Bob's devices and the
     * server agree.
     */
    @Test
    public void aGroupIsCreatedRenamedChangedAndDeleted() throws Exception {
        String[] bob = register("Bob");
        String[] cat = register("Cat");
        String[] dan = register("Dan");
        String[] ann = register("Ann");
        MainActivity main = logInAs(ann, bob, cat, dan);
        tap(main, R.id.layoutGroups);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutEmptyList).getVisibility());
        tap(main, R.id.imgBtnCreateNew);
        type(main, R.id.etGroupName, "Family");
        // On a new group the picker shows nobody ticked before the taps and the three tapped names
        // after; pick joins both lists with a space.
        assertEquals("[] [Bob, Cat, Dan]", pick(main, "Bob", "Cat", "Dan"));
        // Removing Dan from the unsaved list asks for no confirmation, unlike the removal from a
        // saved group below, which goes through confirm.
        tap(rowOf(main, R.id.listViewContactList, R.id.tvname, "Dan"), R.id.imgBtnDelete);
        assertEquals("[Bob, Cat]", shown(main, R.id.listViewContactList, R.id.tvname).toString());
        // StrictMode reports a leaked SQLite cursor only when it is finalized, so the policy is
        // set before Done and garbage collection is forced after the save.
        List<String> leaked = new CopyOnWriteArrayList<>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, leak -> leaked.add(leak.getMessage())).build());
        tap(main, R.id.tvDone);
        // The expected state lists Ann among the members with Bob and Cat, in the sorted order ids
        // gives; Ann's screen and Bob's screen after a fresh log-in must both show it.
        main = check(main, "Family:" + ids(ann, bob, cat) + ";", "Group has been created successfully", ann, bob);
        // Several rounds of collection and finalization let unreferenced cursors be finalized and
        // reported before the policy is reset.
        for (int i = 0; i < 5; i++) {
            System.gc();
            System.runFinalization();
        }
        // The policy goes back to lax so that later steps and tests are not checked.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Only reports that name the member-id query fail the test; other leak messages are
        // collected but not checked.
        assertFalse("the members' ids are looked up with cursors left open: " + leaked,
                leaked.toString().contains("select object_id from contact_info"));

        openRow(main);
        type(main, R.id.etGroupName, "Friends");
        tap(main, R.id.tvDone);
        // A rename alone shows no toast, so the latest toast must be null; check resets toasts
        // after each step, so an earlier message cannot match here.
        main = check(main, "Friends:" + ids(ann, bob, cat) + ";", null, ann, bob);

        // The info icon of the first row opens the saved group's member list, which leaves Ann
        // herself out.
        tap(rowView(main, 0), R.id.imgViewInfo);
        assertEquals("[Bob, Cat]", shown(main, R.id.listViewContactList, R.id.tvname).toString());
        tap(rowOf(main, R.id.listViewContactList, R.id.tvname, "Cat"), R.id.imgBtnDelete);
        // Removing a member of a saved group asks first; the row is gone only after the dialog is
        // confirmed.
        confirm();
        assertEquals("[Bob]", shown(main, R.id.listViewContactList, R.id.tvname).toString());
        tap(main, R.id.tvDone);
        main = check(main, "Friends:" + ids(ann, bob) + ";", null, ann, bob);

        openRow(main);
        type(main, R.id.etGroupName, "Pals");
        // Reopening shows Bob still ticked and adds Dan back; the pause and resume that follow
        // check that the added member survives the screen going to the background.
        assertEquals("[Bob] [Bob, Dan]", pick(main, "Bob", "Dan"));
        home.pause();
        home.resume();
        assertEquals("[Bob, Dan]", shown(main, R.id.listViewContactList, R.id.tvname).toString());
        tap(main, R.id.tvDone);
        // Dan comes back with this save, so the state again holds three ids.
        main = check(main, "Pals:" + ids(ann, bob, dan) + ";", null, ann, bob);

        // Deleting from the list row asks for confirmation, and the home screen is destroyed in
        // the same locked block, right after the confirmation.
        tap(rowView(main, 0), R.id.iv_delete_group);
        synchronized (Flow.SERVER) { // the answer comes after the user has left the app
            confirm();
            home.pause().stop().destroy();
        }
        // The delete request must still finish after the activity is gone; both users then log in
        // again and must see no group locally, on the server or on screen.
        await(PENDING::isEmpty);
        see(logInAs(bob), "", bob);
        see(logInAs(ann), "", ann);
    }

    /**
     * Family is deleted on the server behind the app's back after the list was loaded, so the
     * rename the screen sends is refused; the server's message shows as a toast and the edit
     * screen stays open.
     */
    @Test
    public void aRenameTheServerRefusesIsShown() throws Exception {
        MainActivity main = logInAs(register("Ann"));
        String token = pref(AppSharedPreference.TOKEN);
        String group = post("addGroup", token, new JSONObject().put("grp_name", "Family")).getString("grp_object_id");
        sync(main);
        tap(main, R.id.layoutGroups);
        // The delete goes straight to the server after the group list is shown, so the app still
        // lists Family.
        post("deleteGroup", token, new JSONObject().put("group_id", new JSONArray().put(group)));
        openRow(main);
        type(main, R.id.etGroupName, "Friends");
        tap(main, R.id.tvDone);
        awaitToast("Group not found");
        // A refused save does not go back to the group list.
        assertTrue(main.getLastFragment() instanceof EditGroupFragment);
    }

    /**
     * With 51 contacts, Done is refused for an empty name, then for more than 50 members, then
     * with no network, and no group reaches the server.
     */
    @Test
    public void theCreateScreenRefusesWhatItChecks() throws Exception {
        String[] ann = register("Ann");
        String[][] many = new String[51][];
        String[] names = new String[51];
        for (int i = 0; i < many.length; i++) {
            // Names run from Pal 100 to Pal 150 and are unique; each phone puts 44 in place of the
            // first two characters from newPhone, and the third field, p100 to p150, serves as the
            // contact's server id.
            names[i] = "Pal " + (100 + i);
            many[i] = new String[] {names[i], "44" + newPhone().substring(2), "p" + (100 + i)};
        }
        MainActivity main = logInAs(ann, many);
        tap(main, R.id.layoutGroups);
        tap(main, R.id.imgBtnAddNewGroup);
        tap(main, R.id.tvDone);
        assertEquals("Please enter group name", ShadowToast.getTextOfLatestToast());
        type(main, R.id.etGroupName, "Crowd");
        pick(main, names);
        // All 51 ticked contacts are listed, one more than the limit checked next.
        assertEquals(51, main.<ListView>findViewById(R.id.listViewContactList).getAdapter().getCount());
        tap(main, R.id.tvDone);
        assertEquals("You can add maximum 50 members only", ShadowToast.getTextOfLatestToast());
        // With no active network the latest toast is the connection error, though all 51 members
        // are still on the list.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(main, R.id.tvDone);
        assertEquals(main.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
        // The empty state from server() shows that none of the taps created a group for Ann.
        assertEquals("", server());
    }

    /**
     * Drives the picker on its own. Ticked contacts come back in AppVariables.contactList with
     * result code 21 and stay ticked when it is opened again, and a search narrows the list. On
     * the groups tab, ticked groups plus one created from its add button come back in
     * AppVariables.groupList with code 22.
     */
    @Test
    public void thePickerHandsBackTickedContactsOrGroupsAndANewGroup() throws Exception {
        String[] bob = register("Bob");
        String[] cat = register("Cat");
        String[] ann = register("Ann");
        MainActivity main = logInAs(ann, bob, cat);
        String group = post("addGroup", pref(AppSharedPreference.TOKEN), new JSONObject().put("grp_name", "Family"))
                .getString("grp_object_id");
        post("addGroup", pref(AppSharedPreference.TOKEN), new JSONObject().put("grp_name", "Home"));
        sync(main);
        // The picker reads and writes these statics, so they are emptied first to keep earlier
        // tests from showing through.
        AppVariables.contactList = new ArrayList<>();
        AppVariables.groupList = new ArrayList<>();
        // GC_TAB_NUMBER 1 opens the contacts tab, as the selected position asserted next shows; 0
        // opens the groups tab further down.
        Intent intent = new Intent(main, GroupsORContactsActivity.class).putExtra("GC_TAB_NUMBER", 1);
        ActivityController<GroupsORContactsActivity> picker = Robolectric.buildActivity(
                GroupsORContactsActivity.class, intent).setup();
        TabLayout tabs = picker.get().findViewById(R.id.tab_layout);
        assertEquals("GROUPS CONTACTS " + 1, tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getSelectedTabPosition());
        tick(picker.get(), R.id.contacts_listview, "Bob");
        tap(picker.get(), R.id.imgBtnBack);
        // Back also hands the ticks back, with code 21, the same code Done gives below.
        assertEquals(21, shadowOf(picker.get()).getResultCode());
        assertEquals(ids(bob), ids(AppVariables.contactList));

        picker = Robolectric.buildActivity(GroupsORContactsActivity.class, intent).setup();
        // A new picker shows Bob ticked because contactList still holds him from the first round.
        assertEquals("[Bob]", ticked(picker.get(), R.id.contacts_listview).toString());
        // Upper-case CA finds Cat, so the filter ignores case.
        search(picker.get(), R.id.edt_contact_search, R.id.contacts_listview, "CA", "[Cat]");
        tick(picker.get(), R.id.contacts_listview, "Cat");
        tap(picker.get(), R.id.tvDone);
        assertEquals(21, shadowOf(picker.get()).getResultCode());
        assertEquals(ids(bob, cat), ids(AppVariables.contactList));

        // putExtra changes the shared intent, so this picker opens on the groups tab.
        picker = Robolectric.buildActivity(GroupsORContactsActivity.class, intent.putExtra("GC_TAB_NUMBER", 0)).setup();
        tick(picker.get(), R.id.groups_listview, "Home");
        // A move touch is sent to the group list and the loopers drained; after the trip to the
        // create screen the add button must be visible again.
        picker.get().findViewById(R.id.groups_listview).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        drain();
        tap(picker.get(), R.id.fab_add);
        // The picker is paused while the create screen it started is in front; that screen is the
        // started intent replayed as a separate MainActivity.
        picker.pause();
        Intent create = shadowOf(picker.get()).getNextStartedActivity();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, create).setup();
        type(second.get(), R.id.etGroupName, "Work");
        tap(second.get(), R.id.tvDone);
        // The create screen finishes itself after the save; only then does the picker resume.
        await(() -> second.get().isFinishing());
        picker.resume();
        // Idling the main looper for 100 ms lets delayed main-thread work run before the picker's
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, picker.get().findViewById(R.id.fab_add).getVisibility());
        // Home stays ticked and the new Work group comes back ticked; the TreeSet makes the row
        // order irrelevant.
        assertEquals("[Home, Work]", new TreeSet<>(ticked(picker.get(), R.id.groups_listview)).toString());
        search(picker.get(), R.id.edt_groups_search, R.id.groups_listview, "fam", "[Family]");
        tick(picker.get(), R.id.groups_listview, "Family");
        tap(picker.get(), R.id.tvDone);
        // Groups come back with code 22, not the 21 used for contacts.
        assertEquals(22, shadowOf(picker.get()).getResultCode());
        List<String> picked = new ArrayList<>();
        // The = marks the group whose id matches the one addGroup returned, so Family must come
        // back with its server id and not only its name.
        for (Group each : AppVariables.groupList) {
            picked.add(each.grpName + (each.groupId.equals(group) ? "=" : ""));
        }
        assertEquals("[Family=, Home, Work]", new TreeSet<>(picked).toString());
    }

    /**
     * Bob, a member of Ann's group, sees it read-only: the name field is disabled and no remove
     * buttons show. Both a change and a delete are refused with the server's message, and the
     * group stays as Ann made it.
     */
    @Test
    public void aMemberSeesTheGroupWithoutChangingIt() throws Exception {
        String[] ann = register("Ann");
        String[] bob = register("Bob");
        String[] cat = register("Cat");
        // Ann logs in only so her token can be read from the preferences before Bob's log-in
        // replaces it.
        logInAs(ann);
        String annToken = pref(AppSharedPreference.TOKEN);
        MainActivity main = logInAs(bob, ann, cat);
        tap(main, R.id.layoutGroups);
        // Ann's token creates Family on the server with Bob's id in it, after Bob's screen is
        // already open.
        group(annToken, "Family", "", bob[2]);
        sync(main);
        // After the sync the list is still empty; it shows Family only once the
        // INTENT_NOTIFY_GROUP broadcast is sent and the looper idled.
        assertEquals("[]", shown(main, R.id.lvGroupList, R.id.tvGroupName).toString());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("INTENT_NOTIFY_GROUP"));
        idle();
        assertEquals("[Family]", shown(main, R.id.lvGroupList, R.id.tvGroupName).toString());

        openRow(main);
        assertTrue(main.getLastFragment() instanceof EditGroupFragment);
        assertFalse(main.findViewById(R.id.etGroupName).isEnabled());
        assertEquals("[Ann]", shown(main, R.id.listViewContactList, R.id.tvname).toString());
        View row = rowOf(main, R.id.listViewContactList, R.id.tvname, "Ann");
        assertEquals(View.GONE, row.findViewById(R.id.imgBtnDelete).getVisibility());
        // Cat is picked even though the name field is locked, so Done has a change to send, and
        // the refusal comes back as a toast.
        pick(main, "Cat");
        tap(main, R.id.tvDone);
        awaitToast("Only the group admin can change the group");
        assertTrue(main.getLastFragment() instanceof EditGroupFragment);
        // Back returns to the group list so the first row's delete icon can be tapped.
        tap(main, R.id.imgBtnBack);
        tap(rowView(main, 0), R.id.iv_delete_group);
        synchronized (Flow.SERVER) { // the answer comes after the user has left the app
            confirm();
            home.pause().stop().destroy();
        }
        // The refusal still shows as a toast after the home screen is destroyed, and the server
        // keeps both members.
        awaitToast("Only the group admin can delete the group");
        assertEquals("Family:" + ids(ann, bob) + ";", server());
    }

    /**
     * Talks to the server only, with two users from otherUser. Ann's group admits Bob and skips an
     * unknown id, and Bob is refused every admin action and a group he is not in. Ann's removal of
     * herself changes nothing, Bob may leave, and after he leaves or the group is deleted his
     * calls give Group not found.
     */
    @Test
    public void onlyTheAdminChangesAGroupAndAMemberMayLeave() throws Exception {
        String ann = otherUser(newPhone()).getString("token");
        JSONObject bobSession = otherUser(newPhone());
        String bob = bobSession.getString("token");
        String bobId = bobSession.getString("object_id");
        String group = post("addGroup", ann, new JSONObject().put("grp_name", "Family")).getString("grp_object_id");
        String other = post("addGroup", ann, new JSONObject().put("grp_name", "Work")).getString("grp_object_id");
        assertFalse(group.equals(other));
        // nobody is no user's id, so success_cnt lists only Bob.
        JSONObject members = new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(bobId).put("nobody"));
        assertEquals("[\"" + bobId + "\"]", post("addGroupMember", ann, members).getJSONArray("success_cnt").toString());
        assertEquals("Only the group admin can change the group",
                refusal("updateGrp", bob, new JSONObject().put("grp_id", group).put("grp_name", "Mine")));
        assertEquals("Only the group admin can change the group", refusal("addGroupMember", bob, members));
        // Ann's own id is read as the admin_id of the first group getGroups returns; both groups
        // are hers.
        String annId = post("getGroups", ann, new JSONObject()).getJSONArray("user_groups").getJSONObject(0)
                .getString("admin_id");
        JSONObject removeAnn = new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(annId));
        assertEquals("Only the group admin can remove other members", refusal("deleteGroupMember", bob, removeAnn));
        // Ann removing herself is accepted but removes no one, so success_cnt is empty.
        assertEquals("[]", post("deleteGroupMember", ann, removeAnn).getJSONArray("success_cnt").toString());
        assertEquals("Only the group admin can delete the group",
                refusal("deleteGroup", bob, new JSONObject().put("group_id", new JSONArray().put(group))));
        // Work does not include Bob, so he is told it does not exist.
        assertEquals("Group not found", refusal("updateGrp", bob, new JSONObject().put("grp_id", other)));
        JSONObject leave = new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(bobId));
        assertEquals("[\"" + bobId + "\"]", post("deleteGroupMember", bob, leave).getJSONArray("success_cnt").toString());
        // After leaving, Bob is in no group at all.
        assertEquals(0, post("getGroups", bob, new JSONObject()).getJSONArray("user_groups").length());
        assertEquals("Group not found", refusal("deleteGroupMember", bob, leave));
        post("deleteGroup", ann, new JSONObject().put("group_id", new JSONArray().put(group)));
        // Removing Bob from the deleted group succeeds for Ann with an empty list, while Bob still
        // gets Group not found.
        assertEquals("[]", post("deleteGroupMember", ann, leave).getJSONArray("success_cnt").toString());
        assertEquals("Group not found", refusal("deleteGroupMember", bob, leave));
    }

    /**
     * Waits until the user's requests are answered and the group list is back, checks that the
     * step showed the given toast last and that the local tables, the server and the list agree on
     * the state; then the other user and the user log in, sync and see the same. Returns the user's
     * new home screen, on the group list.
     */
    private MainActivity check(MainActivity main, String state, String toast, String[] user, String[] other)
            throws Exception {
        // Both conditions are needed: all answers are in, and the edit screen has been replaced by
        // the group list.
        await(() -> PENDING.isEmpty() && main.getLastFragment() instanceof GroupListFragment);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        see(main, state, user);
        // The other user's fresh log-in runs the start-up and group syncs on their side; the user
        // then logs in again, and the new screen replaces home.
        see(logInAs(other), state, other);
        MainActivity again = logInAs(user);
        see(again, state, user);
        // Resetting means the next step's expected toast is checked only against what that step
        // shows.
        ShadowToast.reset();
        return again;
    }

    /**
     * Checks one screen for one user: the state read from the local tables and from the server
     * must both match, and the list must show the state's group names in order, with the empty
     * view visible just when there are none.
     */
    private static void see(MainActivity screen, String state, String[] user) throws Exception {
        if (!(screen.getLastFragment() instanceof GroupListFragment)) {
            tap(screen, R.id.layoutGroups);
        }
        assertEquals(state, local(user));
        assertEquals(state, server());
        List<String> names = new ArrayList<>();
        // An empty state splits into one empty string, which is skipped; "Family:a1,a2;" gives the
        // single name Family.
        for (String group : state.split(";")) {
            if (!group.isEmpty()) {
                names.add(group.substring(0, group.indexOf(':')));
            }
        }
        assertEquals(names, shown(screen, R.id.lvGroupList, R.id.tvGroupName));
        assertEquals(names.isEmpty(), screen.findViewById(R.id.layoutEmptyList).getVisibility() == View.VISIBLE);
    }

    /** Signs a user up; returns their name, phone number and server id. */
    private static String[] register(String name) throws Exception {
        String[] user = user();
        return new String[] {name, user[0], user[1]};
    }

    /**
     * Logs the user in, stores their contacts as the start-up sync does and opens the home screen
     * after the sync of their groups.
     */
    private MainActivity logInAs(String[] user, String[]... contacts) throws Exception {
        drain();
        Intent intent = logIn((LoginActivity) Start.launch(), user[1]);
        ContactDbAdapter adapter = new ContactDbAdapter(RuntimeEnvironment.getApplication());
        for (String[] known : contacts) {
            Contact contact = new Contact();
            contact.contactName = known[0];
            contact.phoneNumber = known[1];
            // Both object_id and userId take the user's server id.
            contact.object_id = known[2];
            contact.userId = known[2];
            // logInAs runs several times per test on the same database, so contacts already stored
            // are not inserted twice.
            if (!adapter.isExist(contact.phoneNumber, contact.object_id)) {
                adapter.create(contact, user[1]);
            }
        }
        // awaitStartUpSync is given the count of started services from before the home screen
        // starts.
        int before = startedServices();
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        awaitStartUpSync(before);
        // The group sync runs again after the start-up sync and is waited for, so the screen
        // starts from the server's groups.
        sync(home.get());
        return home.get();
    }

    /** Runs the app's group sync (groups, then their members) and waits for it. */
    private static void sync(Activity activity) {
        AtomicInteger done = new AtomicInteger();
        // The callback counts completions, while getGroupList starts the requests.
        new AutoSyncGroup(activity, done::incrementAndGet).getGroupList();
        // The wait ends only when the callback has run and no request is still open.
        await(() -> done.get() > 0 && PENDING.isEmpty());
    }

    /**
     * Taps the add-recipients button, taps the named contacts in the picker and its Done; returns
     * the contacts the picker showed ticked before and after the taps.
     */
    private String pick(MainActivity main, String... names) {
        tap(main, R.id.imgBtnAddReceints);
        // The picker is started from the intent of the screen's request for a result, so its
        // answer can be fed back below.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        GroupsORContactsActivity picker = Robolectric.buildActivity(GroupsORContactsActivity.class, intent)
                .setup().get();
        List<String> before = ticked(picker, R.id.contacts_listview);
        tick(picker, R.id.contacts_listview, names);
        List<String> after = ticked(picker, R.id.contacts_listview);
        tap(picker, R.id.tvDone);
        // The result is delivered between pause and resume, as Android does when a started
        // activity returns.
        home.pause();
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        home.resume();
        return before + " " + after;
    }

    /**
     * Each name is toggled by tapping its row's contact_layout, found through rowOf; a name the
     * list does not show fails the test.
     */
    private static void tick(Activity picker, int listId, String... names) {
        for (String name : names) {
            tap(rowOf(picker, listId, R.id.tv_contactname, name), R.id.contact_layout);
        }
    }

    /**
     * Reads the check state from rows bound fresh from the adapter, so it reflects the adapter's
     * data rather than views already on screen.
     */
    private static List<String> ticked(Activity picker, int listId) {
        ListView list = picker.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((CheckBox) row.findViewById(R.id.contact_checkbox)).isChecked()) {
                names.add(((TextView) row.findViewById(R.id.tv_contactname)).getText().toString());
            }
        }
        return names;
    }

    /** Types into a search box and waits for the list to show the given names (filters run off the main thread). */
    private static void search(Activity picker, int boxId, int listId, String text, String shown) {
        type(picker, boxId, text);
        // The list's texts are compared as a list string, e.g. "[Cat]".
        await(() -> shown.equals(shown(picker, listId, R.id.tv_contactname).toString()));
    }

    /**
     * Clicks the first group row as an item click and idles the main looper so the edit screen is
     * shown.
     */
    private static void openRow(Activity activity) {
        ((ListView) activity.findViewById(R.id.lvGroupList)).performItemClick(null, 0, 0);
        idle();
    }

    private static void confirm() {
        // Presses the confirming button of the latest dialog.
        ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Binds the group list's row at position anew, so taps reach that row's handlers.
     */
    private static View rowView(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lvGroupList);
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of a list on the screen whose text view shows the text, bound as the list binds it. */
    private static View rowOf(Activity activity, int listId, int textId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                return row;
            }
        }
        // A missing text fails the test here instead of returning null.
        throw new AssertionError(text + " not shown");
    }

    /** The texts a list on the screen shows in the given view of its rows. */
    private static List<String> shown(Activity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Joins the users' server ids sorted and without duplicates, the form used in state strings:
     * ids a2 and a1 give "a1,a2".
     */
    private static String ids(String[]... users) {
        TreeSet<String> ids = new TreeSet<>();
        for (String[] user : users) {
            ids.add(user[2]);
        }
        return String.join(",", ids);
    }

    /**
     * The same join for contacts, taken from object_id, so it compares directly with the users'
     * form.
     */
    private static String ids(List<Contact> contacts) {
        TreeSet<String> ids = new TreeSet<>();
        for (Contact contact : contacts) {
            ids.add(contact.object_id);
        }
        return String.join(",", ids);
    }

    /**
     * The groups in group_list with the members the user's sync stored in group_member, as
     * "name:ids;..."; member rows of a group not in group_list show under the name "null".
     */
    private static String local(String[] user) {
        // The first select lists every group with this user's member rows, or a null id when it
        // has none; the union adds member rows whose group row is missing, with a null name, and
        // drops duplicate pairs.
        Cursor rows = new GroupDbAdapter(RuntimeEnvironment.getApplication()).fetchData(
                "select g.groupName, m.id from group_list g left join group_member m on m.groupId = g.id"
                + " and m.userId = ?1 union select g.groupName, m.id from group_member m"
                + " left join group_list g on g.id = m.groupId where m.userId = ?1", new String[] {user[2]});
        Map<String, TreeSet<String>> groups = new TreeMap<>();
        while (rows.moveToNext()) {
            // String.valueOf turns a null name into "null", so member rows without a group collect
            // under that key.
            TreeSet<String> ids = groups.computeIfAbsent(String.valueOf(rows.getString(0)), name -> new TreeSet<>());
            // A group with no members still gets an entry, with an empty id set, giving e.g.
            // "Family:;".
            if (!rows.isNull(1)) {
                ids.add(rows.getString(1));
            }
        }
        rows.close();
        return state(groups);
    }

    /** The same, read from the server's /getGroups and /getGroupDetails with the signed-in user's token. */
    private static String server() throws Exception {
        String token = pref(AppSharedPreference.TOKEN);
        // Each group's members need a separate getGroupDetails call.
        JSONArray groups = post("getGroups", token, new JSONObject()).getJSONArray("user_groups");
        Map<String, TreeSet<String>> state = new TreeMap<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray details = post("getGroupDetails", token, new JSONObject()
                    .put("grp_id", new JSONArray().put(group.getString("group_id"))))
                    .getJSONArray("grp_details").getJSONArray(0).getJSONObject(0).getJSONArray("user_details");
            TreeSet<String> members = new TreeSet<>();
            for (int j = 0; j < details.length(); j++) {
                members.add(details.getJSONObject(j).getString("contact_id"));
            }
            // The TreeMap sorts by name, as local's map does, so equal states give equal strings.
            state.put(group.getString("grp_name"), members);
        }
        return state(state);
    }

    private static String state(Map<String, TreeSet<String>> groups) {
        StringBuilder state = new StringBuilder();
        // Each group becomes name, colon, comma-joined ids and semicolon: Family with a1 and a2
        // gives "Family:a1,a2;", and no groups give the empty string.
        groups.forEach((name, ids) -> state.append(name).append(':').append(String.join(",", ids)).append(';'));
        return state.toString();
    }

    /** The message of the server's refusal of a call. */
    private static String refusal(String call, String token, JSONObject data) throws Exception {
        // The answer's result must have status false; the first entry of its errors gives the
        // message.
        JSONObject result = call(call, token, data).getJSONObject("result");
        assertFalse(result.getBoolean("status"));
        return result.getJSONArray("errors").getJSONObject(0).getString("message");
    }
}
