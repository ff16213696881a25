/*
 * Builds one comment row in code as a RelativeLayout. The signed-in user's own comment shows the
 * avatar at the right with the label "You" and a green bubble to its left. Any other comment shows
 * the avatar at the left with the sender's name and a yellow bubble to its right. Both layouts
 * show a relative time computed from the comment's time in seconds. Every row calls item_click
 * when tapped, which follows the same dialog steps as the chat row.
 */
package com.dorlelio.eniseilib.listview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity.User;
import com.dorlelio.eniseilib.entity_display.MMessage;
import com.dorlelio.eniseilib.others.AvatarLoaderDropbox;
import com.dorlelio.eniseilib.others.MyFunc;

import java.util.Date;

public class CommentAdapterView extends RelativeLayout {
    /**
     * Id for the avatar so the name and bubble can be positioned against it with RelativeLayout
     * rules.
     */
    public static final int AVATAR_ID = 1234;
    private final Context context;
    protected ImageView imAvatar;

    public CommentAdapterView(Context context, final MMessage comment) {
        super(context);
        this.context = context;
        // Own comments are found by matching the sender id to the signed-in user's id, so
        // comment.userID must not be null.
        if (comment.userID.equals(UniGlobal.user_id)) {
            imAvatar = new ImageView(context);
            if (UniGlobal.bmAvatar64 != null) {
                imAvatar.setImageBitmap(UniGlobal.bmAvatar64);
            } else
                imAvatar.setImageResource(new MyFunc(context).getDefaultAvatar(comment.userID));
            imAvatar.setId(AVATAR_ID);
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params.setMargins(UniGlobal.fivedp, UniGlobal.fivedp, 0, UniGlobal.fivedp);
            Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(imAvatar, Params);
            //UserName
            TextView tvUserName = new TextView(context);
            tvUserName.setId(54321);
            Date d1 = new Date();
            // comment.Time is in seconds and is turned into milliseconds; the long literal keeps
            // the product in long, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms, well past
            // the int range.
            d1.setTime(comment.Time * 1000L);
            String time_ago = (String) DateUtils.getRelativeTimeSpanString(d1.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            // Own comments are labelled "You" rather than by name, and the span text is shown as
            // returned, with no "just now" replacement.
            tvUserName.setText(Html.fromHtml("<b>You</b> (" + time_ago + ")"));
            // Pixel size over scaledDensity gives sp, then ScreenScale scales it; the name uses
            // three quarters of the content size.
            float font_size = tvUserName.getTextSize() / UniGlobal.scaledDensity * UniGlobal.ScreenScale;
            tvUserName.setTextSize(0.75f * font_size);
            RelativeLayout.LayoutParams Params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params1.addRule(RelativeLayout.LEFT_OF, imAvatar.getId());
            addView(tvUserName, Params1);
            //Content
            TextView tvContent = new TextView(context);
            tvContent.setBackgroundResource(R.drawable.bubble_green);
            // Comment content is rendered as HTML.
            tvContent.setText(Html.fromHtml(comment.content));
            tvContent.setTextSize(font_size);
            RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params2.addRule(RelativeLayout.LEFT_OF, imAvatar.getId());
            Params2.addRule(RelativeLayout.BELOW, tvUserName.getId());
            addView(tvContent, Params2);
        } else {
            imAvatar = new ImageView(context);
            // The sender id serves both for the default avatar and, with "64" appended, for
            // DisplayImage.
            String uid = comment.userID;
            imAvatar.setImageResource(new MyFunc(context).getDefaultAvatar(uid));
            new AvatarLoaderDropbox(context, false, false)
                    .DisplayImage(uid + "64", imAvatar);
            imAvatar.setId(AVATAR_ID);
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params.setMargins(UniGlobal.fivedp, UniGlobal.fivedp, 0, UniGlobal.fivedp);
            // No alignment rule, so the avatar sits at the parent's left and the name and bubble
            // go RIGHT_OF it.
            addView(imAvatar, Params);
            //UserName
            TextView tvUserName = new TextView(context);
            tvUserName.setId(54321);
            float font_size = tvUserName.getTextSize() / UniGlobal.scaledDensity * UniGlobal.ScreenScale;
            Date d1 = new Date();
            d1.setTime(comment.Time * 1000L);
            String time_ago = (String) DateUtils.getRelativeTimeSpanString(d1.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            // Other users' names come from the comment itself and are rendered as HTML.
            tvUserName.setText(Html.fromHtml("<b>" + comment.userName + "</b> (" + time_ago + ")"));
            tvUserName.setTextSize(0.75f * font_size);
            RelativeLayout.LayoutParams Params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params1.addRule(RelativeLayout.RIGHT_OF, imAvatar.getId());
            Params1.setMargins(UniGlobal.fivedp, UniGlobal.fivedp, UniGlobal.fivedp, 0);
            addView(tvUserName, Params1);
            //Content
            TextView tvContent = new TextView(context);
            tvContent.setBackgroundResource(R.drawable.bubble_yellow);
            tvContent.setText(Html.fromHtml(comment.content));
            tvContent.setTextSize(font_size);
            RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params2.addRule(RelativeLayout.RIGHT_OF, imAvatar.getId());
            Params2.addRule(RelativeLayout.BELOW, tvUserName.getId());
            Params2.setMargins(0, 0, UniGlobal.fivedp, UniGlobal.fivedp);
            // The bubble has no listener of its own, so a tap anywhere in the row reaches the
            // row's listener.
            addView(tvContent, Params2);
        }
        // Both branches create imAvatar, so item_click can always read its drawable.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item_click(comment);
            }
        });
    }

    /**
     * Same flow as the chat row: the own user, or a user without an fcmtoken, opens the
     * information dialog directly, while others get a two-item list first; the avatar view's
     * current drawable is cast to BitmapDrawable for the dialog.
     */
    public void item_click(MMessage message) {
        final User user = MyFunc.message2User(message);
        if (user.userID.equals(UniGlobal.user_id))
            new MyFunc(context).ShowDialogUserInformation(((BitmapDrawable) imAvatar.getDrawable()).getBitmap(), context, user);
        else if (user.fcmtoken != null) {
            final CharSequence[] items = {"View profile", "Send message"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The choice is matched by label text, so entries in items and this check must
                    // change together.
                    if (items[item].equals("View profile"))
                        new MyFunc(context).ShowDialogUserInformation(((BitmapDrawable) imAvatar.getDrawable()).getBitmap(), context, user);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else
            new MyFunc(context).ShowDialogUserInformation(((BitmapDrawable) imAvatar.getDrawable()).getBitmap(), context, user);
    }
}
