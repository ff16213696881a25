package com.dorlelio.eniseilib.others;

import android.os.AsyncTask;

import com.dorlelio.eniseilib.entity_display.MMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pushes a message to the device whose token is the message's roomId, through the push service's
 * send address; the message travels as JSON under the data key "message".
 */
public class SendMessageAsyncTask extends AsyncTask<MMessage, Void, Boolean> {
    private static final String SEND_URL = "https://fcm.googleapis.com/fcm/send";

    @Override
    protected Boolean doInBackground(MMessage... messages) {
        JsonObject data = new JsonObject();
        data.addProperty("message", new Gson().toJson(messages[0]));
        JsonObject body = new JsonObject();
        body.addProperty("to", messages[0].roomId);
        body.add("data", data);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SEND_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}
