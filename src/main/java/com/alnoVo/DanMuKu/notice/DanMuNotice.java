/*
 * Converts a NotificationProto.Notification into a DanMuNotice through fromMessage, which maps the
 * notification kind to a type code from 1 to 5. Each kind fills only the fields it carries: types
 * 1, 2, 4 and 5 hold a Post, types 1 and 2 also hold a Score reply, and types 3 to 5 hold a
 * NoticeDetail. Getters that read the post or the reply therefore work only for the types that set
 * them.
 */
package com.alnoVo.DanMuKu.notice;

import android.content.Context;

import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.Protocol;
import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DanMuNotice {
    private long messageId;
    private int type;
    private long time;
    private RecentContact user;
    private Protocol.Post message;
    private Protocol.Score reply;
    private NoticeDetail detail;
    private boolean read;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public RecentContact getUser() {
        return user;
    }

    public void setUser(RecentContact user) {
        this.user = user;
    }

    public void setMessage(Protocol.Post message) {
        this.message = message;
    }

    public void setReply(Protocol.Score reply) {
        this.reply = reply;
    }

    public Protocol.Score getReply() {
        return reply;
    }

    /**
     * reply is set only for types 1 and 2, so this method and getReplyText must be called only for
     * those types.
     */
    public int getReplyId() {
        return reply.getId();
    }

    public NoticeDetail getDetail() {
        return detail;
    }

    public void setDetail(NoticeDetail detail) {
        this.detail = detail;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * time holds seconds, and multiplying by 1000 gives milliseconds, e.g. 5 becomes 5000; both
     * operands are long, so the product is computed in long.
     */
    public long getTimeMillis() {
        return this.time * 1000;
    }

    public String getReplyText() {
        return reply.getText();
    }

    /**
     * Compiled on the first getDisplayText call and then shared by all instances; it matches tags
     * such as <image12>.
     */
    private static Pattern imagePattern;
    /**
     * Reads message, so it needs one of types 1, 2, 4 or 5. A video post shows only the video
     * label.
     */
    public String getDisplayText(Context context) {
        // Video
        String displayText = "";
        if (message.hasVideo()) {
            displayText = "[" + context.getString(R.string.video) + "]";
        } else {
            String content = message.getContent();
            if (imagePattern == null) {
                imagePattern = Pattern.compile("<image\\d+>");
            }
            Matcher matcher = imagePattern.matcher(content);
            // lookingAt matches only at the start of the content, so content beginning with a tag,
            // such as "<image1>hello", shows the photo label.
            if (matcher.lookingAt()) {
                displayText = "[" + context.getString(R.string.photo) + "]";
            } else {
                // Otherwise the text is cut before the first tag, so "hi<image1>there" shows "hi";
                // content with no tag is shown whole.
                if (matcher.find()) {
                    content = content.substring(0, matcher.start());
                    displayText = content;
                } else {
                    displayText = content;
                }
            }
        }

        return displayText;
    }

    /**
     * Like getPostId, this reads the post, so it also needs a type that carries one.
     */
    public int getUserLevel() {
        return message.getAuthor().getLevel();
    }

    public int getPostId() {
        return message.getBeid();
    }

    public static DanMuNotice fromMessage(NotificationProto.Notification msg) {
        DanMuNotice notice = new DanMuNotice();
        notice.setMessageId(msg.getId());
        notice.setTime(msg.getTime());
        notice.setUser(RecentContact.fromProto(msg.getSender()));
        // Direction 0 counts as read, and any other direction counts as unread.
        notice.setRead(msg.getDirection() == 0);

        // A kind not listed here leaves type 0 and sets no post, reply or detail; only the id,
        // time, sender and read state are filled.
        switch (msg.getType()) {
            case TYPE_CXMGNotification_COMMENT: {
                notice.setType(1);
                notice.setMessage(msg.getPost());
                notice.setReply(msg.getScore());
            } break;

            case TYPE_CXMGNotification_LIKE: {
                notice.setType(2);
                notice.setMessage(msg.getPost());
                notice.setReply(msg.getScore());
            } break;

            case TYPE_CXMGNotification_NOTICE: {
                notice.setType(3);
                notice.setDetail(NoticeDetail.fromProto(msg.getNotice()));
            } break;

            case TYPE_CXMGNotification_JIAJING: {
                notice.setType(4);
                notice.setDetail(NoticeDetail.fromProto(msg.getNotice()));
                notice.setMessage(msg.getPost());
            } break;

            case TYPE_CXMGNotification_ZHIDING: {
                notice.setType(5);
                notice.setDetail(NoticeDetail.fromProto(msg.getNotice()));
                notice.setMessage(msg.getPost());
            } break;
        }

        return notice;
    }

    public static class NoticeDetail {
        public String text;

        /**
         * Keeps only the notice's text.
         */
        public static NoticeDetail fromProto(NotificationProto.NoticeContent content) {
            NoticeDetail detail = new NoticeDetail();
            detail.text = content.getText();
            return detail;
        }
    }
}
