/*
 * Tests the row views of comments and chat. CommentAdapterView loads another user's avatar from a
 * file under dropbox.root, opens an information dialog when tapped, and labels the user's own rows
 * "You (". ChatAdapterView places the user's own avatar on the right and shows a type 3 row as a
 * single child with no click listener. For other users it places the avatar on the left and shows
 * their name with a relative age.
 */
package com.dorlelio.eniseilib.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity_display.MMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.StartApp;
import standin.WebStandIn;

public class PeopleTest extends AppTestBase {

    /**
     * Time is set in seconds since the epoch; the caller chooses the type.
     */
    private static MMessage message(String userID, int type) {
        MMessage message = new MMessage();
        message.userID = userID;
        message.userName = "Tiger 9ab";
        message.content = "Nice rally";
        message.Time = System.currentTimeMillis() / 1000L;
        message.type = type;
        return message;
    }

    @Test
    public void anotherPersonsRowShowsTheirDropboxAvatarAndATapTheirInformation() throws Exception {
        GMainActivity main = StartApp.launch();
        // The file name is the userID followed by "64.jpg".
        File avatar = new File(dropbox.root, "avatars/9ab0000000000" + "64.jpg");
        avatar.getParentFile().mkdirs();
        Files.copy(new File(WebStandIn.SITES, "ttinsider.net/img/banner.png").toPath(), avatar.toPath());

        CommentAdapterView row = new CommentAdapterView(main, message("9ab0000000000", 0));
        ImageView image = (ImageView) row.findViewById(CommentAdapterView.AVATAR_ID);
        // The wait ends only when the decoded avatar is 30 pixels wide, which the test expects
        // from the copied banner image.
        idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
        row.performClick();
        // Idling runs the click's posted work, so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No more information about Tiger 9ab",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // A row of the user's own message labels the name "You (".
        CommentAdapterView own = new CommentAdapterView(main, message(UniGlobal.user_id, 0));
        assertTrue(((TextView) own.getChildAt(1)).getText().toString().startsWith("You ("));
    }

    @Test
    public void chatRowsComeInThreeKinds() {
        GMainActivity main = StartApp.launch();
        ChatAdapterView own = new ChatAdapterView(main, message(UniGlobal.user_id, 0));
        RelativeLayout.LayoutParams ownAvatar = (RelativeLayout.LayoutParams) own.findViewById(ChatAdapterView.AVATAR_ID).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, ownAvatar.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertTrue(((TextView) own.getChildAt(1)).getText().toString().startsWith(UniGlobal.user_name));

        ChatAdapterView system = new ChatAdapterView(main, message("system", 3));
        // A system message row has one child and no click listener.
        assertEquals(1, system.getChildCount());
        assertTrue(!system.hasOnClickListeners());

        MMessage fromOther = message("9ab0000000000", 0);
        // Set three hours back in milliseconds; the row shows this as "(3 hr. ago)".
        fromOther.Time = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
        ChatAdapterView other = new ChatAdapterView(main, fromOther);
        RelativeLayout.LayoutParams otherAvatar = (RelativeLayout.LayoutParams) other.findViewById(ChatAdapterView.AVATAR_ID).getLayoutParams();
        assertEquals(0, otherAvatar.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals("Tiger 9ab (3 hr. ago)", ((TextView) other.getChildAt(1)).getText().toString());
        assertTrue(other.hasOnClickListeners());
    }
}
