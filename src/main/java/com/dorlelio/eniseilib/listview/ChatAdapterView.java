/*
 * Builds one chat row in code as a RelativeLayout and picks one of three layouts from the message.
 * The signed-in user's own message puts the avatar at the right with a green bubble to its left. A
 * type 3 message is centred text with no avatar. Anyone else's message puts the avatar at the left
 * with a yellow bubble to its right. Both bubble layouts show the sender in bold with a relative
 * time. Tapping any row but type 3 calls item_click, which opens the user information dialog
 * either directly or through a choice list, passing the bitmap the avatar view holds at that
 * moment.
 */
package com.dorlelio.eniseilib.listview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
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

public class ChatAdapterView extends RelativeLayout {
    /**
     * Id given to the avatar so the LEFT_OF and RIGHT_OF rules below can place the name and bubble
     * against it; it only has to be unique among this row's children.
     */
    public static final int AVATAR_ID = 1234;
    private final Context context;
    protected ImageView imAvatar;
    private TextView tvUserName, tvContent;

    public ChatAdapterView(Context context, final MMessage message) {
        super(context);
        this.context = context;
        // Own messages are found by comparing the sender id with the signed-in user's id, so
        // message.userID must not be null here.
        if (message.userID.equals(UniGlobal.user_id)) {
            imAvatar = new ImageView(context);
            // The cached own avatar bitmap is used when present, otherwise the default avatar for
            // this user id.
            if (UniGlobal.bmAvatar64 != null) {
                imAvatar.setImageBitmap(UniGlobal.bmAvatar64);
            } else
                imAvatar.setImageResource(new MyFunc(context).getDefaultAvatar(message.userID));
            imAvatar.setId(AVATAR_ID);
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params.setMargins(UniGlobal.fivedp, UniGlobal.fivedp, 0, UniGlobal.fivedp);
            Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(imAvatar, Params);
            //UserName
            tvUserName = new TextView(context);
            // The name needs its own id so the bubble can be placed BELOW it.
            tvUserName.setId(54321);
            Date d1 = new Date();
            // message.Time is taken as milliseconds here, while the comment row multiplies its
            // time by 1000 first.
            d1.setTime(message.Time);
            // Relative span with one second resolution and abbreviated units, measured from the
            // current time.
            String time_ago = (String) DateUtils.getRelativeTimeSpanString(d1.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            // Only this exact text is replaced, so any other wording of a zero span passes through
            // unchanged.
            if (time_ago.trim().equals("0 secs ago"))
                time_ago = "just now";
            // The name comes from the signed-in user's global name, not from the message; it goes
            // through Html.fromHtml with the time, so any markup in it is rendered.
            tvUserName.setText(Html.fromHtml("<b>" + UniGlobal.user_name + "</b> (" + time_ago + ")"));
            // getTextSize returns pixels, so dividing by scaledDensity gives sp for
            // setTextSize(float), then ScreenScale scales it; e.g. 28px at scaledDensity 2 with
            // ScreenScale 1 gives 14, so the content is 14 sp and the name 0.75 × 14 = 10.5 sp.
            float font_size = tvUserName.getTextSize() / UniGlobal.scaledDensity * UniGlobal.ScreenScale;
            tvUserName.setTextSize(0.75f * font_size);
            RelativeLayout.LayoutParams Params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // LEFT_OF keeps the name beside the right-aligned avatar instead of over it.
            Params1.addRule(RelativeLayout.LEFT_OF, imAvatar.getId());
            addView(tvUserName, Params1);
            //Content
            tvContent = new TextView(context);
            tvContent.setBackgroundResource(R.drawable.bubble_green);
            tvContent.setTextColor(Color.DKGRAY);
            // Message content is treated as HTML.
            tvContent.setText(Html.fromHtml(message.content));
            tvContent.setTextSize(font_size);
            RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params2.addRule(RelativeLayout.LEFT_OF, imAvatar.getId());
            Params2.addRule(RelativeLayout.BELOW, tvUserName.getId());
            addView(tvContent, Params2);
        } else if (message.type == 3) {
            tvContent = new TextView(context);
            tvContent.setText(Html.fromHtml(message.content));
            float font_size = tvContent.getTextSize() / UniGlobal.scaledDensity * UniGlobal.ScreenScale;
            tvContent.setTextSize(font_size);
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Side margins of eight times fivedp keep the centred text inset from both edges.
            Params.setMargins(UniGlobal.fivedp * 8, UniGlobal.fivedp, UniGlobal.fivedp * 8, UniGlobal.fivedp);
            tvContent.setGravity(Gravity.CENTER);
            addView(tvContent, Params);
        } else {
            imAvatar = new ImageView(context);
            // The default avatar is set first, then DisplayImage is given the sender id with "64"
            // appended, together with this view.
            imAvatar.setImageResource(new MyFunc(context).getDefaultAvatar(message.userID));
            new AvatarLoaderDropbox(context, false, false)
                    .DisplayImage(message.userID + "64", imAvatar);
            imAvatar.setId(AVATAR_ID);
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params.setMargins(UniGlobal.fivedp, UniGlobal.fivedp, 0, UniGlobal.fivedp);
            // With no alignment rule the avatar sits at the parent's left.
            addView(imAvatar, Params);
            //UserName
            tvUserName = new TextView(context);
            tvUserName.setId(54321);
            float font_size = tvUserName.getTextSize() / UniGlobal.scaledDensity * UniGlobal.ScreenScale;
            Date d1 = new Date();
            d1.setTime(message.Time);
            String time_ago = (String) DateUtils.getRelativeTimeSpanString(d1.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            if (time_ago.trim().equals("0 secs ago"))
                time_ago = "just now";
            tvUserName.setText(Html.fromHtml("<b>" + message.userName + "</b> (" + time_ago + ")"));
            tvUserName.setTextSize(0.75f * font_size);
            RelativeLayout.LayoutParams Params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params1.addRule(RelativeLayout.RIGHT_OF, imAvatar.getId());
            Params1.setMargins(UniGlobal.fivedp, UniGlobal.fivedp, UniGlobal.fivedp, 0);
            addView(tvUserName, Params1);
            //Content
            tvContent = new TextView(context);
            tvContent.setBackgroundResource(R.drawable.bubble_yellow);
            tvContent.setTextColor(Color.DKGRAY);
            tvContent.setText(Html.fromHtml(message.content));
            tvContent.setTextSize(font_size);
            RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Params2.addRule(RelativeLayout.RIGHT_OF, imAvatar.getId());
            Params2.addRule(RelativeLayout.BELOW, tvUserName.getId());
            Params2.setMargins(0, 0, UniGlobal.fivedp, UniGlobal.fivedp);
            addView(tvContent, Params2);
            // Giving the bubble a click listener makes it clickable, so a tap on it is consumed
            // here and does not reach the row's listener that calls item_click.
            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing
                }
            });
        }
        // Type 3 rows get no listener; item_click reads imAvatar, which that branch never creates.
        if (message.type != 3) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item_click(message);
                }
            });
        }
    }

    /**
     * message2User turns the message into a User. The own user, or another user without an
     * fcmtoken, goes straight to the information dialog, while a user with an fcmtoken first gets
     * a two-item list. The avatar bitmap is taken by casting the view's current drawable to
     * BitmapDrawable.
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
                    // The choice is matched by its label text, so renaming an entry in items must
                    // be mirrored here.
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
