/*
 * Lets the user pick recipients from a GROUPS tab, a CONTACTS tab, or both, shown in a ViewPager,
 * and hands the checked items back to the calling activity. Fragments push their current lists in
 * through setGroupsData or setContactsData. Each call nulls the other list, so the list that
 * arrived last decides what is returned. Both the done button and the back button call
 * selectGroupsOrContacts. It copies the checked entries into the shared AppVariables lists and
 * finishes with a result code. Intent extras decide whether the GROUPS tab exists and which tab
 * opens first.
 */
package com.talvirex.sharedreminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.adapter.ViewPagerGroupORContactAdapter;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.interfaces.GroupContactInterface;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupsORContactsActivity extends AppCompatActivity implements GroupContactInterface, ConfirmationListener {
    private LinearLayout contact;
    FloatingActionButton fab_add;
    private LinearLayout group;
    /**
     * Taken from the GROUP_ID extra and passed to the pager adapter. It stays null when the extra
     * is absent.
     */
    public String groupIDForContacts;
    ImageView imgBtnAddNewGroup;
    ImageButton imgBtnBack;
    ImageView imgBtnDeleteGroup;
    ImageButton imgBtnTitleIcon;
    ViewPagerGroupORContactAdapter pagerAdapter;
    private TabLayout.Tab tab;
    private TabLayout tabLayout;
    ImageView tvDone;
    TextView tvTitle;
    ViewPager viewPager;
    /**
     * Filled only from checked entries in selectGroupsOrContacts. The list itself is then
     * published through AppVariables rather than through the result intent.
     */
    List<Group> selectedGroups = new ArrayList();
    List<Contact> selectedContacts = new ArrayList();
    /**
     * Both source lists start empty rather than null. If no fragment reports anything, done still
     * takes the groups branch and returns 22 with an empty selection.
     */
    private List<Contact> contactsList = new ArrayList();
    private List<Group> groupsList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_orcontacts);
        initView();
    }

    private void initView() {
        // Both tab views are inflated from the same layout. createTabIcons later swaps their icons
        // and attaches them as custom tab views.
        this.group = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.signin_signup_tab_item, null);
        this.contact = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.signin_signup_tab_item, null);
        this.imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        this.imgBtnTitleIcon = (ImageButton) findViewById(R.id.imgBtnTitleIcon);
        this.imgBtnTitleIcon.setVisibility(View.GONE);
        this.tvDone = (ImageView) findViewById(R.id.tvDone);
        this.tvDone.setVisibility(View.VISIBLE);
        this.imgBtnDeleteGroup = (ImageView) findViewById(R.id.imgBtnDeleteGroup);
        this.imgBtnDeleteGroup.setVisibility(View.GONE);
        this.imgBtnAddNewGroup = (ImageView) findViewById(R.id.imgBtnAddNewGroup);
        this.imgBtnAddNewGroup.setVisibility(View.GONE);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText(R.string.recipients);
        this.fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // With no intent or with the contacts-only flag set, the GROUPS tab is never added and the
        // create-group button is hidden. In that case CONTACTS becomes tab 0.
        if (getIntent() == null || getIntent().getBooleanExtra("GC_TAB_CONTACTS_ONLY", false)) {
            this.fab_add.setVisibility(View.GONE);
        } else {
            this.tabLayout.addTab(this.tabLayout.newTab().setText("GROUPS"));
        }
        if (getIntent() != null && getIntent().getStringExtra("GROUP_ID") != null) {
            this.groupIDForContacts = getIntent().getStringExtra("GROUP_ID");
        }
        // CONTACTS is always added last, so with both tabs present GROUPS is position 0 and
        // CONTACTS is position 1.
        this.tabLayout.addTab(this.tabLayout.newTab().setText("CONTACTS"));
        this.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_un_selected), getResources().getColor(R.color.tab_selected));
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab count is read only after every tab is added, so the adapter builds one page or
        // two to match.
        this.pagerAdapter = new ViewPagerGroupORContactAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount(), this.groupIDForContacts);
        this.viewPager.setAdapter(this.pagerAdapter);
        // This syncs swipes to the tab strip; the tab listener below does the reverse, moving the
        // pager when a tab is tapped.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                GroupsORContactsActivity.this.viewPager.setCurrentItem(tab.getPosition());
                // Position 1 is CONTACTS when both tabs exist, and the create-group button is
                // hidden there. Any other position shows it.
                if (tab.getPosition() == 1) {
                    GroupsORContactsActivity.this.fab_add.setVisibility(View.GONE);
                } else {
                    GroupsORContactsActivity.this.fab_add.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        this.tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupsORContactsActivity.this.selectGroupsOrContacts();
            }
        });
        // The tab listener is already installed here, so selecting the starting tab also moves the
        // pager and sets the button's visibility.
        if (!getIntent().getBooleanExtra("GC_TAB_CONTACTS_ONLY", false)) {
            // GC_TAB_NUMBER defaults to 0. An index with no tab makes getTabAt return null, and
            // the null check then leaves the default selection alone.
            this.tab = this.tabLayout.getTabAt(getIntent().getIntExtra("GC_TAB_NUMBER", 0));
            if (this.tab != null) {
                this.tab.select();
            }
        }
        // Back does not cancel: it returns the current selection just as the done button does.
        this.imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupsORContactsActivity.this.selectGroupsOrContacts();
            }
        });
        this.fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupsORContactsActivity.this, MainActivity.class);
                // This flag asks MainActivity to open its create-group flow.
                intent.putExtra("INTENT_CREATE_GROUP", true);
                GroupsORContactsActivity.this.startActivity(intent);
            }
        });
    }

    // Returns whichever list was last supplied by a fragment; result code 22 means groups, 21 means contacts.
    private void selectGroupsOrContacts() {
        // groupsList becomes null only after a contacts fragment has reported. If both lists are
        // null, neither branch runs and the activity stays open.
        if (this.groupsList != null) {
            for (int i = 0; i < this.groupsList.size(); i++) {
                if (this.groupsList.get(i).isChecked) {
                    this.selectedGroups.add(this.groupsList.get(i));
                }
            }
            Intent resultIntent = new Intent();
            AppVariables.groupList = this.selectedGroups;
            // The result intent carries no extras. The caller must read AppVariables.groupList, or
            // contactList for code 21.
            setResult(22, resultIntent);
            finish();
        } else if (this.contactsList != null) {
            for (int i = 0; i < this.contactsList.size(); i++) {
                if (this.contactsList.get(i).isChecked) {
                    this.selectedContacts.add(this.contactsList.get(i));
                }
            }
            Intent resultIntent = new Intent();
            AppVariables.contactList = this.selectedContacts;
            setResult(21, resultIntent);
            finish();
        }
    }

    /**
     * Passing 0 highlights the group icon; any other value highlights the contact icon. The method
     * reads tabs 0 and 1, so it expects both tabs to exist.
     */
    public void createTabIcons(int activebutton) {
        if (activebutton == 0) {
            ((ImageView) this.group.findViewById(R.id.image_tab)).setImageResource(R.drawable.group_active);
            this.tabLayout.getTabAt(0).setCustomView(this.group);
            ((ImageView) this.contact.findViewById(R.id.image_tab)).setImageResource(R.drawable.contact_inactive);
            this.tabLayout.getTabAt(1).setCustomView(this.contact);
            return;
        }
        ((ImageView) this.group.findViewById(R.id.image_tab)).setImageResource(R.drawable.group_inactive);
        this.tabLayout.getTabAt(0).setCustomView(this.group);
        ((ImageView) this.contact.findViewById(R.id.image_tab)).setImageResource(R.drawable.contact_active);
        this.tabLayout.getTabAt(1).setCustomView(this.contact);
    }

    @Override
    public void setContactsData(List<Contact> contactsData) {
        // Clearing the groups side, both locally and in AppVariables, keeps a stale group
        // selection from being returned alongside contacts.
        this.groupsList = null;
        AppVariables.groupList = null;
        this.contactsList = contactsData;
    }

    @Override
    public void setGroupsData(List<Group> groupsData) {
        // This mirrors setContactsData: the contacts side is dropped so only groups can be
        // returned.
        this.contactsList = null;
        AppVariables.contactList = null;
        this.groupsList = groupsData;
    }

    @Override
    public void onClickOk() {
        // The button is hidden, and a Handler bound to this thread's looper shows it again 1500 ms
        // later.
        this.fab_add.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupsORContactsActivity.this.fab_add.setVisibility(View.VISIBLE);
            }
        }, 1500L);
    }
}
