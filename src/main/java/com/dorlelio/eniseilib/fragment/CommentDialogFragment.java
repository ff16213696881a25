/*
 * Dialog that shows and posts comments or explanations for mItem. It keeps them as one
 * JSON-encoded MItem in the Dropbox text file "/" + mainCate + "/Items/" + ItemID + ".txt". On
 * creation a background thread downloads that file, fills the list and decides whether this
 * device's token is already a subscriber. Sending shows the message at once, then downloads the
 * file again, appends the message and uploads it, notifying the other subscribers through
 * updateComment. On dismiss, a checkbox state that differs from the server's is written back.
 * Background threads share item, oldSubcribed and the list with the UI thread, and every change to
 * the list's rows is posted through mHandler.
 */
package com.dorlelio.eniseilib.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity.MItem;
import com.dorlelio.eniseilib.entity_display.MMessage;
import com.dorlelio.eniseilib.listview.CommentAdapter;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.eniseilib.others.SendMessageAsyncTask;
import com.dorlelio.eniseilib.ui.SmoothProgressBar;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommentDialogFragment extends DialogFragment{
    /**
     * Bound to the looper of the thread that constructs the fragment; the worker threads post
     * every view and list change through it.
     */
    private final Handler mHandler = new Handler();
    private ListView lvComment;
    private ArrayList<MMessage> m_Objects;
    private CommentAdapter lvAdapter;
    private Context context;
    /**
     * Last copy of the server file, or null while no file has been read. Loading, sending and
     * updateComment all read and replace it.
     */
    private MItem item = null;
    /**
     * oldSubcribed holds what the server file said at load time, and newSubcribed holds the
     * checkbox. onDismiss compares the two to decide whether to upload.
     */
    private boolean oldSubcribed = false;
    private boolean newSubcribed = false;
    /**
     * Stays true until the checkbox listener first runs, so typing can tick the box only once.
     */
    private boolean autoTurnOn = true;

    private CheckBox cbSubcribe;

    public int type; //0 = comment ;1 = explain
    /**
     * Only its ItemID is read here, to build the server file path; type and mItem must be set
     * before the dialog is created.
     */
    public MItem mItem;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        View layout = View.inflate(context, R.layout.dialog_comment, null);
        final Toolbar toolbar=(Toolbar) layout.findViewById(R.id.toolBar);
        final TextView tvIntro = (TextView) layout.findViewById(R.id.tvIntro);
        final SmoothProgressBar pb=(SmoothProgressBar)layout.findViewById(R.id.pb);
        final EditText etMessage = (EditText) layout.findViewById(R.id.etMessage);
        ImageButton btnSend = (ImageButton) layout.findViewById(R.id.btnSend);
        final RelativeLayout llBottom2=(RelativeLayout)layout.findViewById(R.id.llBottom2);

        cbSubcribe=(CheckBox)layout.findViewById(R.id.cbSubcribe);
        // Runs whenever the checked state changes, including the setChecked(true) calls made when
        // typing starts or a stored subscription is found. Either case therefore sets newSubcribed
        // to true and stops further auto-ticking.
        cbSubcribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newSubcribed=isChecked;
                autoTurnOn=false;
            }
        });
        lvComment = (ListView) layout.findViewById(R.id.lvComment);
        m_Objects = new ArrayList<>();
        lvAdapter = new CommentAdapter(context, m_Objects);
        lvComment.setAdapter(lvAdapter);
        tvIntro.setVisibility(View.GONE);
        tvIntro.setPadding(UniGlobal.fivedp, UniGlobal.fivedp, UniGlobal.fivedp, UniGlobal.fivedp);


        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ticks subscription on the first keystroke, unless the user has already touched
                // the checkbox.
                if(autoTurnOn)
                cbSubcribe.setChecked(true);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A missing preference yields "", which every later check treats like a null token: no
        // subscription lookup, no token on sent messages, and updateComment returns at once.
        if(UniGlobal.fcmtoken==null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            UniGlobal.fcmtoken = pref.getString("fcmtoken", "");
        }


        if(type==0)
            toolbar.setTitle("Comment");
        else if(type==1)
            toolbar.setTitle("Hint/Explanation");

        // The download runs off the UI thread; results are applied in the posted runnable below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String locationOnServer = "/" + UniGlobal.mainCate + "/Items/" + mItem.ItemID+".txt";
                    MyFunc myfunc = new MyFunc(context);

                    String mtext=myfunc.downloadTextfromDropbox(locationOnServer);

                    // A null download leaves item null, so the list stays empty and the first send
                    // creates the file.
                    if(mtext!=null){
                        item=new Gson().fromJson(mtext,MItem.class);


                        // The device counts as subscribed when its token is a key of Subcribes;
                        // the stored time is not checked.
                        if(UniGlobal.fcmtoken!=null&&!UniGlobal.fcmtoken.equals("")&&item.Subcribes!=null){
                            Long Time=item.Subcribes.get(UniGlobal.fcmtoken);
                            if(Time!=null)
                                oldSubcribed=true;

                        }

                    }


                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list's rows change on this thread only, where the list view reads them.
                            if(type==0 && item!=null) { //comment
                                if (item.Comments != null)
                                    m_Objects.addAll(item.Comments);
                            }

                            if(oldSubcribed){
                                cbSubcribe.setChecked(true);
                            }


                            String intro="";
                            if(m_Objects==null||m_Objects.size()==0) {
                                intro="<i>No one has commented yet. Be the first!</i>";
                                tvIntro.setVisibility(View.VISIBLE);
                            }
                            else{

                                lvAdapter.notifyDataSetChanged();

                            }


                            pb.setVisibility(View.GONE);
                            llBottom2.setVisibility(View.VISIBLE);
                            cbSubcribe.setVisibility(View.VISIBLE);
                            // For comments, intro is empty when there are comments, so only the
                            // empty-list case shows visible text.
                            if(type==0)
                                tvIntro.setText(Html.fromHtml(intro));
                            else if(type==1)

                                tvIntro.setText(Html.fromHtml("This item does not have any \"help\". If you have, would you kindly post them here, It may help a lot of people."));
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the download or the JSON parse lands here; this path hides
                    // the progress bar but never makes the input row or checkbox visible.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            tvIntro.setVisibility(View.VISIBLE);
                            tvIntro.setText("There was a Problem connecting to the Server");
                        }
                    });

                }

            }
        }).start();


        btnSend.setBackgroundResource(R.drawable.cd_blue);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvIntro.setVisibility(View.GONE);
                if (!etMessage.getText().toString().equals("")) {

                    final String comment_content= etMessage.getText().toString();

                    // Times are in whole seconds. If SEND_MESSAGE_WAIT were 30, with last = 1000
                    // and now = 1010, the difference of 10 is under 30, so the toast says 30 -
                    // 1010 + 1000 + 1 = 21 seconds.
                    long now = System.currentTimeMillis() / 1000L;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    long last = sp.getLong("longLastSendMessage", 0);

                    if (now - last < UniGlobal.SEND_MESSAGE_WAIT) {
                        Toast.makeText(context, "Please wait " + (UniGlobal.SEND_MESSAGE_WAIT - now + last + 1) + " seconds", Toast.LENGTH_SHORT).show();
                    } else {
                        // The send time is saved before the upload is tried, so a failed send
                        // still starts the wait.
                        editor.putLong("longLastSendMessage", now);
                        editor.commit();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    final MMessage m = new MMessage();
                                    // The stored text is HTML-escaped, while comment_content keeps
                                    // the raw text for notifications.
                                    m.content = TextUtils.htmlEncode(etMessage.getText().toString());
                                    m.userID = UniGlobal.user_id;
                                    m.userName = UniGlobal.user_name;
                                    m.Time = System.currentTimeMillis() / 1000L;
                                    if (UniGlobal.fcmtoken != null && !UniGlobal.fcmtoken.equals(""))
                                        m.fcmtoken = UniGlobal.fcmtoken;

                                    // The message appears in the list before any network call; the
                                    // catch below removes the last row if the upload fails.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            m_Objects.add(m);

                                            // Scrolls to the last row so the new message is in
                                            // view.
                                            lvComment.setSelection(lvComment.getCount() - 1);



                                            if(type==0)
                                                MyFunc.writeUserLog(context,UniActivity.SENT_COMMENT);
                                            else
                                                MyFunc.writeUserLog(context,UniActivity.SENT_USER_HINT);

                                            lvAdapter.notifyDataSetChanged();
                                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                                            etMessage.setText("");
                                            lvAdapter.notifyDataSetChanged();

                                        }
                                    });


                                    // The file is fetched again just before writing, so comments
                                    // added since the dialog opened are kept. If this download
                                    // returns null, item keeps its earlier value.
                                    String locationOnServer = "/" + UniGlobal.mainCate + "/Items/" + mItem.ItemID+".txt";
                                    MyFunc myfunc = new MyFunc(context);

                                    String mtext=myfunc.downloadTextfromDropbox(locationOnServer);
                                    if(mtext!=null) {
                                        item = new Gson().fromJson(mtext, MItem.class);
                                    }

                                    // No stored file: a new item holding only this message is
                                    // uploaded, with the sender subscribed when a token exists.
                                    // With no other subscribers, no notifications are sent.
                                    if (item == null) {
                                        item= new MItem();
                                        item.ItemID = mItem.ItemID;
                                        item.Time = System.currentTimeMillis() / 1000L;
                                        ArrayList<MMessage> ms=new ArrayList<>();
                                        ms.add(m);
                                        item.Comments = ms;
                                        if (UniGlobal.fcmtoken != null && !UniGlobal.fcmtoken.equals("")) {
                                            item.Subcribes=new HashMap<>();
                                            item.Subcribes.put(UniGlobal.fcmtoken, item.Time);
                                        }

                                        myfunc.uploadTexttoDropbox(new Gson().toJson(item), locationOnServer);
                                    } else {
                                        // The existing item is updated in memory; updateComment
                                        // both notifies and uploads it, and returns before
                                        // uploading when the device has no token.
                                        item.Time = System.currentTimeMillis() / 1000L;
                                        // Stored as in a new item's file, an explanation too.
                                        item.Comments.add(m);
                                       updateComment(true,comment_content);
                                    }
                                } catch (Exception e) {

                                    // Removes the last row, on the assumption that it is the
                                    // message added optimistically above.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            m_Objects.remove(m_Objects.size() - 1);
                                            lvAdapter.notifyDataSetChanged();

                                            Toast.makeText(context, "There was a problem connecting to the server", Toast.LENGTH_LONG).show();
                                        }
                                    });


                                }
                            }
                        }).start();

                    }
                } else {
                    etMessage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                }
            }
        });
        // The inflated layout becomes the body of a plain AlertDialog with no buttons; sending and
        // closing go through the views and dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {


        // Uploads only when the checkbox differs from the subscription found at load time, so
        // opening and closing the dialog without changes writes nothing.
        if(oldSubcribed!=newSubcribed){

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        updateComment(false,"");
                    } catch (Exception e) {
                       lvAdapter.notifyDataSetChanged();
                    }
                }
            }).start();
        }

        super.onDismiss(dialog);
    }

    /**
     * With isTurnON true it first notifies each other subscriber of comment_content. It then sets
     * or removes this device's subscription from newSubcribed and uploads the whole item,
     * replacing the server file. It needs a non-empty token, and item already loaded or null; a
     * network failure is thrown to the caller.
     */
    public void updateComment(boolean isTurnON,String comment_content)throws IOException, DbxException {

        if(UniGlobal.fcmtoken==null||UniGlobal.fcmtoken.equals(""))
            return;
        String locationOnServer = "/" + UniGlobal.mainCate + "/Items/" + mItem.ItemID+".txt";
        // With Subcribes {A, B} and this device's token A, exactly one notification goes out,
        // addressed to B.
        if(isTurnON&&item.Subcribes!=null&&item.Subcribes.size()>0){
            Iterator it = item.Subcribes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();


                // The sender's own token is skipped, so a device never notifies itself.
                if(!UniGlobal.fcmtoken.equals(pair.getKey().toString())) {

                    MMessage subcribeM = new MMessage();
                    subcribeM.content = comment_content;
                    subcribeM.Time = System.currentTimeMillis() / 1000L;
                    subcribeM.userID = UniGlobal.user_id;
                    subcribeM.fcmtoken = UniGlobal.fcmtoken;
                    // A type 2 message whose roomId is the recipient's token and whose card is the
                    // item id.
                    subcribeM.roomId= pair.getKey().toString();
                    subcribeM.userName = UniGlobal.user_name;
                    subcribeM.card=mItem.ItemID;
                    subcribeM.type = 2;

                    SendMessageAsyncTask sendMessage = new SendMessageAsyncTask();
                    sendMessage.execute(subcribeM);
                }
            }


        }

        if (item == null) { // no file yet: the subscription starts it
            item = new MItem();
            item.ItemID = mItem.ItemID;
            item.Time = System.currentTimeMillis() / 1000L;
            item.Comments = new ArrayList<>();
        }
        // put replaces any earlier time for the same token, so each device has at most one entry.
        if (newSubcribed) {
            if(item.Subcribes==null)
                item.Subcribes=new HashMap<>();
            item.Subcribes.put(UniGlobal.fcmtoken, System.currentTimeMillis() / 1000L);
        } else if (item.Subcribes != null)
            item.Subcribes.remove(UniGlobal.fcmtoken);
        new MyFunc(context).uploadTexttoDropbox(new Gson().toJson(item), locationOnServer);
    }


}
