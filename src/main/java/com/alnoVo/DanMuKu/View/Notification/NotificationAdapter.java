/*
 * Backs the notification ListView with a list of DanMuNotice rows. setItems replaces the list for
 * a first page and addItems appends a further page, and getLastId supplies the paging cursor from
 * the last row. getView reuses row views through a ViewHolder; a system notice shows only its
 * text, and other rows show the reply text cut to about 50 width units plus the post text. Unread
 * rows get a tinted background.
 */
package com.alnoVo.DanMuKu.View.Notification;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xmodgamespro.R;
import com.alnoVo.Utils.FormatUtils;
import com.alnoVo.DanMuKu.notice.DanMuNotice;
import com.garrofen.utils.ImageLoader;
import com.garrofen.utils.SpanUtils;
import com.garrofen.utils.TextConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class NotificationAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to DanMuNotice in getLastId and getView, so only
     * DanMuNotice objects belong here.
     */
    private List items = new ArrayList();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public void setItems(List items) {
        this.items.clear();
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // the view.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public long getLastId() {
        // Uses the time of the last row as the cursor, which relies on rows staying in the order
        // the server returned them; -1 marks an empty list.
        return items.size() > 0 ? ((DanMuNotice) items.get(items.size() - 1)).getTime() : -1L;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever setItems or addItems reorders or
        // shifts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_listview_notification_comment, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment_text);
            holder.articleText = (TextView) convertView.findViewById(R.id.article_text);
            holder.dateTimeText = (TextView) convertView.findViewById(R.id.date_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row showing whatever the previous row set.
        DanMuNotice item = (DanMuNotice) items.get(position);
        if (item != null) {
            imageLoader.displayImage(item.getUser().getIconUrl(), holder.avatar, R.drawable.chat_unset_head_icon);
            holder.userName.setText(item.getUser().getNickName());

            if (item.getType() == 3) {
                // a system notice has no post or comment, only its text
                holder.commentText.setText(item.getDetail().text);
                holder.articleText.setText("");
            } else {
                Context context = parent.getContext();
                String commentText = TextConverter.getInstance(context).convert(item.getReplyText());
                // Truncation runs on the converted text before it becomes spans, so a tag is never
                // cut in half.
                commentText = truncateText(commentText, 50);
                SpannableString commentSpan = SpanUtils.toSpannable(context, commentText);
                if (item.getReply().getImageCount() > 0) { // 回复带图
                    // The prefix is added after truncation, so a photo reply can exceed the
                    // 50-unit limit.
                    SpannableString photoHint = SpanUtils.toSpannable(context, "[Photo]" + commentText);
                    holder.commentText.setText(photoHint);
                } else {
                    holder.commentText.setText(commentSpan);
                }
                SpannableString articleText = SpanUtils.toSpannable(context, TextConverter.getInstance(context).convert(item.getDisplayText(context)));
                holder.articleText.setText(articleText);
            }
            holder.dateTimeText.setText(FormatUtils.formatTimeAgo(item.getTimeMillis()));

            // Both branches set a background because a recycled row keeps the previous row's tint
            // otherwise.
            if (item.isRead()) {
                convertView.setBackgroundResource(R.color.Transparent);
            } else {
                convertView.setBackgroundResource(R.color.Transparent_White_10);
            }

        }
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView commentText;
        TextView articleText;
        TextView dateTimeText;
    }

    /**
     * 按显示宽度截断文本，每个匹配的标记计为 4 个字符宽度
     */
    private String truncateText(String body, int maxLength) {
        String truncated;
        // Texts of up to maxLength characters are returned unchanged even if their tags would
        // count wider. Example: a 51-character body holding one 6-character tag counts 51 - 6 + 4
        // = 49 units, under 50, and also stays whole.
        if (body.length() > maxLength) {
            Matcher matcher = SpanUtils.TAG_PATTERN.matcher(body);

            int currentPos = 0;
            int currentWidth = 0;
            while (matcher.find()) {
                // Adds the plain text since the previous tag plus 4 for this tag. Example: 60
                // plain characters before the first tag give 64, and since the text alone is 60,
                // currentPos becomes 60 - (60 - 50) = 50.
                currentWidth += (matcher.start() - currentPos) + 4;
                if (currentWidth >= maxLength) {
                    // Plain text that reaches the limit before this tag is cut where it does.
                    if (currentWidth - 4 >= maxLength) {
                        currentPos = matcher.start() - (currentWidth - 4 - maxLength);
                    }
                    break;
                }

                // Moving past the whole tag means the next gap is measured from its end.
                currentPos = matcher.end();
            }

            // Cuts before the tag that reached the limit, or in the text before it, so a tag is
            // never split.
            if (currentWidth >= maxLength) {
                truncated = body.substring(0, currentPos) + "...";
            } else {
                truncated = body;
                // No tag reached the limit, so the remaining tail decides. Example: 10 characters,
                // a 6-character tag, then 54 characters give width 14 and currentPos 16; 70 + 14 -
                // 16 = 68 ≥ 50, so the cut is at 16 + 36 = 52.
                if (body.length() + currentWidth - currentPos >= maxLength) {
                    truncated = body.substring(0, currentPos + (maxLength - currentWidth)) + "...";
                }
            }
        } else {
            truncated = body;
        }
        return truncated;
    }
}
