/*
 * Holds one membership row as public fields and defines identity over the three keys objectId,
 * groupId and contactId. With that identity, hash-based collections and list lookups treat rows
 * with equal keys as one. equals and hashCode use the same three fields, so equal members always
 * land in the same hash bucket.
 */
package com.talvirex.sharedreminder.data;

/**
 * A member of a group, with the copy of the member's profile the server sends. Two members are
 * equal when objectId, groupId and contactId are, so duplicate member rows are dropped.
 */
public class GroupMember {

    public String objectId;
    public String groupId;
    public String contactId;
    public String phnNumber;
    public String id;
    public boolean isOwner;
    public String countryName;
    public String countryCode;
    public String fcmToken;
    public String password;
    public String email;
    public String updatedAt;
    public String createdAt;
    public String token;
    public String tokenCreatedAt;
    public String fcm_updated_at;
    public String fcm_created_at;
    public String resetPassToken;
    public String resetPassExp;

    public String getObjectId() {
        return objectId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getPhnNumber() {
        return phnNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupMember)) {
            return false;
        }
        GroupMember other = (GroupMember) o;
        // A null key equals only null. For example, two members with objectId null, groupId g1 and
        // contactId c1 are equal. Differences in phnNumber, isOwner or any profile field are
        // ignored.
        return same(objectId, other.objectId) && same(groupId, other.groupId)
                && same(contactId, other.contactId);
    }

    @Override
    public int hashCode() {
        // Folds the three keys together with the usual multiplier 31. A null key contributes 0,
        // consistent with same().
        int hash = objectId == null ? 0 : objectId.hashCode();
        hash = 31 * hash + (groupId == null ? 0 : groupId.hashCode());
        return 31 * hash + (contactId == null ? 0 : contactId.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
