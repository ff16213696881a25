/*
 * Shows a feedback form with name, email and comment fields and a Send action in the toolbar. When
 * Send is pressed, the fields are checked in a fixed order, and the first one that fails shakes,
 * shows an error and takes focus. Once all checks pass, the comment text goes to an UploadFileTask
 * of feedback type, the menu is rebuilt without Send, a toast is shown and the activity finishes.
 * The pressSent flag is the state that links onOptionsItemSelected to onCreateOptionsMenu.
 */
package com.dorlelio.eniseilib.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.others.DropboxClientFactory;
import com.dorlelio.eniseilib.others.UploadFileTask;

public class DoFeedbackActivity extends PListActivity {

    /**
     * Item id used both when the Send item is added and in the switch, so it must differ from ids
     * the parent handles, such as android.R.id.home.
     */
    private static final int MENU_SEND = 0;

    public int page = 0;
    protected Context context;
    protected EditText etName, etEmail, etComment;
    /**
     * Set once the form passes validation, and read by onCreateOptionsMenu to leave the Send item
     * out.
     */
    private boolean pressSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class declares its own context field, which hides the one in PListActivity, so it
        // is set here as well; it is later passed to UploadFileTask.
        context = this;
        setContentView(R.layout.activity_feedback_layout);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etComment = (EditText) findViewById(R.id.etComment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case MENU_SEND:
                // Errors from an earlier press are cleared so that only the field failing on this
                // press shows one.
                etName.setError(null);
                etEmail.setError(null);
                etComment.setError(null);

                final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                // Checks stop at the first failure: with an empty email and a short comment, only
                // the email field shakes and shows an error.
                if (etName.getText().toString().equals("")) {
                    etName.startAnimation(shake);
                    etName.setError("Name cannot be blank");
                    etName.requestFocus();
                } else if (etEmail.getText().toString().equals("")) {
                    etEmail.startAnimation(shake);
                    etEmail.setError("Email cannot be blank");
                    etEmail.requestFocus();
                } else if (etComment.getText().toString().equals("")) {
                    etComment.startAnimation(shake);
                    etComment.setError("Comment cannot be blank");
                    etComment.requestFocus();
                } else if (etComment.getText().toString().length() < 32) {
                    etComment.startAnimation(shake);
                    etComment.setError("Comment must be at least 32 characters");
                    etComment.requestFocus();
                } else {
                    // Rebuilding the menu with pressSent true drops the Send item before the
                    // upload starts.
                    pressSent = true;
                    supportInvalidateOptionsMenu();

                    // Both callbacks are empty and nothing here waits on them: the toast and
                    // finish() run right after execute() returns. Only the comment text is passed
                    // to the task.
                    new UploadFileTask(context, DropboxClientFactory.getClient(), new UploadFileTask.Callback() {

                        @Override
                        public void onUploadComplete(FileMetadata result) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }

                    }, UploadFileTask.TYPE_FEEDBACK, null, etComment.getText().toString()).execute();

                    Toast.makeText(this, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                // Every other item, including the up arrow, goes to PListActivity, which finishes
                // the activity on home.
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send action is hidden once the feedback has been sent
        if (!pressSent)
            MenuItemCompat.setShowAsAction(menu.add(0, MENU_SEND, Menu.NONE, "Send")
                    .setIcon(R.drawable.ic_send_white_24dp),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Returning true lets the menu show even when it holds no Send item.
        return true;
    }
}
