package com.dorlelio.eniseilib.others;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Builds the client of the app's Dropbox folder from UniGlobal.accessToken.
 */
public class DropboxClientFactory {
    /**
     * The transport the client talks through: the SDK's standard one unless a run sets another.
     */
    public static HttpRequestor requestor = StandardHttpRequestor.INSTANCE;

    public static DbxClientV2 getClient() {
        DbxRequestConfig config = DbxRequestConfig.newBuilder("eniseilib").withHttpRequestor(requestor).build();
        return new DbxClientV2(config, UniGlobal.accessToken);
    }
}
