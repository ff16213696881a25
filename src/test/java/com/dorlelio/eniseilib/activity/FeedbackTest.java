/*
 * Walks the feedback flow. The main menu's first item starts DoFeedbackActivity and its own first
 * menu item submits; each failed submit flags one field, first the name, then the email, then the
 * comment length. A valid submit finishes the activity, shows a thank-you toast and uploads the
 * comment in the background as the only file in the category's feedback folder.
 */
package com.dorlelio.eniseilib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StartApp;

public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackIsCheckedFieldByFieldThenUploaded() throws Exception {
        GMainActivity main = StartApp.launch();
        shadowOf(main).clickMenuItem(0);
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DoFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        DoFeedbackActivity feedback = Robolectric.buildActivity(DoFeedbackActivity.class, intent).setup().get();
        EditText name = feedback.findViewById(R.id.etName);
        EditText email = feedback.findViewById(R.id.etEmail);
        EditText comment = feedback.findViewById(R.id.etComment);

        shadowOf(feedback).clickMenuItem(0);
        assertEquals("Name cannot be blank", name.getError().toString());
        name.setText("Mia");
        shadowOf(feedback).clickMenuItem(0);
        // Setting the name clears its error, and validation moves on to the email.
        assertNull(name.getError());
        assertEquals("Email cannot be blank", email.getError().toString());
        email.setText("mia@example.org");
        comment.setText("More videos please");
        shadowOf(feedback).clickMenuItem(0);
        // "More videos please" has 18 characters, under the 32 required.
        assertEquals("Comment must be at least 32 characters", comment.getError().toString());
        // A rejected submit starts nothing and keeps the activity open.
        assertTrue(shadowOf(app).getNextStartedActivity() == null && !feedback.isFinishing());

        // 41 characters, enough to pass.
        comment.setText("More videos of the junior events, please!");
        shadowOf(feedback).clickMenuItem(0);
        assertTrue(feedback.isFinishing());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        File folder = new File(dropbox.root, "table tennis/feedback");
        // The upload finishes on a background thread, so this waits until the one file appears.
        idleUntil(() -> folder.list() != null && folder.list().length == 1);
        assertEquals("More videos of the junior events, please!",
                new String(Files.readAllBytes(folder.listFiles()[0].toPath()), "UTF-8"));
    }
}
