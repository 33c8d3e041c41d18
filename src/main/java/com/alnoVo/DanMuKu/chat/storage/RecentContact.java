/*
 * Builds contacts from User protos, one at a time, as a list, or from a danmaku item, and orders
 * them for the recent-session list. status, text and time are not taken from the User proto.
 * status is set afterwards, and only from() fills text and time, so other contacts keep null text
 * and a time of 0.
 */
package com.alnoVo.DanMuKu.chat.storage;

import com.proto.message.DanMu;
import com.proto.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat contact: the user's profile, and its status in the recent-session list; as the sender of
 * a danmaku on a topic's wall, also its words and time. Contacts sort by status, then by uin.
 */
public class RecentContact implements Comparable<RecentContact> {

    private long uin;
    private String headUrl;
    private String nickName;
    private String userName;
    private int status;
    private String text;
    private long time;

    public static RecentContact fromProto(User user) {
        RecentContact contact = new RecentContact();
        contact.uin = user.getUin();
        contact.headUrl = user.getHeadUrl();
        contact.nickName = user.getNickName();
        contact.userName = user.getUserName();
        return contact;
    }

    /** The sender of a danmaku on a topic's wall, with its words and time. */
    public static RecentContact from(DanMu.Item item) {
        // Starts from the sender's profile and adds the item's words and time; status stays 0.
        RecentContact contact = fromProto(item.getSender());
        contact.text = item.getText();
        contact.time = item.getTime();
        return contact;
    }

    public static List<RecentContact> fromProtoList(List<User> users) {
        // Sized to the input and kept in its order. An empty list gives an empty list, and a null
        // list throws.
        List<RecentContact> contacts = new ArrayList<RecentContact>(users.size());
        for (User user : users) {
            contacts.add(fromProto(user));
        }
        return contacts;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public String getIconUrl() {
        return headUrl;
    }

    /** The nickname, else the user name. */
    public String getName() {
        // An empty nickname counts as absent. If both names are missing the result is userName,
        // which may be null.
        return nickName == null || nickName.isEmpty() ? userName : nickName;
    }

    @Override
    public int compareTo(RecentContact other) {
        // Lower status comes first, and ties go to the lower uin: (status 1, uin 9) precedes
        // (status 2, uin 3), and (1, 3) precedes (1, 9). Long.compare avoids the overflow that
        // subtracting uins could cause.
        return status != other.status ? Integer.compare(status, other.status) : Long.compare(uin, other.uin);
    }
}
